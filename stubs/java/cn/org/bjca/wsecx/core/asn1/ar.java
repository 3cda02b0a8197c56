/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1UTF8String;

/** UTF8String. */
public class ar extends DERObject {
    ar(ASN1UTF8String bc) {
        super(bc);
    }
}
