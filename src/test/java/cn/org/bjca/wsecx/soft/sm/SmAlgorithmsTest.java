/*
 * Exercises SM2, SM3 and SM4 through the engine's own classes: SM2Impl for hashing and card-style
 * signing, SM2Engine and SM2Signer for keys, signatures, encryption and PBOC-style checks, and the
 * builders for the algorithm interfaces. Results are compared with a fixed test vector or with
 * BouncyCastle's own SM2Signer on the sm2p256v1 curve. Two loops try many random keys or
 * ciphertexts so as to reach ones whose coordinates begin with a zero byte.
 */
package cn.org.bjca.wsecx.soft.sm;

import cn.org.bjca.wsecx.TestCerts;
import cn.org.bjca.wsecx.outter.util.Arrays;
import cn.org.bjca.wsecx.soft.build.IWSexAsymmAlg;
import cn.org.bjca.wsecx.soft.build.IWSexSymAlg;
import cn.org.bjca.wsecx.soft.build.WSexAlgBuilder;
import cn.org.bjca.wsecx.soft.build.sign.IWSexSign;
import cn.org.bjca.wsecx.soft.build.sign.WSexSignBuilder;
import cn.org.bjca.wsecx.soft.sm.sm2.DeviceKeyPair;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Impl;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SM2, SM3 and SM4 through the engine's own SM2Impl, SM2Engine and algorithm classes. */
@RunWith(RobolectricTestRunner.class)
public class SmAlgorithmsTest {
    private static final byte[] DATA = "sealed by the card".getBytes(StandardCharsets.UTF_8);
    /**
     * Sixteen ASCII bytes passed as the user ID to the hash and to both PBOC checks.
     */
    private static final byte[] USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    /**
     * DeviceKeyPair keeps the public key without a prefix. Adding 0x04 gives the uncompressed
     * point form that TestCerts and BouncyCastle's decodePoint take.
     */
    private static byte[] point(DeviceKeyPair kp) {
        return Arrays.byteArrayConcat(new byte[]{4}, kp.getPublicKey());
    }

    @Test
    public void sm3OfAbcIsTheStandardsValue() {
        // With no key or ID, only the data is hashed. The result starts with four zero bytes
        // before the 32-byte digest, which is why the PBOC test slices bytes 4 to 36.
        byte[] out = SM2Impl.getInstance().sm3Hash("abc".getBytes(StandardCharsets.US_ASCII), null, null);
        assertEquals("0000000066c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(out));
    }

    @Test
    public void sm2SignatureVerifiesAsTheStandardSaysAndFailsOnOtherData() throws Exception {
        DeviceKeyPair kp = new SM2Engine().genSm2Keypair();
        byte[] cert = TestCerts.sm2CertFor(point(kp), "BJCA");
        IWSexSign signer = new WSexSignBuilder().buildSign(2, 0);
        IWSexAsymmAlg sm2 = new WSexAlgBuilder().buildAsymm(2);

        byte[] sig = signer.sign(DATA, kp.getPrivateKey(), cert, false);

        assertTrue(signer.verify(DATA, sig, sm2.getPubKeyByCert(cert), false));
        assertFalse(signer.verify("sealed by someone".getBytes(StandardCharsets.UTF_8), sig, sm2.getPubKeyByCert(cert), false));
        // BouncyCastle's SM2Signer, given no ID, uses its default user ID and reads the signature
        // as a DER pair of integers, so its acceptance checks the engine's format and ID.
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        SM2Signer standard = new SM2Signer();
        standard.init(false, new ECPublicKeyParameters(curve.getCurve().decodePoint(point(kp)),
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())));
        standard.update(DATA, 0, DATA.length);
        assertTrue(standard.verifySignature(sig));
    }

    @Test
    public void sm2EncryptThenDecryptGivesTheDataBack() throws Exception {
        IWSexAsymmAlg sm2 = new WSexAlgBuilder().buildAsymm(2);
        java.util.Hashtable<String, byte[]> keys = sm2.generateKeyPair();
        byte[] cert = TestCerts.sm2CertFor(keys.get("PUBLICKEY"), "BJCA");

        byte[] sealed = sm2.encrypt(DATA, cert);

        assertArrayEquals(DATA, sm2.decrypt(sealed, keys.get("PRIVATEKEY")));
        // Decryption with another key's private key returns null instead of throwing.
        assertEquals(null, sm2.decrypt(sealed, new SM2Engine().genSm2Keypair().getPrivateKey()));
    }

