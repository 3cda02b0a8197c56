/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1Integer;

/** INTEGER as the parser gives it. */
public class aj extends DERInteger {
    aj(ASN1Integer bc) {
        super(bc);
    }
}
