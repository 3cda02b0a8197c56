/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public interface AsymBlockCipher {
    void init(boolean forEncryption, CipherParameters param);

    byte[] processBlock(byte[] in, int inOff, int inLen) throws CipherException;
}
