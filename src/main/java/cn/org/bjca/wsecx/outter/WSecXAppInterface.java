package cn.org.bjca.wsecx.outter;

/**
 * The engine's application calls on its current container (ContainerConfig's alias): its
 * certificate and the certificate details, signatures (PKCS#1, PKCS#7, e-seals), encryption and
 * hashing. Certificates, signatures and results are Base64 text. Key use 2 is the signing key.
 */
public interface WSecXAppInterface {
    String getCert(String containerName, int keyUse);

    /**
     * A certificate detail: 1 version, 2 serial (hex), 3 key algorithm ("RSA" or "SM2"), 8 issuer,
     * 11 and 12 the validity's start and end (yyyyMMddHHmmss, GMT), 17 subject.
     */
    Object getCertInfo(String cert, int id);

    /** An extension's value (the text of a string value), or null. */
    byte[] getExtCertInfo(String cert, String oid);

    String signData(byte[] data, int keyUse, boolean isHashed);

    boolean verifySignedData(String cert, byte[] data, byte[] signature, boolean isHashed);

    String signSignedDataPkcs7(byte[] data, boolean attached, boolean isHashed);

    String signEleStamp(String plain, String pin, int keyUse, String charset);

    String getEleStamp(String containerName);

    String getSignEleStamp(String stamp);

    boolean verifyEleStamp(String stamp, String plain, String charset);

    String encodeP7EnvelopedData(byte[] data, String cert);

    byte[] pubKeyEncrypt(String cert, byte[] data);

    byte[] priKeyDecrypt(byte[] data, int keyUse);

    String symmEncryptData(byte[] data, byte[] key);

    String symmDecryptData(byte[] data, byte[] key);

    byte[] genRandom(int length);

    /** The digest (1 SHA-1, 2 SHA-256, 3 SM3) of the messages one after the other. */
    String hash(int mode, String messageIndex, byte[]... messages);

    boolean finalizeEnv();
}
