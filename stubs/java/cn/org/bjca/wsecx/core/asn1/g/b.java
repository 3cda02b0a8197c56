/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.g;

import cn.org.bjca.wsecx.core.asn1.DERObjectIdentifier;

/** X9.62 object identifiers. */
public class b {
    /** id-ecPublicKey. */
    public static final DERObjectIdentifier g = new DERObjectIdentifier("1.2.840.10045.2.1");
}
