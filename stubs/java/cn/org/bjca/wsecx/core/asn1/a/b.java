/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.a;

import cn.org.bjca.wsecx.core.asn1.DERObjectIdentifier;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;

/** A CMS attribute table: a(oid) is the attribute of that type, or null. */
public class b {
    private final AttributeTable bc;

    public b(AttributeTable bc) {
        this.bc = bc;
    }

    public a a(DERObjectIdentifier oid) {
        Attribute attr = bc.get((ASN1ObjectIdentifier) oid.toBC());
        return attr == null ? null : new a(attr);
    }
}
