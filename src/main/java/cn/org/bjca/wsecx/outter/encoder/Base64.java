/*
 * Converts bytes to and from one-line Base64 text by handing each call to Bouncy Castle's Base64
 * encoder.
 */
package cn.org.bjca.wsecx.outter.encoder;

/** Base64 without line breaks. */
public class Base64 {
    public static String encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.toBase64String(data);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
