package cn.org.bjca.wsecx.soft.bean;

import java.io.IOException;

/**
 * A container entry: the algorithm (1 RSA-1024, 2 SM2, 3 RSA-2048), the key use (sign or
 * encrypt), the protected private key, the public key and the certificate.
 */
public class CertKey {
    private int certType;
    private int keyUse;
    private byte[] priKey;
    private byte[] pubKey;
    private byte[] cert;

    public int getCertType() throws IOException {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public int getKeyUse() {
        return keyUse;
    }

    public void setKeyUse(int keyUse) {
        this.keyUse = keyUse;
    }

    public byte[] getPriKey() {
        return priKey;
    }

    public void setPriKey(byte[] priKey) {
        this.priKey = priKey;
    }

    public byte[] getPubKey() {
        return pubKey;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public byte[] getCert() {
        return cert;
    }

    public void setCert(byte[] cert) {
        this.cert = cert;
    }
}
