/*
 * Drives the two BJCAWirelessInterface containers, the Java SoftWirelessImpl and the native
 * JNISoftWirelessImpl, through their life cycle under Robolectric. Each test opens a container
 * with opened, which binds it to the application and initialises it with admin PIN "admin-pin",
 * user PIN "1234" and a limit of 10. The test then logs in before any key work. certified creates
 * a key pair inside the container, has TestCerts make a certificate for the exported public key
 * and imports it back. Signing, encryption and PIN checks therefore run against keys the container
 * holds itself.
 */
package cn.org.bjca.wsecx.soft;

import cn.org.bjca.wsecx.TestCerts;
import cn.org.bjca.wsecx.core.jni.JNISoftWirelessImpl;
import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The soft certificate container (SoftWirelessImpl) and its native-library variant. */
@RunWith(RobolectricTestRunner.class)
public class SoftContainerTest {
    private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

    /**
     * initDevice must return 1. With 10 given here, the tests see counts 9 down to 1 and then 1009
     * on the tenth wrong PIN in a row.
     */
    private static BJCAWirelessInterface opened(BJCAWirelessInterface container) {
        container.setEnv(RuntimeEnvironment.getApplication());
        assertEquals(1, container.initDevice(null, "admin-pin", "1234", 10));
        return container;
    }

    /** Key pair made in the container, certified by a test CA, imported; its certificate. */
    private static byte[] certified(BJCAWirelessInterface container, String name, int algType) throws Exception {
        assertEquals(1, container.generateKeyPair(name, algType));
        byte[] pub = container.exportPubKey(name, 2);
        byte[] cert = algType == 2 ? TestCerts.sm2CertFor(pub, "BJCA") : TestCerts.certFor(rsaKey(pub), "BJCA");
        assertEquals(1, container.importCertificate(name, 2, cert));
        return cert;
    }

