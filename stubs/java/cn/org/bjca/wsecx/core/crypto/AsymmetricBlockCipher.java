/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public interface AsymmetricBlockCipher {
    int getInputBlockSize();

    int getOutputBlockSize();

    void init(boolean forEncryption, CipherParameters param);

    byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException;
}
