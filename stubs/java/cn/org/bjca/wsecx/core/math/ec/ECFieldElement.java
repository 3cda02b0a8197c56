/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.math.ec;

import java.math.BigInteger;

public abstract class ECFieldElement {
    public abstract BigInteger toBigInteger();

    public BigInteger a() {
        return toBigInteger();
    }

    public static class Fp extends ECFieldElement {
        private final BigInteger x;

        /**
         * q is ignored in this stub: no field is kept and x is not checked against it, unlike
         * BouncyCastle's ECFieldElement.Fp, which rejects an x outside 0 to q-1.
         */
        public Fp(BigInteger q, BigInteger x) {
            this.x = x;
        }

        @Override
        public BigInteger toBigInteger() {
            return x;
        }
    }
}
