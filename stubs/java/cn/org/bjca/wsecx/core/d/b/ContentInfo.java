/*
 * Stand-in for the security SDK's CMS layer (cn.org.bjca.wsecx.core.d), over BouncyCastle (bcpkix).
 */
package cn.org.bjca.wsecx.core.d.b;

import cn.org.bjca.wsecx.core.asn1.DEREncodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;

/** A CMS ContentInfo: b() is its content. */
public class ContentInfo {
    private final org.bouncycastle.asn1.cms.ContentInfo bc;

    ContentInfo(org.bouncycastle.asn1.cms.ContentInfo bc) {
        this.bc = bc;
    }

    public DEREncodable b() {
        return DERObject.fromBC(bc.getContent().toASN1Primitive());
    }
}
