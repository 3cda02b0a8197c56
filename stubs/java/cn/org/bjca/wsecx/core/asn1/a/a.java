/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.a;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.h;

import org.bouncycastle.asn1.cms.Attribute;

/** A CMS attribute: b() is its value set. */
public class a extends ASN1Encodable {
    private final Attribute bc;

    a(Attribute bc) {
        this.bc = bc;
    }

    public h b() {
        return (h) DERObject.fromBC(bc.getAttrValues().toASN1Primitive());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
