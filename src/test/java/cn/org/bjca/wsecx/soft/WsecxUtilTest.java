/*
 * Plays WsecxUtil, a singleton from getInstance, over the soft engine. enrol runs before each
 * test: it sets PINs through the util, makes a key pair and imports its certificate through a
 * SoftWirelessImpl bound to the same Context, and stores the container name under BJCAENVSN. What
 * that container writes is what the util reads afterwards, which is how getEnvsn, getCert and the
 * signing calls find "user1". Each test then covers one area: certificate details, the key-device
 * search, PIN handling, signatures, the electronic seal, and encryption. Results mostly come back
 * as Base64 strings, with "" or false on failure.
 */
package cn.org.bjca.wsecx.soft;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import cn.org.bjca.wsecx.TestCerts;
import com.zaldavan.orm.PagePlayer;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.soft.entity.CertEntity;
import cn.org.bjca.wsecx.soft.entity.ResultEntity;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WsecxUtil over the soft engine, played as its README example plays the caller. */
@RunWith(RobolectricTestRunner.class)
public class WsecxUtilTest {
    /**
     * Six digits; the five-character "12345" is refused with 1020 in pinLoginChangeAndLockout.
     */
    private static final String PIN = "111111";
    private static final String TEXT = "pay 100 to Li Si";
    private final Context context = RuntimeEnvironment.getApplication();
    private WsecxUtil util;
    /**
     * DER certificate imported for user1; the util hands it out Base64-encoded from getCert.
     */
    private byte[] cert;

