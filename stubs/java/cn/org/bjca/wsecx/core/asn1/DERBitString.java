/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1BitString;

public class DERBitString extends DERObject {
    DERBitString(ASN1BitString bc) {
        super(bc);
    }

    public DERBitString(byte[] data) {
        super(new org.bouncycastle.asn1.DERBitString(data));
    }

    public byte[] getBytes() {
        return ((ASN1BitString) toBC()).getBytes();
    }
}
