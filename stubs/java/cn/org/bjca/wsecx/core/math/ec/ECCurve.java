/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.math.ec;

import java.math.BigInteger;

public abstract class ECCurve {
    final org.bouncycastle.math.ec.ECCurve bc;

    ECCurve(org.bouncycastle.math.ec.ECCurve bc) {
        this.bc = bc;
    }

    /** y^2 = x^3 + a x + b over the prime field q. */
    public static class Fp extends ECCurve {
        public Fp(BigInteger q, BigInteger a, BigInteger b) {
            super(new org.bouncycastle.math.ec.ECCurve.Fp(q, a, b, null, null));
        }
    }
}
