package cn.org.bjca.wsecx.soft.sm.sm2;

/** An SM2 key pair: the 64-byte public key X || Y and the 32-byte private key. */
public class DeviceKeyPair {
    private byte[] publicKey;
    private byte[] privateKey;

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }
}