    /** Enrols as the README example does: PINs, key pair, certificate, container serial. */
    @Before
    public void enrol() throws Exception {
        util = WsecxUtil.getInstance();
        assertEquals(1, util.init(context, WsecxUtil.SOFT));
        assertEquals(1, util.getWSecXDevicePinInterface().initDevice("admin", "label", PIN, 10));
        SoftWirelessImpl container = new SoftWirelessImpl();
        container.setEnv(context);
        // A separate container object logs in with the PIN set through the util's PIN interface,
        // so both reach the same stored state.
        assertEquals(0, container.login(PIN));
        assertEquals(1, container.generateKeyPair("user1", 2));
        cert = TestCerts.sm2CertFor(container.exportPubKey("user1", 2), "BJCA");
        // The import from an issuer named "Elsewhere CA" is refused with 1004, and the container
        // still takes the BJCA certificate right after.
        assertEquals(1004, container.importCertificate("user1", 2, TestCerts.sm2CertFor(container.exportPubKey("user1", 2), "Elsewhere CA")));
        assertEquals(1, container.importCertificate("user1", 2, cert));
        // getEnvsn reads this name back as the current container.
        assertEquals(1, util.getWSecXDataInterface().writeData("BJCAENVSN", "user1".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void setupAndCertificateDetails() throws Exception {
        // Init with BLE gives 1002 here. Init with SOFT again returns 1, so a failed init does not
        // keep the util from being set up again.
        assertEquals(1002, util.init(context, WsecxUtil.BLE));
        assertEquals(1, util.init(context, WsecxUtil.SOFT));
        util.initAlgorithm("SM2");
        assertEquals("user1", util.getEnvsn());
        assertEquals(Base64.encode(cert), util.getCert());
        assertTrue(util.getContainerList().contains("user1"));
        assertEquals("CN=user,O=test", util.getSubjectName());
        CertEntity entity = util.getCertInfo(util.getCert());
        assertEquals("SM2", entity.getAlg());
        assertEquals("CN=BJCA", entity.getIssuerName());
        assertEquals("UID-001", entity.getUniqueId());
        assertEquals("366", entity.getExpires());
        assertEquals(android.os.Build.SERIAL, util.getDeviceId());
    }

    @Test
    public void keyDeviceSearchFindsNoneAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-slot array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        final ResultEntity[] told = new ResultEntity[1];
        WsecxUtil.IBleListener listener = entity -> told[0] = entity;
        // Without location permission, the search reports -1 to the listener straight away.
        util.findDevices(activity, true, listener);
        assertEquals(-1, told[0].getResultCode());
        // Once the permission is granted, the search shows a list dialog. Choosing its first entry
        // still ends with -1 and an empty device ID.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        util.findDevices(activity, true, listener);
        PagePlayer.settle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(0);
        assertEquals(-1, told[0].getResultCode());
        assertEquals("", told[0].getDeviceID());
        assertEquals(-1, util.reConnectDevice("00:11:22:33:44:55"));
        // clearBinderInfo leaves "##", not an empty value, under key bjcaInfo in the bjcaInfo
        // preferences.
        util.clearBinderInfo();
        assertEquals("##", context.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE).getString("bjcaInfo", ""));
    }

    @Test
    public void pinLoginChangeAndLockout() {
        // A wrong PIN leaves the util logged out, and signData then returns "" instead of a
        // signature.
        assertFalse(util.login("000000"));
        assertFalse(util.isLogin());
        assertEquals("", util.signData(TEXT));
        assertTrue(util.login(PIN));
        assertTrue(util.isLogin());
        // A five-character new PIN throws WSecurityEngineException 1020 rather than returning a
        // code, while the six-digit one returns 0.
        try {
            util.modifyUserPin(PIN, "12345");
            throw new AssertionError("short PIN taken");
        } catch (cn.org.bjca.wsecx.interfaces.WSecurityEngineException e) {
            assertEquals(1020, e.getErrorCode());
        }
        assertEquals(0, util.modifyUserPin(PIN, "654321"));
        // After logout and a fresh init, only the changed PIN logs in.
        util.logout();
        assertEquals(1, util.init(context, WsecxUtil.SOFT));
        assertFalse(util.login(PIN));
        assertTrue(util.login("654321"));
        // loginKey gives the number of tries left where login gives only a boolean. Ten wrong PINs
        // lock, and then the right PIN also gets 1009.
        for (int left = 9; left >= 1; left--) {
            assertEquals(left, util.loginKey("000000"));
        }
        assertEquals(1009, util.loginKey("000000"));
        assertEquals(1009, util.loginKey("654321"));
        assertTrue(util.isLocked());
    }

    @Test
    public void signaturesVerifyAndFailOnOtherText() throws Exception {
        assertTrue(util.login(PIN));
        // The two-argument verify takes the plain text. The three-argument one takes the text
        // Base64-encoded, plus the Base64 certificate.
        String signature = util.signData(TEXT);
        assertTrue(util.verifySignedData(signature, TEXT));
        assertFalse(util.verifySignedData(signature, TEXT + "0"));
        assertTrue(util.verifySignedData(signature, Base64.encode(TEXT.getBytes(StandardCharsets.UTF_8)), util.getCert()));
        // signDataNoPin returns raw bytes; once Base64-encoded, they verify over the same text as
        // a signData result.
        byte[] raw = util.signDataNoPin(TEXT.getBytes(StandardCharsets.UTF_8));
        assertTrue(util.verifySignedData(Base64.encode(raw), TEXT));

        // signDataPkcs7 encapsulates the text, so getSignedContent gives it back and the signer
        // verifies against the enrolled certificate.
        CMSSignedData p7 = new CMSSignedData(Base64.decode(util.signDataPkcs7(TEXT)));
        assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), (byte[]) p7.getSignedContent().getContent());
        SignerInformation signer = p7.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                .build(new X509CertificateHolder(cert))));
        // The caller's SM3 digest goes to signSignedDataPkcs7 with flags false and true. The text
        // is supplied here as the signed content through CMSProcessableByteArray, so verification
        // hashes the text itself.
        byte[] digest = MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(TEXT.getBytes(StandardCharsets.UTF_8));
        CMSSignedData overDigest = new CMSSignedData(new CMSProcessableByteArray(TEXT.getBytes(StandardCharsets.UTF_8)),
                Base64.decode(util.getWSecXAppInterface().signSignedDataPkcs7(digest, false, true)));
        assertTrue("a signature over the caller's digest verifies against the text",
                overDigest.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(new BouncyCastleProvider()).build(new X509CertificateHolder(cert))));
    }

    @Test
    public void eSealIsStoredSignedAndVerified() {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertEquals(1, util.writeStamp(image));
        assertEquals(Base64.encode(image), util.readStamp());
        assertTrue(util.login(PIN));
        // A wrong seal password gives "" instead of a stamp.
        assertEquals("", util.signStamp(TEXT, "000000"));
        assertEquals("the engine reports the logout the wrong seal password made", util.isLogin(), !util.signData(TEXT).isEmpty());
        // Logs in again so the next stamp is signed whatever the wrong password did to the
        // session.
        assertTrue(util.login(PIN));
        String stamp = util.signStamp(TEXT, PIN);
        // The image can be read back from the signed stamp, or by container name, in both cases
        // Base64-encoded.
        assertEquals(Base64.encode(image), util.getImageSignStamp(stamp));
        assertEquals(Base64.encode(image), util.getImageEleStamp("user1"));
        assertTrue(util.verifyEleStamp(stamp, TEXT));
        assertFalse(util.verifyEleStamp(stamp, TEXT + "0"));
        // After deleteStamp, readStamp gives "".
        assertEquals(1, util.deleteStamp());
        assertEquals("", util.readStamp());
    }

    @Test
    public void encryptionHashAndRandom() throws Exception {
        assertTrue(util.login(PIN));
        byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
        // pubKeyEncrypt takes the Base64 certificate and the text. priKeyCertDecrypt returns the
        // recovered bytes as Base64.
        assertEquals(Base64.encode(data), util.priKeyCertDecrypt(util.pubKeyEncrypt(util.getCert(), TEXT)));
        // symmEncryptData returns Base64, while symmDecryptData takes raw bytes and returns
        // Base64.
        String sealed = util.symmEncryptData(data, "secret");
        assertEquals(Base64.encode(data), util.symmDecryptData(Base64.decode(sealed), "secret"));
        assertEquals(16, util.genRandom(16).length);
        // Type 2 with "0" gives the Base64 SHA-256 digest of the data.
        assertEquals(Base64.encode(MessageDigest.getInstance("SHA-256").digest(data)), util.hash(2, "0", data));

        // An envelope for an RSA certificate opens with the matching private key through
        // BouncyCastle's key-transport recipient.
        KeyPair recipient = TestCerts.rsaKeyPair(1024);
        CMSEnvelopedData envelope = new CMSEnvelopedData(Base64.decode(util.encodeP7EnvelopedData(TEXT,
                Base64.encode(TestCerts.certFor(recipient.getPublic(), "BJCA")))));
        RecipientInformation to = envelope.getRecipientInfos().getRecipients().iterator().next();
        assertArrayEquals(data, to.getContent(new JceKeyTransEnvelopedRecipient(recipient.getPrivate())
                .setProvider(new BouncyCastleProvider())));

        // To the SM2 certificate: its key opens the content key, and that key the data.
        EnvelopedData sm2Envelope = EnvelopedData.getInstance(ContentInfo.getInstance(
                Base64.decode(util.encodeP7EnvelopedData(TEXT, util.getCert()))).getContent());
        // The wrapped content key sits in the first RecipientInfo, a key-transport entry.
        // priKeyCertDecrypt unwraps it with the enrolled SM2 private key and returns it
        // Base64-encoded.
        byte[] wrapped = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(
                sm2Envelope.getRecipientInfos().getObjectAt(0)).getInfo()).getEncryptedKey().getOctets();
        byte[] key = Base64.decode(util.priKeyCertDecrypt(Base64.encode(wrapped)));
        EncryptedContentInfo content = sm2Envelope.getEncryptedContentInfo();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the octet string held as the content-encryption algorithm's parameters. The
        // content decrypts as AES in CBC mode with PKCS#5 padding.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(
                ASN1OctetString.getInstance(content.getContentEncryptionAlgorithm().getParameters()).getOctets()));
        assertArrayEquals(data, aes.doFinal(content.getEncryptedContent().getOctets()));
    }
}
