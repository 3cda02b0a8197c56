/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

public class DERSequence extends ASN1Sequence {
    DERSequence(org.bouncycastle.asn1.ASN1Sequence bc) {
        super(bc);
    }

    public DERSequence(DEREncodableVector v) {
        super(new org.bouncycastle.asn1.DERSequence(v.bc));
    }
}
