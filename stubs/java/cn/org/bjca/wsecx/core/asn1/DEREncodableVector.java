/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

public class DEREncodableVector {
    final org.bouncycastle.asn1.ASN1EncodableVector bc = new org.bouncycastle.asn1.ASN1EncodableVector();

    public void add(DEREncodable obj) {
        bc.add(obj.getDERObject().toBC());
    }
}
