/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.engines;

import cn.org.bjca.wsecx.core.crypto.AsymBlockCipher;
import cn.org.bjca.wsecx.core.crypto.CipherException;
import cn.org.bjca.wsecx.core.crypto.RsaCipher;

/** Raw RSA; RsaBlockCipher adds the PKCS#1 padding. */
public class Pkcs1Padding extends RsaCipher implements AsymBlockCipher {
    public Pkcs1Padding() {
        super(false);
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws CipherException {
        return processBlockOrFail(in, inOff, inLen);
    }
}
