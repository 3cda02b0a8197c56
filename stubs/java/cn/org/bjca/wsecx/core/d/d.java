/*
 * Stand-in for the security SDK's CMS layer (cn.org.bjca.wsecx.core.d), over BouncyCastle (bcpkix).
 */
package cn.org.bjca.wsecx.core.d;

/** A CMS structure that can't be read. */
public class d extends Exception {
    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
