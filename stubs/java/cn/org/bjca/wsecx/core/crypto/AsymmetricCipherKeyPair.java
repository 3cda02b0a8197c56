/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public class AsymmetricCipherKeyPair {
    private final CipherParameters publicParam;
    private final CipherParameters privateParam;

    public AsymmetricCipherKeyPair(CipherParameters publicParam, CipherParameters privateParam) {
        this.publicParam = publicParam;
        this.privateParam = privateParam;
    }

    public CipherParameters getPublic() {
        return publicParam;
    }

    public CipherParameters getPrivate() {
        return privateParam;
    }
}
