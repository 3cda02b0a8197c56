/*
 * Builds a fresh DES cipher on each call from the key's UTF-8 bytes, then encrypts UTF-8 text into
 * Base64, or decodes Base64 and decrypts it back into text; every failure is thrown to the caller.
 */
package com.zaldavan.orm.base.utils.safe;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of UTF-8 text with a text key, as Base64 text.
 */
public class DesUtils {

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec takes the first 8 key bytes and throws when the key has fewer.
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    public static String encrypt(String text, String key) throws Exception {
        return Base64Utils.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
    }

    public static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64Utils.decode(text)), "UTF-8");
    }
}
