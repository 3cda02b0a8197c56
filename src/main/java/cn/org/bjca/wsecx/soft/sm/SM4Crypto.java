/*
 * encrypt_pkcs5 and decrypt_pkcs5 both forward to run, which builds a new SM4 cipher for each
 * call, so no state carries over between calls. The key must be 16 bytes, as SM4Engine requires.
 */
package cn.org.bjca.wsecx.soft.sm;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** SM4 with PKCS#5 padding; mode 2 is CBC (a null iv counts as zeros), any other ECB. */
public class SM4Crypto {
    public byte[] encrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
        return run(true, mode, key, iv, data);
    }

    public byte[] decrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
        return run(false, mode, key, iv, data);
    }

    private static byte[] run(boolean encrypt, int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher;
        if (mode == 2) {
            cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv == null ? new byte[16] : iv));
        } else {
            cipher = new PaddedBufferedBlockCipher(new SM4Engine());
            cipher.init(encrypt, new KeyParameter(key));
        }
        // getOutputSize is an upper bound. Encrypting 20 bytes gives 32, padded to two blocks.
        // Decrypting those 32 bytes also reserves 32, but removing the padding leaves 20, so the
        // result is copied to len.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        // On encryption doFinal writes the last block with its padding. On decryption it checks
        // the padding and strips it, and it throws InvalidCipherTextException when the padding is
        // not valid.
        len += cipher.doFinal(out, len);
        return java.util.Arrays.copyOf(out, len);
    }
}
