package cn.org.bjca.wsecx.core.jni;

import cn.org.bjca.wsecx.outter.util.CryptoUtil;
import cn.org.bjca.wsecx.soft.build.WSexAlgBuilder;
import cn.org.bjca.wsecx.soft.sm.SM4Crypto;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The engine's native security library, done in Java. A private key is protected with SM4 (CBC,
 * zero IV) under a key derived from the device id and the encoded PIN; a login succeeds when the
 * stored login information opens to "BJCA" under the PIN given. Private keys are the forms of
 * generateKeyPairJNI: PKCS#8 or PKCS#1 for RSA, the 32-byte value for SM2.
 */
public class SecurityNative {
    private static final byte[] INIT_DATA = "BJCA".getBytes(StandardCharsets.US_ASCII);
    private static SecurityNative instance;

    public static synchronized SecurityNative getInstance() {
        if (instance == null) {
            instance = new SecurityNative();
        }
        return instance;
    }

    private static byte[] key(String deviceId, String encodedPin) {
        return CryptoUtil.generateSM3Key((deviceId + "#" + encodedPin).toCharArray());
    }

    private static byte[] open(String deviceId, String encodedPin, byte[] data) {
        try {
            return new SM4Crypto().decrypt_pkcs5(2, key(deviceId, encodedPin), null, data);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] priEncrypt(String deviceId, String encodedPin, byte[] data, int length) {
        try {
            return new SM4Crypto().encrypt_pkcs5(2, key(deviceId, encodedPin), null, Arrays.copyOf(data, length));
        } catch (Exception e) {
            return null;
        }
    }

    /** 1 when the login information opens to the init data under this PIN, else 0. */
    public int login(String deviceId, String encodedPin, byte[] loginInfo, int length) {
        byte[] opened = open(deviceId, encodedPin, Arrays.copyOf(loginInfo, length));
        return opened != null && Arrays.equals(opened, INIT_DATA) ? 1 : 0;
    }

    /** The private key protected under the new PIN instead of the old one; null if it doesn't open. */
    public byte[] modifyPriEncrypt(String deviceId, String oldPin, String newPin, byte[] data, int length) {
        byte[] key = open(deviceId, oldPin, Arrays.copyOf(data, length));
        return key == null ? null : priEncrypt(deviceId, newPin, key, key.length);
    }

    public byte[] priKeyDecryption(byte[] priKey, int priLength, byte[] pubKey, int pubLength, byte[] data, int dataLength,
                                   String deviceId, String encodedPin, int algType, int keyType) {
        byte[] key = open(deviceId, encodedPin, Arrays.copyOf(priKey, priLength));
        if (key == null) {
            return null;
        }
        if (algType == 2) {
            return new WSexAlgBuilder().buildAsymm(algType).decrypt(Arrays.copyOf(data, dataLength), key);
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKey(key));
            return cipher.doFinal(data, 0, dataLength);
        } catch (Exception e) {
            return null;
        }
    }

    /** PKCS#1 (SHA1 or SHA256 with RSA) or SM2 (DER r, s) signature; null when it can't sign. */
    public byte[] signData(byte[] priKey, int priLength, byte[] pubKey, int pubLength, byte[] data, int dataLength,
                           String deviceId, String encodedPin, int algType, int digestType, int hashed) {
        byte[] key = open(deviceId, encodedPin, Arrays.copyOf(priKey, priLength));
        if (key == null) {
            return null;
        }
        try {
            byte[] in = Arrays.copyOf(data, dataLength);
            if (algType == 2) {
                return new SM2Engine().sm3WithSM2Sign(in, Arrays.copyOfRange(pubKey, pubLength - 64, pubLength), key, hashed == 1);
            }
            if (hashed == 1) {
                Signature raw = Signature.getInstance("NONEwithRSA");
                raw.initSign(rsaKey(key));
                raw.update(new DigestInfo(new AlgorithmIdentifier(
                        digestType == 1 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256,
                        DERNull.INSTANCE), in).getEncoded());
                return raw.sign();
            }
            Signature signature = Signature.getInstance(digestType == 1 ? "SHA1withRSA" : "SHA256withRSA");
            signature.initSign(rsaKey(key));
            signature.update(in);
            return signature.sign();
        } catch (Exception e) {
            return null;
        }
    }

    /** The RSA private key from the PKCS#8 or PKCS#1 form generateKeyPairJNI stores. */
    private static PrivateKey rsaKey(byte[] key) throws Exception {
        byte[] pkcs8 = isPkcs8(key) ? key
                : new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                RSAPrivateKey.getInstance(key)).getEncoded();
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    private static boolean isPkcs8(byte[] key) {
        try {
            PrivateKeyInfo.getInstance(key);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public byte[] encryptPin(String pinKey, int keyLength, String pin, int pinLength) {
        return priEncrypt(pinKey.substring(0, keyLength), "", pin.substring(0, pinLength).getBytes(StandardCharsets.UTF_8), pinLength);
    }

    public byte[] decryptPin(String pinKey, int keyLength, byte[] pin, int pinLength) {
        return open(pinKey.substring(0, keyLength), "", Arrays.copyOf(pin, pinLength));
    }
}
