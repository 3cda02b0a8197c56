/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1Integer;

import java.math.BigInteger;

public class DERInteger extends DERObject {
    DERInteger(ASN1Integer bc) {
        super(bc);
    }

    public DERInteger(BigInteger value) {
        super(new ASN1Integer(value));
    }

    public DERInteger(byte[] bytes) {
        this(new BigInteger(bytes));
    }

    /**
     * A null argument throws IllegalArgumentException in this stub, while BouncyCastle's
     * DERInteger.getInstance returns null for it.
     */
    public static DERInteger getInstance(Object o) {
        return cast(o, DERInteger.class);
    }

    public BigInteger getValue() {
        return ((ASN1Integer) toBC()).getValue();
    }

    public BigInteger getPositiveValue() {
        return ((ASN1Integer) toBC()).getPositiveValue();
    }
}
