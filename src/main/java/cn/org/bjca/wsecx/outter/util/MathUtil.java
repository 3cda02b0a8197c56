/*
 * Converts between an int and its four big-endian bytes; getFirstIntFromByteArray and intToByte
 * only forward to the other two methods.
 */
package cn.org.bjca.wsecx.outter.util;

/** Big-endian conversions between int and 4 bytes. */
public class MathUtil {
    public static int byte2int(byte[] b, int off) {
        // The 0xff masks stop sign extension: bytes 00 00 00 FF give 255, not -1.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static int getFirstIntFromByteArray(byte[] b, int off) {
        return byte2int(b, off);
    }

    public static byte[] intToByteArray(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] intToByte(int v) {
        return intToByteArray(v);
    }
}
