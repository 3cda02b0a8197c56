/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1Set;

/** SET: a(i) is the i-th member, b() the count. */
public class h extends DERObject {
    h(ASN1Set bc) {
        super(bc);
    }

    public DEREncodable a(int index) {
        return fromBC(((ASN1Set) toBC()).getObjectAt(index).toASN1Primitive());
    }

    public int b() {
        return ((ASN1Set) toBC()).size();
    }
}
