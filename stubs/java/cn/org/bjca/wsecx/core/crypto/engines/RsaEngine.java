/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.engines;

import cn.org.bjca.wsecx.core.crypto.AsymmetricBlockCipher;
import cn.org.bjca.wsecx.core.crypto.InvalidCipherTextException;
import cn.org.bjca.wsecx.core.crypto.RsaCipher;
import cn.org.bjca.wsecx.core.crypto.encodings.EncodingScheme;

/** RSA with PKCS#1 v1.5 padding over the raw scheme. */
public class RsaEngine extends RsaCipher implements AsymmetricBlockCipher {
    public RsaEngine(EncodingScheme scheme) {
        super(true);
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        return process(in, inOff, inLen);
    }
}
