/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.encodings;

import cn.org.bjca.wsecx.core.crypto.AsymmetricBlockCipher;
import cn.org.bjca.wsecx.core.crypto.InvalidCipherTextException;
import cn.org.bjca.wsecx.core.crypto.RsaCipher;

/** Raw RSA; RsaEngine adds the PKCS#1 padding. */
public class EncodingScheme extends RsaCipher implements AsymmetricBlockCipher {
    public EncodingScheme() {
        super(false);
    }

    @Override
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        return process(in, inOff, inLen);
    }
}
