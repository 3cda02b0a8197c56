/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1OctetString;

/** OCTET STRING. */
public abstract class d_2 extends DERObject {
    d_2(ASN1OctetString bc) {
        super(bc);
    }

    public static d_2 getInstance(Object o) {
        return cast(o, d_2.class);
    }

    public byte[] getOctets() {
        return ((ASN1OctetString) toBC()).getOctets();
    }
}
