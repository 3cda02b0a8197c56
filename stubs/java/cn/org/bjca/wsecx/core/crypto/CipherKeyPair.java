/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public class CipherKeyPair extends AsymmetricCipherKeyPair {
    public CipherKeyPair(CipherParameters publicParam, CipherParameters privateParam) {
        super(publicParam, privateParam);
    }
}
