/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.ASN1UTF8String;

/** An ASN.1 value; it holds the BouncyCastle object it stands for. */
public class DERObject extends ASN1Encodable {
    private final ASN1Primitive bc;

    protected DERObject(ASN1Primitive bc) {
        this.bc = bc;
    }

    @Override
    public DERObject toASN1Object() {
        return this;
    }

    public ASN1Primitive toBC() {
        return bc;
    }

    /** The one place where parsed BouncyCastle objects become these types. */
    public static DERObject fromBC(ASN1Primitive p) {
        if (p == null) return null;
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence) return new DERSequence((org.bouncycastle.asn1.ASN1Sequence) p);
        if (p instanceof ASN1Set) return new h((ASN1Set) p);
        if (p instanceof ASN1Integer) return new aj((ASN1Integer) p);
        if (p instanceof ASN1OctetString) return new DEROctetString((ASN1OctetString) p);
        if (p instanceof ASN1BitString) return new DERBitString((ASN1BitString) p);
        if (p instanceof ASN1ObjectIdentifier) return new DERObjectIdentifier((ASN1ObjectIdentifier) p);
        if (p instanceof ASN1UTCTime) return new aq((ASN1UTCTime) p);
        if (p instanceof ASN1GeneralizedTime) return new ad((ASN1GeneralizedTime) p);
        if (p instanceof ASN1UTF8String) return new ar((ASN1UTF8String) p);
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject) return new ASN1TaggedObject((org.bouncycastle.asn1.ASN1TaggedObject) p);
        // Other kinds, such as booleans, nulls and printable strings, come back as plain
        // DERObject, where BouncyCastle's parser gives each its own class.
        return new DERObject(p);
    }

    static DERObject of(Object o) {
        if (o instanceof DEREncodable) return ((DEREncodable) o).getDERObject();
        if (o instanceof org.bouncycastle.asn1.ASN1Encodable) return fromBC(((org.bouncycastle.asn1.ASN1Encodable) o).toASN1Primitive());
        throw new IllegalArgumentException("not an ASN.1 object: " + (o == null ? null : o.getClass().getName()));
    }

    /** The getInstance of the types: o (of this layer or BouncyCastle) as a type, else an error. */
    static <T extends DERObject> T cast(Object o, Class<T> type) {
        // A null o throws IllegalArgumentException below, while BouncyCastle's getInstance methods
        // return null for null.
        DERObject d = o == null ? null : of(o);
        if (type.isInstance(d)) return type.cast(d);
        throw new IllegalArgumentException("not " + type.getSimpleName() + ": " + (o == null ? null : o.getClass().getName()));
    }
}
