/*
 * String helpers: blank checks that treat whitespace-only text as empty, a null-safe toString,
 * UTF-8 URL encoding and decoding that hand back the input when they fail, and the extension after
 * a file name's last dot.
 */
package com.zaldavan.orm.base.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * Whitespace-only text counts as null too, so "  " gives true just like null and "".
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notNull(String str) {
        return !isNull(str);
    }

    public static String nullToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static String getEncodeText(String text) {
        try {
            return URLEncoder.encode(nullToString(text), "UTF-8");
        } catch (Exception e) {
            logger.e(e);
            return text;
        }
    }

    public static String getDecodeText(String text) {
        try {
            return URLDecoder.decode(nullToString(text), "UTF-8");
        } catch (Exception e) {
            logger.e(e);
            return text;
        }
    }

    /**
     * The part after the last dot, with the dot when withDot is true; "" when there is none.
     */
    public static String getExtensionName(String fileName, boolean withDot) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        // "a.tar.gz" gives "gz", or ".gz" with withDot; "name." ends in its dot and gives "".
        if (dot < 0 || dot == fileName.length() - 1) return "";
        return withDot ? fileName.substring(dot) : fileName.substring(dot + 1);
    }
}
