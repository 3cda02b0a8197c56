package com.zaldavan.orm.base.utils.safe;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Message digests as lower-case hex text.
 */
public class MessageDigestUtils {

    /**
     * MD5 of the text's UTF-8 bytes.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
