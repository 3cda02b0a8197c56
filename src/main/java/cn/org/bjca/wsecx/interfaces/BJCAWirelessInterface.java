/*
 * Declares the backend operations that every engine delegates to. Most operations name a container
 * through the keyPair parameter and a key use. Data goes in and out as raw bytes, not Base64.
 * Results are int status codes, booleans, or byte arrays that the callers shown treat as failure
 * when null.
 */
package cn.org.bjca.wsecx.interfaces;

import android.content.Context;

import java.util.Vector;

/**
 * A certificate container (soft or key device): PINs, key pairs and certificates, signing and
 * encryption with them, and named data files. Key use 1 is encryption, 2 signing; algorithm 1 is
 * RSA-1024, 2 SM2, 3 RSA-2048.
 */
public interface BJCAWirelessInterface {
    int setEnv(Context context);

    boolean finalizeEnv();

    int initDevice(String superPin, String adminPin, String userPin, int lockCount);

    /**
     * WSecXAppInterfaceImpl treats 0 as success and 1009 as locked.
     */
    int login(String pin);

    boolean logout();

    int modifyAdminPin(String oldPin, String newPin);

    int modifyUserPin(String oldPin, String newPin);

    int unLockDevice(String adminPin, String userPin);

    String getDeviceInfo(int type);

    Vector<String> getContainerList();

    int generateKeyPair(String keyPair, int algType);

    int deleteContainer(String keyPair);

    int importCertificate(String keyPair, int keyUse, byte[] cert);

    int importEncryptionKeyPair(String keyPair, byte[] pubKey, byte[] priKey, byte[] cert, int algType);

    int importP12(String keyPair, int algType, byte[] p12, byte[] password);

    byte[] exportCertificate(String keyPair, int keyUse);

    byte[] exportPubKey(String keyPair, int keyUse);

    /**
     * isHashed true means data is already a digest of digestType; WSecXAppInterfaceImpl passes the
     * config's algHash as digestType.
     */
    byte[] signData(String keyPair, int keyUse, int digestType, byte[] data, boolean isHashed);

    boolean verifySignedData(byte[] cert, byte[] data, byte[] signature, int digestType, boolean isHashed);

    byte[] priKeyDecryption(String keyPair, int keyUse, byte[] data);

    byte[] pubKeyEncryption(String keyPair, int keyUse, byte[] data);

    /**
     * This overload takes the recipient's certificate bytes instead of a container name.
     */
    byte[] pubKeyEncryption(byte[] cert, byte[] data);

    byte[] symEncrypt(byte[] key, byte[] data, int algType, int mode, byte[] iv);

    byte[] symDecrypt(byte[] key, byte[] data, int algType, int mode, byte[] iv);

    byte[] genRandom(int length);

    byte[] readFile(String fileName);

    int writeFile(String fileName, byte[] data);

    int deleteFile(String fileName);

    Vector<String> getFileList();
}
