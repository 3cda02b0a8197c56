/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1OctetString;

public class DEROctetString extends d_2 {
    DEROctetString(ASN1OctetString bc) {
        super(bc);
    }

    public DEROctetString(byte[] octets) {
        super(new org.bouncycastle.asn1.DEROctetString(octets));
    }
}
