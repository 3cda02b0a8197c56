/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;

import org.bouncycastle.asn1.x500.X500Name;

/** A distinguished name such as "CN=name,O=org,C=CN". */
public class X509Name extends ASN1Encodable {
    public final X500Name bc;

    public X509Name(String name) {
        bc = new X500Name(name);
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
