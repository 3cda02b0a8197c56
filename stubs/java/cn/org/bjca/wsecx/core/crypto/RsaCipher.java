/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;

/** RSA, raw or with PKCS#1 v1.5 padding; the engines and encodings of this layer share it. */
public class RsaCipher {
    private final AsymmetricBlockCipher bc;

    protected RsaCipher(boolean pkcs1) {
        bc = pkcs1 ? new PKCS1Encoding(new RSABlindedEngine()) : new RSABlindedEngine();
    }

    public void init(boolean forEncryption, CipherParameters param) {
        bc.init(forEncryption, param);
    }

    public int getInputBlockSize() {
        return bc.getInputBlockSize();
    }

    public int getOutputBlockSize() {
        return bc.getOutputBlockSize();
    }

    protected byte[] process(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        try {
            return bc.processBlock(in, inOff, inLen);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException | org.bouncycastle.crypto.DataLengthException e) {
            throw new InvalidCipherTextException(e.getMessage(), e);
        }
    }

    /** process, reporting a bad block as the CipherException of AsymBlockCipher. */
    protected byte[] processBlockOrFail(byte[] in, int inOff, int inLen) throws CipherException {
        try {
            return process(in, inOff, inLen);
        } catch (InvalidCipherTextException e) {
            throw new CipherException(e.getMessage(), e);
        }
    }
}
