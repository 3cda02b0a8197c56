/*
 * Stand-in for the security SDK's CMS layer (cn.org.bjca.wsecx.core.d), over BouncyCastle (bcpkix).
 */
package cn.org.bjca.wsecx.core.d.b;

import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.h;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.cms.SignerInformation;

/**
 * A CMS signer: c() its digest algorithm, d() its signed attributes, e() those as the SET that
 * was signed, f() its unsigned attributes, g() its signature, h() its counter signers.
 */
public class k {
    private final SignerInformation bc;

    k(SignerInformation bc) {
        this.bc = bc;
    }

    public String c() {
        return bc.getDigestAlgOID();
    }

    public cn.org.bjca.wsecx.core.asn1.a.b d() {
        return bc.getSignedAttributes() == null ? null : new cn.org.bjca.wsecx.core.asn1.a.b(bc.getSignedAttributes());
    }

    public h e() {
        ASN1Set set = bc.toASN1Structure().getAuthenticatedAttributes();
        return set == null ? null : (h) DERObject.fromBC(set);
    }

    public cn.org.bjca.wsecx.core.asn1.a.b f() {
        return bc.getUnsignedAttributes() == null ? null : new cn.org.bjca.wsecx.core.asn1.a.b(bc.getUnsignedAttributes());
    }

    public byte[] g() {
        return bc.getSignature();
    }

    public SignerStore h() {
        return new SignerStore(bc.getCounterSignatures());
    }
}
