/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public class CipherException extends CryptoException {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
