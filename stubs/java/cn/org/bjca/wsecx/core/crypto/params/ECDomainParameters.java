/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.math.ec.ECCurve;
import cn.org.bjca.wsecx.core.math.ec.ECPoint;

import java.math.BigInteger;

public class ECDomainParameters {
    private final ECCurve curve;
    private final ECPoint g;
    private final BigInteger n;

    public ECDomainParameters(ECCurve curve, ECPoint g, BigInteger n) {
        this.curve = curve;
        this.g = g;
        this.n = n;
    }

    public ECCurve getCurve() {
        return curve;
    }

    public ECPoint getG() {
        return g;
    }

    public BigInteger getN() {
        return n;
    }
}
