/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public class DataLengthException extends RuntimeException {
    public DataLengthException(String message) {
        super(message);
    }
}
