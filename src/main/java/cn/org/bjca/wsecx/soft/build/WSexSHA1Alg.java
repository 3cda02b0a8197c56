/*
 * Returns the 20-byte SHA-1 digest of the input, from a new MessageDigest on each call.
 */
package cn.org.bjca.wsecx.soft.build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WSexSHA1Alg implements IWSexDigestAlg {
    @Override
    public byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
