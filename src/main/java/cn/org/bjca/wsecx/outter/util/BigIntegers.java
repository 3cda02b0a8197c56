package cn.org.bjca.wsecx.outter.util;

import java.math.BigInteger;

public class BigIntegers {
    /** The value's bytes without a sign byte. */
    public static byte[] asUnsignedByteArray(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value);
    }
}
