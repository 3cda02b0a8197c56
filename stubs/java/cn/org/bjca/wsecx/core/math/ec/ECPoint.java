/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.math.ec;

import cn.org.bjca.wsecx.core.b.a.e;

import java.math.BigInteger;

public abstract class ECPoint extends e {
    final org.bouncycastle.math.ec.ECPoint bc;

    ECPoint(org.bouncycastle.math.ec.ECPoint bc) {
        this.bc = bc.normalize();
    }

    public ECFieldElement getX() {
        return new ECFieldElement.Fp(bc.getCurve().getField().getCharacteristic(), bc.getAffineXCoord().toBigInteger());
    }

    public ECFieldElement getY() {
        return new ECFieldElement.Fp(bc.getCurve().getField().getCharacteristic(), bc.getAffineYCoord().toBigInteger());
    }

    @Override
    public ECFieldElement a() {
        return getX();
    }

    @Override
    public ECFieldElement b() {
        return getY();
    }

    public boolean isInfinity() {
        return bc.isInfinity();
    }

    public ECPoint multiply(BigInteger k) {
        return new Fp(bc.multiply(k));
    }

    public ECPoint add(ECPoint other) {
        return new Fp(bc.add(other.bc));
    }

    public static class Fp extends ECPoint {
        public Fp(ECCurve curve, ECFieldElement x, ECFieldElement y) {
            super(curve.bc.createPoint(x.toBigInteger(), y.toBigInteger()));
        }

        Fp(org.bouncycastle.math.ec.ECPoint bc) {
            super(bc);
        }
    }
}
