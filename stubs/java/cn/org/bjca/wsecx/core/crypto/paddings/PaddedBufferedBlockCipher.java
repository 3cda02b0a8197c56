/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.paddings;

import cn.org.bjca.wsecx.core.crypto.BlockCipher;
import cn.org.bjca.wsecx.core.crypto.CipherParameters;
import cn.org.bjca.wsecx.core.crypto.DataLengthException;
import cn.org.bjca.wsecx.core.crypto.InvalidCipherTextException;

/** A block cipher with PKCS#7 padding. */
public class PaddedBufferedBlockCipher {
    private final org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher bc;

    public PaddedBufferedBlockCipher(BlockCipher cipher) {
        bc = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(cipher);
    }

    public void init(boolean forEncryption, CipherParameters params) {
        bc.init(forEncryption, params);
    }

    public int getOutputSize(int len) {
        return bc.getOutputSize(len);
    }

    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        try {
            return bc.processBytes(in, inOff, len, out, outOff);
        } catch (org.bouncycastle.crypto.DataLengthException e) {
            throw new DataLengthException(e.getMessage());
        }
    }

    public int doFinal(byte[] out, int outOff) throws InvalidCipherTextException {
        try {
            return bc.doFinal(out, outOff);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException | org.bouncycastle.crypto.DataLengthException e) {
            throw new InvalidCipherTextException(e.getMessage(), e);
        }
    }
}
