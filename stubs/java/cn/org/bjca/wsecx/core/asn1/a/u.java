/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.a;

import cn.org.bjca.wsecx.core.asn1.DEREncodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.h;

import org.bouncycastle.asn1.cms.SignedData;

/** CMS SignedData: b() is its certificate set. */
public class u {
    private final SignedData bc;

    private u(SignedData bc) {
        this.bc = bc;
    }

    public static u a(Object o) {
        if (o instanceof u) return (u) o;
        Object content = o instanceof DEREncodable ? ((DEREncodable) o).getDERObject().toBC() : o;
        return new u(SignedData.getInstance(content));
    }

    public h b() {
        return bc.getCertificates() == null ? null : (h) DERObject.fromBC(bc.getCertificates().toASN1Primitive());
    }
}
