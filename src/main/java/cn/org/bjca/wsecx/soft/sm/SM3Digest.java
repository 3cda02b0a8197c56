package cn.org.bjca.wsecx.soft.sm;

import cn.org.bjca.wsecx.core.crypto.Digest;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/** SM3; addId feeds the SM2 user hash Z first, so that the digest is the SM2 e = SM3(Z || M). */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest implements Digest {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) for the public key (x, y). */
    public void addId(BigInteger x, BigInteger y, byte[] userId) {
        org.bouncycastle.crypto.digests.SM3Digest z = new org.bouncycastle.crypto.digests.SM3Digest();
        int bits = userId.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(userId, 0, userId.length);
        for (BigInteger v : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(), x, y}) {
            byte[] b = BigIntegers.asUnsignedByteArray(32, v);
            z.update(b, 0, b.length);
        }
        byte[] out = new byte[32];
        z.doFinal(out, 0);
        update(out, 0, out.length);
    }
}
