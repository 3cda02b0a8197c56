package com.dalletra.cdpf.util;

/**
 * Base64 with the flags of android.util.Base64: DEFAULT breaks lines every 76 characters,
 * NO_WRAP gives one line.
 */
public class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
