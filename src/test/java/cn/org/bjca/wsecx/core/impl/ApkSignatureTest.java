package cn.org.bjca.wsecx.core.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.org.bjca.wsecx.TestCerts;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.soft.SoftWirelessImpl;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The APK signature checks of WSecXCounterSignerInterfaceImpl on jars signed in the test. */
@RunWith(RobolectricTestRunner.class)
public class ApkSignatureTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards. newFile refuses a name
     * that already exists, so the jar names must differ only within one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WSecXCounterSignerInterfaceImpl checks;
    /**
     * JUnit builds a new instance for each test method, so each test signs with freshly generated
     * 1024-bit RSA keys.
     */
    private final KeyPair signer = keys(), counterSigner = keys();
    private byte[] signerCert, counterCert;

    /**
     * Turns the checked exception into an unchecked one so the field initializers can call this
     * without a throws clause.
     */
    private static KeyPair keys() {
        try {
            return TestCerts.rsaKeyPair(1024);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The checker works over a soft container bound to the Robolectric application, and both
     * certificates are made with "BJCA" passed as the name.
     */
    @Before
    public void setUp() throws Exception {
        SoftWirelessImpl container = new SoftWirelessImpl();
        container.setEnv(RuntimeEnvironment.getApplication());
        ContainerConfig config = new ContainerConfig();
        config.setAsymmAlg("RSA", 2);
        checks = new WSecXCounterSignerInterfaceImpl(container, config);
        signerCert = TestCerts.certFor(signer.getPublic(), "BJCA");
        counterCert = TestCerts.certFor(counterSigner.getPublic(), "BJCA");
    }

    /**
     * With null, BouncyCastle's default signed attributes are used. Otherwise the given table is
     * kept, and the generator adds the usual content-type, message-digest and signing-time
     * attributes to it.
     */
    private static SignerInfoGenerator generator(KeyPair key, byte[] cert, AttributeTable signed) throws Exception {
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        if (signed != null) builder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signed));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), new X509CertificateHolder(cert));
    }

    private static CMSSignedData signed(SignerInfoGenerator gen, byte[]... certs) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addSignerInfoGenerator(gen);
        for (byte[] cert : certs) g.addCertificate(new X509CertificateHolder(cert));
        // The content is one manifest-style line signed detached (false), so the encoded block
        // carries the signature but not the content.
        return g.generate(new CMSProcessableByteArray("Signature-Version: 1.0\r\n".getBytes()), false);
    }

    /** CERT.RSA signed by the signer and counter-signed. */
    private byte[] counterSigned() throws Exception {
        // The base block has one signer, and its certificate set holds both certificates, the
        // counter-signer's included.
        CMSSignedData data = signed(generator(signer, signerCert, null), signerCert, counterCert);
        CMSSignedDataGenerator counter = new CMSSignedDataGenerator();
        counter.addSignerInfoGenerator(generator(counterSigner, counterCert, null));
        // The counter-signature is computed over the first signer's signature value.
        // addCounterSigners returns a new SignerInformation, which replaceSigners puts into a copy
        // of the signed data before encoding.
        SignerInformation first = data.getSignerInfos().getSigners().iterator().next();
        SignerInformation withCounter = SignerInformation.addCounterSigners(first, counter.generateCounterSigners(first));
        return CMSSignedData.replaceSigners(data, new SignerInformationStore(withCounter)).getEncoded();
    }

    /** ECOPYRIGHT.RSA with the copyright attribute in the signer's signed attributes. */
    private byte[] copyright() throws Exception {
        // One time value fills all three time fields. The attribute value is a SET holding one
        // SEQUENCE of eight fields, placed among the signed attributes so the signer's signature
        // covers it.
        Date now = new Date();
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(new ASN1Integer(1));
        fields.add(new DERUTF8String("SM3WITHSM2"));
        fields.add(new ASN1Integer(BigInteger.valueOf(1001)));
        fields.add(new DERUTF8String("Copyright Centre"));
        fields.add(new ASN1GeneralizedTime(now));
        fields.add(new ASN1GeneralizedTime(now));
        fields.add(new ASN1GeneralizedTime(now));
        fields.add(new DEROctetString(new byte[32]));
        AttributeTable attrs = new AttributeTable(new Attribute(new ASN1ObjectIdentifier("1.2.156.112562.7.2.1"),
                new DERSet(new DERSequence(fields))));
        return signed(generator(signer, signerCert, attrs), counterCert, signerCert).getEncoded();
    }

    /**
     * Writes a jar with a small classes.dex and the block under the given entry name.
     * try-with-resources closes the zip so its central directory is written before the file is
     * read. Only sourceDir is set on the PackageInfo.
     */
    private PackageInfo apk(String name, String entry, byte[] block) throws Exception {
        File jar = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(block);
        }
        PackageInfo pi = new PackageInfo();
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.sourceDir = jar.getPath();
        return pi;
    }

    /**
     * Works on a clone and flips the lowest bit of the middle byte of the first match. For a
     * 128-byte RSA-1024 signature found at offset i, byte i+64 changes. If the bytes are not in
     * the block, the test fails.
     */
    private static byte[] tampered(byte[] block, byte[] part) {
        byte[] copy = block.clone();
        for (int i = 0; i + part.length <= copy.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(copy, i, i + part.length), part)) {
                copy[i + part.length / 2] ^= 1;
                return copy;
            }
        }
        throw new AssertionError("signature not found");
    }

    @Test
    public void counterSignatureOfTheSignatureBlockVerifies() throws Exception {
        // The whole block verifies with its counter-signature. The same block with the
        // counter-signature bytes altered must fail, and a once-signed block reports no
        // counter-signature and does not verify.
        byte[] block = counterSigned();
        PackageInfo good = apk("good.apk", "META-INF/CERT.RSA", block);
        assertTrue(checks.hasCounterSignature(good));
        assertTrue(checks.verifySignature(good));

        // Reads the counter-signature value back from the encoded block so that tampered can
        // search for those exact bytes.
        SignerInformation counter = new CMSSignedData(block).getSignerInfos().getSigners().iterator().next()
                .getCounterSignatures().getSigners().iterator().next();
        assertFalse(checks.verifySignature(apk("bad.apk", "META-INF/CERT.RSA", tampered(block, counter.getSignature()))));

        PackageInfo plain = apk("plain.apk", "META-INF/CERT.RSA", signed(generator(signer, signerCert, null), signerCert).getEncoded());
        assertFalse(checks.hasCounterSignature(plain));
        assertFalse(checks.verifySignature(plain));
    }

    @Test
    public void copyrightSignatureIsFoundAndVerified() throws Exception {
        byte[] block = copyright();
        PackageInfo good = apk("good.apk", "META-INF/ECOPYRIGHT.RSA", block);
        CopyrightSignature found = checks.hasCopyrightSignature(good.applicationInfo.sourceDir);
        assertNotNull(found);
        assertTrue(checks.verifyCopyrightSignature(good));

        // Only the signer's own signature value is altered; the signed attributes keep their
        // bytes.
        byte[] signature = new CMSSignedData(block).getSignerInfos().getSigners().iterator().next().getSignature();
        assertFalse(checks.verifyCopyrightSignature(apk("bad.apk", "META-INF/ECOPYRIGHT.RSA", tampered(block, signature))));
        try {
            checks.hasCopyrightSignature(apk("none.apk", "META-INF/CERT.RSA", counterSigned()));
            fail();
        } catch (WSecurityEngineException e) {
            assertEquals(1202, e.getErrorCode());
        }
    }
}
