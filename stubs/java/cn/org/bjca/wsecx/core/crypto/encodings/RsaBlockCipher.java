/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.encodings;

import cn.org.bjca.wsecx.core.crypto.AsymBlockCipher;
import cn.org.bjca.wsecx.core.crypto.CipherException;
import cn.org.bjca.wsecx.core.crypto.RsaCipher;
import cn.org.bjca.wsecx.core.crypto.engines.Pkcs1Padding;

/** RSA with PKCS#1 v1.5 padding over the raw engine. */
public class RsaBlockCipher extends RsaCipher implements AsymBlockCipher {
    public RsaBlockCipher(Pkcs1Padding engine) {
        super(true);
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws CipherException {
        return processBlockOrFail(in, inOff, inLen);
    }
}
