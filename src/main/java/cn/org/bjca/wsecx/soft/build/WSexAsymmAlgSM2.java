/*
 * Provides SM2 encryption, decryption, key generation and certificate inspection by handing the
 * cryptography to SM2Engine and parsing DER X.509 certificates with ASN1InputStream.
 * getPubKeyByCert extracts the raw SM2 public key from a certificate, and derHash and getKeyAlg
 * work from that key. encrypt passes the whole parsed certificate to the engine instead. Generated
 * public keys are returned as an uncompressed point: byte 0x04 followed by the 32-byte X and
 * 32-byte Y coordinates.
 */
package cn.org.bjca.wsecx.soft.build;

import android.util.Log;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.util.Arrays;
import cn.org.bjca.wsecx.soft.bean.CertKey;
import cn.org.bjca.wsecx.soft.sm.sm2.DeviceKeyPair;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

public class WSexAsymmAlgSM2 implements IWSexAsymmAlg {
    private static final String ALGSIGN = "SM3WITHSM2";
    private static final String DISALG = "SM2";

    @Override
    public byte[] decrypt(byte[] encryptedData, byte[] pri) {
        // The private key bytes go to the engine unchanged; any decoding of them happens there.
        return new SM2Engine().sm2Decrypt(encryptedData, pri);
    }

    /**
     * Pairs data with the public key read from cert; if the certificate cannot be parsed, null is
     * passed on to the engine.
     */
    public byte[] derHash(byte[] data, byte[] cert) {
        byte[] pubKeyByCert = this.getPubKeyByCert(cert);
        return new SM2Engine().derHash(data, pubKeyByCert);
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] certB64) {
        ByteArrayInputStream bais = new ByteArrayInputStream(certB64);
        ASN1InputStream asn1In = new ASN1InputStream(bais);
        try {
            ASN1Sequence cerASN1 = (ASN1Sequence)asn1In.readObject();
            X509CertificateStructure certStruct = new X509CertificateStructure(cerASN1);
            return new SM2Engine().sm2Encrypt(certStruct, data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        } finally {
            try {
                asn1In.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Hashtable<String, byte[]> generateKeyPair() {
        SecureRandom secureRandom = new SecureRandom();
        DeviceKeyPair keyPair = new SM2Engine().genSm2Keypair();
        byte[] publicKeyData = keyPair.getPublicKey();
        byte[] privateKeyData = keyPair.getPrivateKey();
        Hashtable ht = new Hashtable();
        // The engine's public key is split as X in bytes 0 to 31 and Y in bytes 32 to 63, so it
        // must hold at least 64 bytes.
        byte[] publicKeyX = new byte[32];
        byte[] publicKeyY = new byte[32];
        System.arraycopy(publicKeyData, 0, publicKeyX, 0, 32);
        System.arraycopy(publicKeyData, 32, publicKeyY, 0, 32);
        // 0x04 is the SEC 1 marker for an uncompressed point.
        byte[] head = new byte[]{4};
        // The 65-byte point: each coordinate keeps its 32 bytes, leading zeros included.
        ht.put("PUBLICKEY", Arrays.byteArrayConcat(head, publicKeyX, publicKeyY));
        ht.put("PRIVATEKEY", privateKeyData);
        return ht;
    }

    @Override
    public Hashtable<String, byte[]> generateKeyPairJNI() {
        SecureRandom secureRandom = new SecureRandom();
        DeviceKeyPair keyPair = new SM2Engine().genSm2Keypair();
        byte[] publicKeyData = keyPair.getPublicKey();
        byte[] privateKeyData = keyPair.getPrivateKey();
        Hashtable ht = new Hashtable();
        byte[] publicKeyX = new byte[32];
        byte[] publicKeyY = new byte[32];
        System.arraycopy(publicKeyData, 0, publicKeyX, 0, 32);
        System.arraycopy(publicKeyData, 32, publicKeyY, 0, 32);
        byte[] head = new byte[]{4};
        byte[] publicKeyData1 = Arrays.byteArrayConcat(head, publicKeyX, publicKeyY);
        ht.put("PUBLICKEY", publicKeyData1);
        ht.put("PRIVATEKEY", privateKeyData);
        return ht;
    }

    @Override
    public X509CertificateStructure getCert(byte[] cert) {
        ByteArrayInputStream bais = new ByteArrayInputStream(cert);
        ASN1InputStream asn1InputStream = new ASN1InputStream(bais);
        try {
            ASN1Sequence cerASN1 = (ASN1Sequence)asn1InputStream.readObject();
            X509CertificateStructure certStruct = new X509CertificateStructure(cerASN1);
            return certStruct;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                asn1InputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getKeyAlg(byte[] cert) {
        byte[] pubKey = this.getPubKeyByCert(cert);
        if (pubKey == null) {
            return "SM2-NULL";
        }
        int keyLen = pubKey.length;
        if (keyLen == 66 || keyLen == 65) {
            keyLen = 256;
        }
        return "SM2-" + keyLen;
    }

    @Override
    public byte[] getPubKeyByCert(byte[] cert) {
        ByteArrayInputStream bais = new ByteArrayInputStream(cert);
        ASN1InputStream asn1InputStream = new ASN1InputStream(bais);
        try {
            ASN1Sequence cerASN1 = (ASN1Sequence)asn1InputStream.readObject();
            X509CertificateStructure certStruct = new X509CertificateStructure(cerASN1);
            return certStruct.getSubjectPublicKeyInfo().getSM2PublicKey();
        } catch (Exception e) {
            Log.e("getPubKeyByCert==", "WSexAsymmAlgSM2 getPubKeyByCert error" + e);
            return null;
        } finally {
            try {
                asn1InputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initParam(int algType, int keyLength) {
        ParamAsymm param = new ParamAsymm();
        param.setDisymAlg(DISALG);
        param.setDisymLen(keyLength);
        param.setDisymHashAlg(ALGSIGN);
    }

    @Override
    public CertKey parseP12(String p12data, int type, byte[] priKeyIn, final int innerCrashKeyID, final byte[] innerAESKey) {
        // Always throws WSecurityEngineException code 1004, whatever the arguments.
        throw new WSecurityEngineException(1004, "no implement method");
    }
}
