package cn.org.bjca.wsecx.outter.util;

import java.io.ByteArrayOutputStream;

public class Arrays {
    /** The arrays one after the other; null ones are skipped. */
    public static byte[] byteArrayConcat(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            if (a != null) {
                out.write(a, 0, a.length);
            }
        }
        return out.toByteArray();
    }
}
