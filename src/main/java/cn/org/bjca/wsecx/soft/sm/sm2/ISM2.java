package cn.org.bjca.wsecx.soft.sm.sm2;

/** SM2 device calls; every result starts with a 4-byte status, 0 meaning success. */
public interface ISM2 {
    byte[] sm2Decrypt(byte[] cipherData, byte[] privateKey);

    byte[] sm2Encrypt(byte[] publicKey, byte[] data);

    byte[] sm2GenKeyPair();

    byte[] sm2Sign(int hashAlgo, byte[] dat, byte[] privateKey);

    byte[] sm2Verify(int hashAlgo, byte[] dat, byte[] signature, byte[] publicKey);

    byte[] sm3Hash(byte[] dat, byte[] publicKey, byte[] userId);
}
