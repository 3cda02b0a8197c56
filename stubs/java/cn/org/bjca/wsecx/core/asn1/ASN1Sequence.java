/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ASN1Sequence extends DERObject {
    private final Vector<DERObject> items = new Vector<>();

    ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence bc) {
        super(bc);
        for (org.bouncycastle.asn1.ASN1Encodable e : bc) items.add(fromBC(e.toASN1Primitive()));
    }

    public DEREncodable getObjectAt(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public Enumeration getObjects() {
        return items.elements();
    }

    /**
     * A null argument throws IllegalArgumentException in this stub, while BouncyCastle's
     * ASN1Sequence.getInstance returns null for it.
     */
    public static ASN1Sequence getInstance(Object o) {
        return cast(o, ASN1Sequence.class);
    }

    public static ASN1Sequence getInstance(ASN1TaggedObject o, boolean explicit) {
        return (ASN1Sequence) fromBC(org.bouncycastle.asn1.ASN1Sequence.getInstance(
                (org.bouncycastle.asn1.ASN1TaggedObject) o.toBC(), explicit));
    }
}
