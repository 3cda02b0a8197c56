/*
 * Declares what one asymmetric algorithm offers: encryption to a certificate's key, decryption
 * with a raw private key, key-pair generation, reading a certificate's structure, key algorithm
 * and public key, and building a CertKey with parseP12.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.soft.bean.CertKey;

import java.util.Hashtable;

/** An asymmetric algorithm (RSA-1024, RSA-2048, SM2) of the soft container. */
public interface IWSexAsymmAlg {
    byte[] decrypt(byte[] data, byte[] privateKey);

    byte[] encrypt(byte[] data, byte[] cert);

    /** "PUBLICKEY" and "PRIVATEKEY". */
    Hashtable<String, byte[]> generateKeyPair();

    Hashtable<String, byte[]> generateKeyPairJNI();

    X509CertificateStructure getCert(byte[] cert);

    String getKeyAlg(byte[] cert);

    byte[] getPubKeyByCert(byte[] cert);

    void initParam(int algType, int keyLength);

    CertKey parseP12(String p12, int type, byte[] key, int keyId, byte[] password);
}
