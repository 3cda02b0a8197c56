/*
 * Reads an input stream to its end and returns all its bytes through Bouncy Castle's Streams.
 */
package cn.org.bjca.wsecx.outter.util;

import java.io.IOException;
import java.io.InputStream;

public class Streams {
    public static byte[] readAll(InputStream in) throws IOException {
        return org.bouncycastle.util.io.Streams.readAll(in);
    }
}
