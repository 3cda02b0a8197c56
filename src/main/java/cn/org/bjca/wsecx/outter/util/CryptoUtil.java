package cn.org.bjca.wsecx.outter.util;

import cn.org.bjca.wsecx.soft.sm.SM3Digest;

import java.nio.charset.StandardCharsets;

public class CryptoUtil {
    /** An SM4 key from a password: the first 16 bytes of its SM3 hash. */
    public static byte[] generateSM3Key(char[] password) {
        byte[] in = new String(password).getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(in, 0, in.length);
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);
        return java.util.Arrays.copyOf(hash, 16);
    }

    /** The fixed IV (zeros) of a symmetric algorithm: 16 bytes for SM4 (2), 8 for 3DES (1). */
    public static byte[] getDefaultIV(int symAlg, int mode) {
        return new byte[symAlg == 2 ? 16 : 8];
    }
}
