/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DEREncodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.DERObjectIdentifier;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AlgorithmIdentifier extends ASN1Encodable {
    final org.bouncycastle.asn1.x509.AlgorithmIdentifier bc;

    public AlgorithmIdentifier(DERObjectIdentifier oid) {
        bc = new org.bouncycastle.asn1.x509.AlgorithmIdentifier((ASN1ObjectIdentifier) oid.toBC());
    }

    public AlgorithmIdentifier(DERObjectIdentifier oid, DEREncodable parameters) {
        bc = new org.bouncycastle.asn1.x509.AlgorithmIdentifier((ASN1ObjectIdentifier) oid.toBC(),
                parameters.getDERObject().toBC());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
