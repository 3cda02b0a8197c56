/*
 * Generates a key pair into a map under fixed names, exports either key as Base64 text, and loads
 * such text back into key objects. Data longer than one RSA block is cut into chunks, each chunk
 * goes through its own doFinal, and the outputs are joined, so decryption has to split on the
 * block size that encryption produced.
 */
package com.zaldavan.orm.base.utils.safe;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA key pairs (1024 bits) with Base64 key text (X.509 public, PKCS#8 private), and
 * RSA/ECB/PKCS1Padding over data of any length, in blocks.
 */
public class RSAUtils {
    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<String, Object>();
        keyMap.put(PUBLIC_KEY, pair.getPublic());
        keyMap.put(PRIVATE_KEY, pair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        return Base64Utils.encode(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        return Base64Utils.encode(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
    }

    public static PublicKey loadPublicKey(String key) throws Exception {
        return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64Utils.decode(key)));
    }

    public static PrivateKey loadPrivateKey(String key) throws Exception {
        return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(key)));
    }

    public static byte[] encryptData(byte[] data, PublicKey key) throws Exception {
        // PKCS#1 v1.5 padding takes 11 bytes of each block. With a 1024-bit key the modulus is 128
        // bytes, so input goes in 117-byte chunks: 300 bytes become chunks of 117, 117 and 66, and
        // each is encrypted to 128 bytes, 384 in all.
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - 11;
        return run(Cipher.ENCRYPT_MODE, key, data, block);
    }

    public static byte[] decryptData(byte[] data, PrivateKey key) throws Exception {
        // Each ciphertext chunk is a full modulus long, so the 384 bytes above decrypt in three
        // 128-byte chunks back to the 300 bytes.
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        return run(Cipher.DECRYPT_MODE, key, data, block);
    }

    private static byte[] run(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // doFinal resets the cipher after each chunk, so one init serves the whole loop; empty
        // data skips the loop and yields an empty array.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