    @Test
    public void everyGeneratedPublicKeyIsTheWhole65BytePoint() {
        IWSexAsymmAlg sm2 = new WSexAlgBuilder().buildAsymm(2);
        // About 2 keys in 256 have an X or Y coordinate with a zero top byte, so 1000 keys miss
        // that case only with odds near (254/256)^1000, about 0.0004.
        for (int i = 0; i < 1000; i++) {
            assertEquals(65, sm2.generateKeyPair().get("PUBLICKEY").length);
        }
    }

    @Test
    public void aCiphertextWhosePointHasALeadingZeroByteDecrypts() throws Exception {
        DeviceKeyPair kp = new SM2Engine().genSm2Keypair();
        cn.org.bjca.wsecx.soft.sm.sm2.SM2Signer sm2 = new cn.org.bjca.wsecx.soft.sm.sm2.SM2Signer();
        for (int i = 0; i < 5000; i++) {
            byte[] der = sm2.encryptDer(kp.getPublicKey(), DATA);
            org.bouncycastle.asn1.ASN1Sequence c = org.bouncycastle.asn1.ASN1Sequence.getInstance(der);
            // A bit length of at most 248 means the top byte of a 32-byte coordinate is zero. Each
            // ciphertext has about a 2 in 256 chance, so 5000 tries should give roughly 39 such
            // cases.
            if (org.bouncycastle.asn1.ASN1Integer.getInstance(c.getObjectAt(0)).getValue().bitLength() <= 248
                    || org.bouncycastle.asn1.ASN1Integer.getInstance(c.getObjectAt(1)).getValue().bitLength() <= 248) {
                assertArrayEquals(DATA, sm2.decryptDer(der, kp.getPrivateKey()));
                return;
            }
        }
        throw new AssertionError("no such ciphertext in 5000");
    }

    @Test
    public void sm4CbcMatchesTheStandardVectorAndRoundTrips() {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        IWSexSymAlg sm4 = new WSexAlgBuilder().buildSymm(2);

        // The key is encrypted under itself with a zero IV, so the first CBC block equals the
        // plain SM4 block and matches the standard vector. The 16-byte input gives 32 bytes, so
        // these arguments pad with a whole extra block.
        byte[] sealed = sm4.encrypt(key, key, 2, 0, new byte[16]);

        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(sealed).substring(0, 32));
        assertEquals(32, sealed.length);
        assertArrayEquals(key, sm4.decrypt(sealed, key, 2, 0, new byte[16]));
    }

    @Test
    public void pbocVerifyAcceptsTheMatchingKeyOnly() {
        SM2Impl device = SM2Impl.getInstance();
        DeviceKeyPair kp = new SM2Engine().genSm2Keypair();
        // Bytes 4 to 36 of the hash over data, key and ID are the value e. Bytes 4 to 68 of
        // sm2Sign's output are the 64-byte signature.
        byte[] e = java.util.Arrays.copyOfRange(device.sm3Hash(DATA, kp.getPublicKey(), USER_ID), 4, 36);
        byte[] rs = java.util.Arrays.copyOfRange(device.sm2Sign(257, e, kp.getPrivateKey()), 4, 68);
        SM2Engine engine = new SM2Engine();

        // The PBOC check hashes DATA again with the key and ID, while the card variant takes e
        // directly. Another key's public key must be refused.
        assertTrue(engine.vefiySM3WithSM2SignPBOC(DATA, kp.getPublicKey(), rs, USER_ID));
        assertTrue(engine.vefiySM3WithSM2CardSignPBOC(e, rs, kp.getPublicKey()));
        assertFalse(engine.vefiySM3WithSM2SignPBOC(DATA, new SM2Engine().genSm2Keypair().getPublicKey(), rs, USER_ID));
    }

    @Test
    public void certificateRequestIsSignedWithItsOwnKey() throws Exception {
        DeviceKeyPair kp = new SM2Engine().genSm2Keypair();

        // The engine returns the request Base64-encoded, and the subject comes back in the order
        // given.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
                Base64.decode(new SM2Engine().p10GeneratorString_SM2("CN=user,O=test,C=CN", kp)));

        assertEquals("CN=user,O=test,C=CN", csr.getSubject().toString());
        // The verifier is built from the key inside the request itself.
        ContentVerifierProvider verifier = new JcaContentVerifierProviderBuilder().setProvider(new BouncyCastleProvider())
                .build(csr.getSubjectPublicKeyInfo());
        assertTrue(csr.isSignatureValid(verifier));
    }
}