    /**
     * The exported RSA key has no algorithm wrapper. Putting it in a SubjectPublicKeyInfo with the
     * rsaEncryption identifier and NULL parameters gives the X.509 encoding that the JDK
     * KeyFactory reads.
     */
    private static PublicKey rsaKey(byte[] rsaPublicKeyDer) throws Exception {
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE),
                rsaPublicKeyDer);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded()));
    }

    @Test
    public void containerKeepsKeysCertificatesAndData() throws Exception {
        BJCAWirelessInterface soft = opened(new SoftWirelessImpl());
        assertEquals(0, soft.login("1234"));
        // Types 1 and 2 each get their own container name, so both key pairs live side by side and
        // both names appear in getContainerList.
        for (int alg : new int[]{1, 2}) {
            byte[] cert = certified(soft, "user_" + alg, alg);
            assertArrayEquals(cert, soft.exportCertificate("user_" + alg, 2));
            byte[] sig = soft.signData("user_" + alg, 2, 1, DATA, false);
            assertTrue(soft.verifySignedData(cert, DATA, sig, 1, false));
            assertFalse(soft.verifySignedData(cert, "other".getBytes(), sig, 1, false));
        }
        // Only the SM2 key is tried for public-key encryption, and the round trip shows that
        // priKeyDecryption reverses pubKeyEncryption for the same certificate.
        byte[] sm2Cert = soft.exportCertificate("user_2", 2);
        assertArrayEquals(DATA, soft.priKeyDecryption("user_2", 2, soft.pubKeyEncryption(sm2Cert, DATA)));
        assertTrue(soft.getContainerList().containsAll(java.util.Arrays.asList("user_1", "user_2")));

        // Files are kept by name in the container. After deleteFile, readFile gives null rather
        // than an empty array.
        assertEquals(1, soft.writeFile("ESEAL", DATA));
        assertArrayEquals(DATA, soft.readFile("ESEAL"));
        assertTrue(soft.getFileList().contains("ESEAL"));
        assertEquals(1, soft.deleteFile("ESEAL"));
        assertNull(soft.readFile("ESEAL"));

        // After the change, the old PIN counts as a wrong attempt (9 left) and the new one logs
        // in. The key pair still signs, so the change keeps the stored keys usable.
        assertEquals(0, soft.modifyUserPin("1234", "5678"));
        soft.logout();
        assertEquals(9, soft.login("1234"));
        assertEquals(0, soft.login("5678"));
        assertTrue(soft.verifySignedData(sm2Cert, DATA, soft.signData("user_2", 2, 1, DATA, false), 1, false));
    }

    @Test
    public void tenWrongPinsLockTheContainerAndTheRightOneResetsTheCount() {
        BJCAWirelessInterface soft = opened(new SoftWirelessImpl());
        // Two wrong PINs leave 9 then 8 tries. The right PIN returns 0 and restores the full
        // count, which the loop shows by counting down from 9 again.
        assertEquals(9, soft.login("0000"));
        assertEquals(8, soft.login("0000"));
        assertEquals(0, soft.login("1234"));
        for (int left = 9; left >= 1; left--) {
            assertEquals(left, soft.login("0000"));
        }
        // Once locked, even the right PIN gets 1009. unLockDevice with the admin PIN opens the
        // container and sets 4321 as the new user PIN.
        assertEquals(1009, soft.login("0000"));
        assertEquals(1009, soft.login("1234"));
        assertEquals(1, soft.unLockDevice("admin-pin", "4321"));
        assertEquals(0, soft.login("4321"));
        assertEquals("the admin PIN outlives the unlock", 0, soft.modifyAdminPin("admin-pin", "admin-2"));

        assertEquals(1, soft.initDevice(null, null, "1234", 10));
        assertEquals("no admin PIN given, none opens the unlock", 1007, soft.unLockDevice("bjcaAdmin", "4321"));
    }

    @Test
    public void certificateFromAnIssuerNotListedOrForNoKeyPairIsRefused() throws Exception {
        BJCAWirelessInterface soft = opened(new SoftWirelessImpl());
        assertEquals(0, soft.login("1234"));
        assertEquals(1, soft.generateKeyPair("keys", 2));
        // Both certificates carry the same public key, so only the issuer name, and then the
        // container name, differ between the two refusals.
        assertEquals(1004, soft.importCertificate("keys", 2, TestCerts.sm2CertFor(soft.exportPubKey("keys", 2), "Some Other CA")));
        assertEquals(1005, soft.importCertificate("nokeys", 2, TestCerts.sm2CertFor(soft.exportPubKey("keys", 2), "BJCA")));
    }

    @Test
    public void nativeLibraryContainerLogsInAndSigns() throws Exception {
        // The native-library container gives the same codes as the soft one: 9 after a wrong PIN,
        // 0 on the right one, 1 on unlock.
        BJCAWirelessInterface jni = opened(new JNISoftWirelessImpl());
        assertEquals(9, jni.login("0000"));
        assertEquals(0, jni.login("1234"));
        byte[] cert = certified(jni, "keys", 2);
        assertTrue(jni.verifySignedData(cert, DATA, jni.signData("keys", 2, 1, DATA, false), 1, false));
        assertEquals(1, jni.unLockDevice("admin-pin", "4321"));
        assertEquals("the admin PIN outlives the unlock", 0, jni.modifyAdminPin("admin-pin", "admin-2"));
    }

    @Test
    public void nativeLibraryContainerDecryptsWhatRsaEncryptedForIt() throws Exception {
        BJCAWirelessInterface jni = opened(new JNISoftWirelessImpl());
        assertEquals(0, jni.login("1234"));
        // Types 1 and 3 both go down the RSA path of certified. Each must decrypt PKCS#1 v1.5
        // ciphertext that BouncyCastle made from the certificate's public key.
        for (int alg : new int[]{1, 3}) {
            byte[] cert = certified(jni, "rsa" + alg, alg);
            javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding",
                    new org.bouncycastle.jce.provider.BouncyCastleProvider());
            PublicKey key = java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(cert)).getPublicKey();
            bc.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            assertArrayEquals(DATA, jni.priKeyDecryption("rsa" + alg, 2, bc.doFinal(DATA)));

            // A digest made by the caller is signed as it is, so the signature verifies over DATA.
            byte[] signed = jni.signData("rsa" + alg, 2, 1, java.security.MessageDigest.getInstance("SHA-1").digest(DATA), true);
            java.security.Signature sha1 = java.security.Signature.getInstance("SHA1withRSA");
            sha1.initVerify(key);
            sha1.update(DATA);
            assertTrue(sha1.verify(signed));
        }
    }
}
