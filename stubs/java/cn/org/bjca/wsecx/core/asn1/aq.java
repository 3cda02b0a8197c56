/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1UTCTime;

/** UTCTime. */
public class aq extends DERObject {
    aq(ASN1UTCTime bc) {
        super(bc);
    }
}
