/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

public class ASN1TaggedObject extends DERObject {
    ASN1TaggedObject(org.bouncycastle.asn1.ASN1TaggedObject bc) {
        super(bc);
    }
}
