/*
 * getByteCert and getCert are inverses built on DataOutputStream and DataInputStream, so every int
 * is four big-endian bytes, and read decodes each length-prefixed part. Both methods walk the
 * fields in one order, and nothing in the bytes names a field, so changing the order in only one
 * of them breaks every stored key.
 */
package cn.org.bjca.wsecx.soft.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CertKey as the bytes the container stores: the type and key use, then the private key, public
 * key and certificate, each with its length (-1 for none).
 */
public class CertKeyBuild {
    public static CertKey getCert(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            CertKey key = new CertKey();
            key.setCertType(in.readInt());
            key.setKeyUse(in.readInt());
            key.setPriKey(read(in));
            key.setPubKey(read(in));
            key.setCert(read(in));
            return key;
        } catch (IOException e) {
            // Input that ends early surfaces here as an EOFException, so a short or foreign blob
            // fails rather than yielding a partial CertKey.
            throw new IllegalArgumentException("not a stored key", e);
        }
    }

    public static byte[] getByteCert(CertKey key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(key.getCertType());
        out.writeInt(key.getKeyUse());
        for (byte[] part : new byte[][]{key.getPriKey(), key.getPubKey(), key.getCert()}) {
            // A null part writes length -1 and no bytes, while an empty array writes 0, so read
            // gives back null and empty as they were.
            out.writeInt(part == null ? -1 : part.length);
            if (part != null) {
                out.write(part);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] part = new byte[length];
        in.readFully(part);
        return part;
    }
}
