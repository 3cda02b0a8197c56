package cn.org.bjca.wsecx.soft.sm.sm2;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.b.a.e;
import cn.org.bjca.wsecx.core.crypto.InvalidCipherTextException;
import cn.org.bjca.wsecx.core.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.wsecx.core.math.ec.ECPoint;
import cn.org.bjca.wsecx.outter.util.Arrays;
import cn.org.bjca.wsecx.soft.core.SM2Cipher;
import cn.org.bjca.wsecx.soft.core.SM2Engine;
import cn.org.bjca.wsecx.soft.sm.SM3Digest;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 over the sm2p256v1 curve: key pairs as X || Y || d, signatures r || s over a value that is
 * already hashed (e), and encryption in the DER form of the in-tree SM2Engine.
 */
public class SM2Signer {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final BigInteger N = SM2.getN();
    private final SecureRandom random = new SecureRandom();

    /** 96 bytes: X (32), Y (32), d (32). */
    public byte[] genKeyPair() {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.valueOf(2)), random);
        org.bouncycastle.math.ec.ECPoint q = SM2.getG().multiply(d).normalize();
        return Arrays.byteArrayConcat(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()), BigIntegers.asUnsignedByteArray(32, d));
    }

    /** r || s (64 bytes) of the hashed value e with the 32-byte private key. */
    public byte[] sign(byte[] privateKey, byte[] hashed) {
        BigInteger d = new BigInteger(1, privateKey);
        BigInteger e = new BigInteger(1, hashed);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), random);
            BigInteger x1 = SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(N);
            if (r.signum() == 0 || r.add(k).equals(N)) continue;
            BigInteger s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
            if (s.signum() == 0) continue;
            return Arrays.byteArrayConcat(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s));
        }
    }

    /** Whether signature (r || s) is the signature of the hashed value e under the public key. */
    public boolean verify(byte[] publicKey, byte[] hashed, byte[] signature) {
        if (signature == null || signature.length != 64) return false;
        BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, 32));
        BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 32, 64));
        if (r.signum() == 0 || r.compareTo(N) >= 0 || s.signum() == 0 || s.compareTo(N) >= 0) return false;
        BigInteger t = r.add(s).mod(N);
        if (t.signum() == 0) return false;
        org.bouncycastle.math.ec.ECPoint p;
        try {
            p = SM2.getCurve().decodePoint(fullPoint(publicKey));
        } catch (IllegalArgumentException ex) {
            return false;
        }
        org.bouncycastle.math.ec.ECPoint xy = SM2.getG().multiply(s).add(p.multiply(t)).normalize();
        if (xy.isInfinity()) return false;
        return new BigInteger(1, hashed).add(xy.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    /** The SM2 ciphertext of msg for the public key, DER encoded as SM2Engine writes it. */
    public byte[] encryptDer(byte[] publicKey, byte[] msg) {
        SM2Engine engine = new SM2Engine();
        engine.init(true, false, null, new ECPublicKeyParameters((ECPoint) decodePoint(publicKey),
                SM2Engine.getECDomainParameters()), new SM3Digest());
        try {
            return engine.processBlock(msg, 0, msg.length);
        } catch (InvalidCipherTextException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** The plain text of a DER ciphertext from encryptDer, with the 32-byte private key. */
    public byte[] decryptDer(byte[] der, byte[] privateKey) throws IOException {
        ASN1InputStream in = new ASN1InputStream(der);
        byte[] raw = new SM2Cipher((ASN1Sequence) in.readObject()).toByteArray();
        in.close();
        SM2Engine engine = new SM2Engine();
        engine.init(false, true, new ECPrivateKeyParameters(new BigInteger(1, privateKey),
                SM2Engine.getECDomainParameters()), null, new SM3Digest());
        try {
            return engine.processBlock(raw, 0, raw.length);
        } catch (InvalidCipherTextException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** The point of a public key given as X || Y (64 bytes) or 04 || X || Y (65 bytes). */
    public e decodePoint(byte[] publicKey) {
        byte[] full = fullPoint(publicKey);
        return SM2Engine.getECPointWithXY(new BigInteger(1, java.util.Arrays.copyOfRange(full, 1, 33)),
                new BigInteger(1, java.util.Arrays.copyOfRange(full, 33, 65)));
    }

    private static byte[] fullPoint(byte[] publicKey) {
        return publicKey.length == 64 ? Arrays.byteArrayConcat(new byte[]{4}, publicKey) : publicKey;
    }
}
