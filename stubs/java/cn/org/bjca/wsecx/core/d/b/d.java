/*
 * Stand-in for the security SDK's CMS layer (cn.org.bjca.wsecx.core.d), over BouncyCastle (bcpkix).
 */
package cn.org.bjca.wsecx.core.d.b;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/** CMS SignedData: a() its signers, b() its content info. */
public class d {
    private final CMSSignedData bc;

    public d(byte[] encoded) throws cn.org.bjca.wsecx.core.d.d {
        try {
            bc = new CMSSignedData(encoded);
        } catch (CMSException | RuntimeException e) {
            throw new cn.org.bjca.wsecx.core.d.d("not CMS signed data: " + e.getMessage(), e);
        }
    }

    public SignerStore a() {
        return new SignerStore(bc.getSignerInfos());
    }

    public ContentInfo b() {
        return new ContentInfo(bc.toASN1Structure());
    }
}
