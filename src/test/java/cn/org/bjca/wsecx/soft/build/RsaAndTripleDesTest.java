/*
 * Checks the soft container's RSA and 3DES classes against the JDK. WSexAlgBuilder gives the
 * asymmetric algorithms (types 1 and 3) and the symmetric one (type 1), and WSexSignBuilder gives
 * the RSA signers. Generated keys come as a Hashtable of PUBLICKEY and PRIVATEKEY blobs. jdkKey
 * turns the public blob into a JDK key and rsaKeyDer goes the other way, so data crosses in both
 * directions and each result is decrypted or verified by the standard providers.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.TestCerts;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.soft.build.sign.IWSexSign;
import cn.org.bjca.wsecx.soft.build.sign.WSexSignBuilder;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The RSA and 3DES algorithms of the soft container, checked against the JDK's providers. */
public class RsaAndTripleDesTest {
    private static final byte[] DATA = "signed and sealed".getBytes(StandardCharsets.UTF_8);

    /**
     * Reads modulus and exponent with WSexAsymmAlgRSA1024's parser; the 2048-bit keys of type 3 go
     * through it as well.
     */
    private static PublicKey jdkKey(byte[] publicBlob) throws Exception {
        RSAKeyParameters k = WSexAsymmAlgRSA1024.getRSAKeyParameters(new ByteArrayInputStream(publicBlob));
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getExponent()));
    }

    /**
     * Strips the SubjectPublicKeyInfo wrapper, leaving the bare RSA key bytes that signer.verify
     * takes as its public key.
     */
    private static byte[] rsaKeyDer(PublicKey key) {
        return SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes();
    }

    @Test
    public void generatedRsaKeysEncryptAndDecryptWithPkcs1() throws Exception {
        // getKeyAlg names type 1 RSA-1024 and type 3 RSA-2048. Ciphertext from the JDK's PKCS#1
        // cipher also decrypts, so the engine reads standard PKCS#1 v1.5 input.
        for (int type : new int[]{1, 3}) {
            IWSexAsymmAlg alg = new WSexAlgBuilder().buildAsymm(type);
            Hashtable<String, byte[]> keys = alg.generateKeyPair();
            PublicKey pub = jdkKey(keys.get("PUBLICKEY"));
            byte[] cert = TestCerts.certFor(pub, "BJCA");
            assertEquals(type == 1 ? "RSA-1024" : "RSA-2048", alg.getKeyAlg(cert));

            assertArrayEquals(DATA, alg.decrypt(alg.encrypt(DATA, cert), keys.get("PRIVATEKEY")));
            Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            jdk.init(Cipher.ENCRYPT_MODE, pub);
            assertArrayEquals(DATA, alg.decrypt(jdk.doFinal(DATA), keys.get("PRIVATEKEY")));
        }
    }

    @Test
    public void rsaSignaturesMatchTheJdks() throws Exception {
        Hashtable<String, byte[]> keys = new WSexAlgBuilder().buildAsymm(1).generateKeyPair();
        KeyPair jdkPair = TestCerts.rsaKeyPair(1024);
        // Digest 1 pairs with SHA1withRSA and 2 with SHA256withRSA. The engine's signature must
        // verify in the JDK, and the JDK's must verify in the engine.
        for (int digest : new int[]{1, 2}) {
            String name = digest == 1 ? "SHA1withRSA" : "SHA256withRSA";
            IWSexSign signer = new WSexSignBuilder().buildSign(1, digest);

            Signature check = Signature.getInstance(name);
            check.initVerify(jdkKey(keys.get("PUBLICKEY")));
            check.update(DATA);
            assertTrue(name, check.verify(signer.sign(DATA, keys.get("PRIVATEKEY"), null, false)));

            Signature jdk = Signature.getInstance(name);
            jdk.initSign(jdkPair.getPrivate());
            jdk.update(DATA);
            byte[] sig = jdk.sign();
            byte[] pub = rsaKeyDer(jdkPair.getPublic());
            assertTrue(name, signer.verify(DATA, sig, pub, false));
            // One flipped bit in byte 5 of the 128-byte signature must make verification fail.
            sig[5] ^= 1;
            assertFalse(name, signer.verify(DATA, sig, pub, false));
        }
    }

    @Test
    public void tripleDesCbcMatchesTheJdk() throws Exception {
        // The 24 ASCII bytes make the three 8-byte DES keys. With arguments 1, 1 and this IV, the
        // engine gives the same bytes as the JDK's DESede/CBC/PKCS5Padding, and decrypt with the
        // same arguments reverses it.
        byte[] key = "0123456789abcdefFEDCBA98".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        IWSexSymAlg des = new WSexAlgBuilder().buildSymm(1);

        byte[] mine = des.encrypt(DATA, key, 1, 1, iv);

        Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
                new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(DATA), mine);
        assertArrayEquals(DATA, des.decrypt(mine, key, 1, 1, iv));
    }
}
