/*
 * Implements the application operations by converting between Base64 text and raw bytes and
 * handing key work to the BJCAWirelessInterface. Each call passes the container alias and hash
 * choice read from ContainerConfig at that moment. Certificates are parsed with BouncyCastle's
 * X509CertificateHolder, and the key algorithm in the certificate picks the SM2 or RSA branch.
 * PKCS#7 signing plugs the container's signing key into BouncyCastle's CMS generator through a
 * custom ContentSigner, and SM2 envelopes plug the container's public-key encryption into a
 * recipient info. signEleStamp writes the login and lock flags into the config, so anything else
 * holding that config sees the new state.
 */
package cn.org.bjca.wsecx.core.impl;

import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.outter.util.CryptoUtil;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The application calls over a container. Signatures are made by the container's key of the
 * container named in ContainerConfig; PKCS#7 and envelopes are CMS (SHA with RSA or SM3 with SM2;
 * AES content encryption, its key wrapped with RSA or SM2); an e-seal is the DER SEQUENCE of the seal image ("ESEAL"), the
 * signer's certificate and the signature of the sealed text.
 */
public class WSecXAppInterfaceImpl implements WSecXAppInterface {
    /**
     * Key-encryption algorithm id written into the SM2 recipient info of encodeP7EnvelopedData;
     * only that branch uses it.
     */
    private static final ASN1ObjectIdentifier SM2_ENCRYPTION = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    private final BJCAWirelessInterface wirelessInterface;
    /**
     * Not cached: the alias and algHash are read on every call, so changes made to this object
     * later apply to the next operation.
     */
    private final ContainerConfig config;

    public WSecXAppInterfaceImpl(BJCAWirelessInterface wirelessInterface, ContainerConfig config) {
        this.wirelessInterface = wirelessInterface;
        this.config = config;
    }

    /**
     * Decodes the Base64 certificate text and parses it; any decoding or parsing failure becomes
     * engine error 1017, with the cause kept.
     */
    private static X509CertificateHolder holder(String cert) {
        try {
            return new X509CertificateHolder(Base64.decode(cert));
        } catch (Exception e) {
            throw new WSecurityEngineException(1017, e);
        }
    }

    /**
     * Any key algorithm other than rsaEncryption counts as SM2, so every non-RSA certificate takes
     * the SM2 branch in getCertInfo, PKCS#7 signing and envelopes.
     */
    private static boolean isSm2(X509CertificateHolder cert) {
        return !PKCSObjectIdentifiers.rsaEncryption.equals(cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
    }

    @Override
    public String getCert(String containerName, int keyUse) {
        byte[] cert = wirelessInterface.exportCertificate(containerName, keyUse);
        // A null export is returned as an empty string, not null, so callers test for an empty
        // result.
        return cert == null ? "" : Base64.encode(cert);
    }

    @Override
    public Object getCertInfo(String cert, int id) {
        X509CertificateHolder holder = holder(cert);
        // A new formatter is made on each call. Setting GMT makes the output independent of the
        // device's zone: an instant at 08:00 local time in a UTC+8 zone prints with hour 00.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        switch (id) {
            case 1:
                return holder.getVersionNumber();
            case 2:
                // Uppercase hex with no leading zeros; for example, serial 255 gives "FF".
                return holder.getSerialNumber().toString(16).toUpperCase();
            case 3:
                return isSm2(holder) ? "SM2" : "RSA";
            case 8:
                return holder.getIssuer().toString();
            case 11:
                return time.format(holder.getNotBefore());
            case 12:
                return time.format(holder.getNotAfter());
            case 17:
                return holder.getSubject().toString();
            default:
                // Any id not listed, such as 4, throws 1003 instead of returning null.
                throw new WSecurityEngineException(1003, "no certificate detail " + id);
        }
    }

    @Override
    public byte[] getExtCertInfo(String cert, String oid) {
        // new ASN1ObjectIdentifier throws on text that is not a dotted OID, and that exception
        // reaches the caller unwrapped.
        Extension extension = holder(cert).getExtension(new ASN1ObjectIdentifier(oid));
        if (extension == null) {
            return null;
        }
        // A string-typed value (for example a UTF8String) comes back as its UTF-8 text; any other
        // value comes back as the raw octets of extnValue, meaning the inner value's DER with its
        // tag and length.
        ASN1Primitive value = extension.getParsedValue().toASN1Primitive();
        return value instanceof ASN1String ? ((ASN1String) value).getString().getBytes(StandardCharsets.UTF_8)
                : extension.getExtnValue().getOctets();
    }

    /**
     * Signs with the configured container and hash choice. The backend reports failure as null,
     * and this turns it into 1015, so callers never receive null.
     */
    private byte[] sign(byte[] data, int keyUse, boolean isHashed) {
        byte[] signature = wirelessInterface.signData(config.getContainerAlias(), keyUse, config.getAlgHash(), data, isHashed);
        if (signature == null) {
            throw new WSecurityEngineException(1015, "signing failed");
        }
        return signature;
    }

    @Override
    public String signData(byte[] data, int keyUse, boolean isHashed) {
        return Base64.encode(sign(data, keyUse, isHashed));
    }

    @Override
    public boolean verifySignedData(String cert, byte[] data, byte[] signature, boolean isHashed) {
        return wirelessInterface.verifySignedData(Base64.decode(cert), data, signature, config.getAlgHash(), isHashed);
    }

    @Override
    public String signSignedDataPkcs7(final byte[] data, boolean attached, boolean isHashed) {
        // Always the certificate of key use 2 in the configured container, matching the key use 2
        // that getSignature signs with below.
        final X509CertificateHolder cert = holder(getCert(config.getContainerAlias(), 2));
        // An SM2 certificate gives SM2 with SM3. For RSA, algHash 2 selects SHA-256 and any other
        // value SHA-1; for example, an RSA certificate with algHash 1 gives sha1WithRSAEncryption.
        final AlgorithmIdentifier algorithm = new AlgorithmIdentifier(isSm2(cert) ? GMObjectIdentifiers.sm2sign_with_sm3
                : config.getAlgHash() == 2 ? PKCSObjectIdentifiers.sha256WithRSAEncryption : PKCSObjectIdentifiers.sha1WithRSAEncryption);
        // Collects the bytes the CMS generator writes for signing, which are the DER signed
        // attributes; getSignature then signs them as unhashed data.
        final ByteArrayOutputStream signed = new ByteArrayOutputStream();
        ContentSigner signer = new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            @Override
            public OutputStream getOutputStream() {
                return signed;
            }

            @Override
            public byte[] getSignature() {
                // Passes isHashed false, so the container hashes the collected attribute bytes
                // itself; a null result surfaces as the 1015 thrown by sign().
                return sign(signed.toByteArray(), 2, false);
            }
        };
        // A hashed caller's data is already the content's digest: it is the message digest as given.
        DigestCalculatorProvider digests = !isHashed ? new BcDigestCalculatorProvider() : new DigestCalculatorProvider() {
            @Override
            public DigestCalculator get(final AlgorithmIdentifier digestAlgorithm) {
                return new DigestCalculator() {
                    @Override
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return digestAlgorithm;
                    }

                    @Override
                    public OutputStream getOutputStream() {
                        // Anything written here is thrown away; the content is never hashed on
                        // this path.
                        return new ByteArrayOutputStream();
                    }

                    @Override
                    public byte[] getDigest() {
                        // The caller's bytes become the message-digest attribute as they are, so
                        // they must already be the digest under the algorithm the signature
                        // algorithm implies.
                        return data;
                    }
                };
            }
        };
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            // The builder asks digests for the digest that matches signer's algorithm and adds the
            // signed attributes that signer then signs.
            generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(digests).build(signer, cert));
            // Embeds the signer's certificate in the output so a verifier needs nothing else.
            generator.addCertificate(cert);
            // With attached true, data is carried as encapsulated content; with false, the
            // signature is detached. With isHashed, the encapsulated content is the digest bytes,
            // because that is what data holds.
            return Base64.encode(generator.generate(new CMSProcessableByteArray(data), attached).getEncoded());
        } catch (WSecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new WSecurityEngineException(1015, e);
        }
    }

    @Override
    public String signEleStamp(String plain, String pin, int keyUse, String charset) {
        // The seal password is the user PIN, checked by a login: a wrong one logs the container
        // out and counts a failed try, so the config says what the container now is.
        int ret = wirelessInterface.login(pin);
        // The flag tracks this login whether it succeeded or not.
        config.setLogin(ret == 0);
        // Only 1009 sets locked, and nothing here clears it. Any nonzero result, 1009 included,
        // ends in 1007.
        if (ret == 1009) {
            config.setLocked(true);
        }
        if (ret != 0) {
            throw new WSecurityEngineException(1007, "wrong PIN for the seal");
        }
        // The seal image is read only after a successful login; if the file is missing, this fails
        // before anything is signed.
        byte[] image = wirelessInterface.readFile("ESEAL");
        if (image == null) {
            throw new WSecurityEngineException(1017, "no seal image");
        }
        try {
            // plain is encoded in the given charset. An unknown charset name throws
            // UnsupportedEncodingException, which is an IOException, so it too becomes 1017.
            byte[] signature = sign(plain.getBytes(charset), keyUse, false);
            // The element order is fixed: 0 is the image, 1 the certificate DER, 2 the signature.
            // stampPart's callers read by these indexes. The certificate is fetched for the same
            // keyUse that signed.
            return Base64.encode(new DERSequence(new ASN1Encodable[]{new DEROctetString(image),
                    new DEROctetString(Base64.decode(getCert(config.getContainerAlias(), keyUse))),
                    new DEROctetString(signature)}).getEncoded());
        } catch (java.io.IOException e) {
            throw new WSecurityEngineException(1017, e);
        }
    }

    private static byte[] stampPart(String stamp, int index) {
        // Throws a runtime exception from the ASN.1 parser, not an engine error, when the stamp is
        // not such a sequence, the index is out of range, or the element is not an octet string.
        return ASN1OctetString.getInstance(ASN1Sequence.getInstance(Base64.decode(stamp)).getObjectAt(index)).getOctets();
    }

    @Override
    public String getEleStamp(String containerName) {
        byte[] image = wirelessInterface.readFile("ESEAL");
        return image == null ? "" : Base64.encode(image);
    }

    @Override
    public String getSignEleStamp(String stamp) {
        // Index 0 is the seal image alone, Base64-encoded again.
        return Base64.encode(stampPart(stamp, 0));
    }

    @Override
    public boolean verifyEleStamp(String stamp, String plain, String charset) {
        try {
            // Verifies against the certificate inside the stamp with the current algHash; plain
            // must be encoded in the same charset used at signing so the bytes match.
            return wirelessInterface.verifySignedData(stampPart(stamp, 1), plain.getBytes(charset), stampPart(stamp, 2),
                    config.getAlgHash(), false);
        } catch (Exception e) {
            // Any parse or encoding failure is reported as a failed verification rather than
            // thrown.
            return false;
        }
    }

    @Override
    public String encodeP7EnvelopedData(byte[] data, final String cert) {
        // Parsed before the try, so a bad certificate fails with 1017 rather than 1028.
        final X509CertificateHolder holder = holder(cert);
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            // For SM2, the recipient is identified by issuer and serial, and the content key is
            // wrapped through the container's public-key encryption under the same certificate.
            if (isSm2(holder)) {
                generator.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(
                        new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(holder.toASN1Structure()),
                        new AsymmetricKeyWrapper(new AlgorithmIdentifier(SM2_ENCRYPTION)) {
                            @Override
                            public byte[] generateWrappedKey(GenericKey key) {
                                return wirelessInterface.pubKeyEncryption(Base64.decode(cert), (byte[]) key.getRepresentation());
                            }
                        }) {
                });
            } else {
                // The JCE recipient generator needs a java.security X509Certificate, so the
                // holder's DER is parsed again with the BouncyCastle certificate factory.
                X509Certificate x509 = (X509Certificate) new CertificateFactory().engineGenerateCertificate(
                        new ByteArrayInputStream(holder.getEncoded()));
                generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509));
            }
            // The content is encrypted with AES-128-CBC; the BouncyCastle builder generates the
            // content key, which the recipient generator added above then wraps.
            return Base64.encode(generator.generate(new CMSProcessableByteArray(data), new JceCMSContentEncryptorBuilder(
                    CMSAlgorithm.AES128_CBC).setProvider(new BouncyCastleProvider()).build()).getEncoded());
        } catch (Exception e) {
            throw new WSecurityEngineException(1028, e);
        }
    }

    @Override
    public byte[] pubKeyEncrypt(String cert, byte[] data) {
        return wirelessInterface.pubKeyEncryption(Base64.decode(cert), data);
    }

    @Override
    public byte[] priKeyDecrypt(byte[] data, int keyUse) {
        // Uses the configured container's key of the given use; no container name is passed in.
        return wirelessInterface.priKeyDecryption(config.getContainerAlias(), keyUse, data);
    }

    /** SM4 (CBC, the default IV) under the key the password's SM3 hash gives. */
    @Override
    public String symmEncryptData(byte[] data, byte[] key) {
        // Algorithm 2 and mode 1 go both to the backend and to the IV helper, so encryption and
        // decryption use the same default IV.
        return Base64.encode(wirelessInterface.symEncrypt(symmKey(key), data, 2, 1, CryptoUtil.getDefaultIV(2, 1)));
    }

    @Override
    public String symmDecryptData(byte[] data, byte[] key) {
        // The decrypted bytes are returned as Base64 text, the same as the encrypt side.
        return Base64.encode(wirelessInterface.symDecrypt(symmKey(key), data, 2, 1, CryptoUtil.getDefaultIV(2, 1)));
    }

    private static byte[] symmKey(byte[] password) {
        // The password bytes are read as UTF-8 text before the SM3 derivation, so the same bytes
        // give the same key in both directions.
        return CryptoUtil.generateSM3Key(new String(password, StandardCharsets.UTF_8).toCharArray());
    }

    @Override
    public byte[] genRandom(int length) {
        return wirelessInterface.genRandom(length);
    }

    @Override
    public String hash(int mode, String messageIndex, byte[]... messages) {
        // Mode 3 selects SM3, mode 2 SHA-256, and any other value SHA-1.
        org.bouncycastle.crypto.Digest digest = mode == 3 ? new org.bouncycastle.crypto.digests.SM3Digest()
                : mode == 2 ? new org.bouncycastle.crypto.digests.SHA256Digest() : new org.bouncycastle.crypto.digests.SHA1Digest();
        // Messages are fed in order with nothing between them, so ["ab"] and ["a", "b"] give the
        // same digest; a null element throws.
        for (byte[] message : messages) {
            digest.update(message, 0, message.length);
        }
        // The output is 20 bytes for SHA-1 and 32 for SHA-256 and SM3, before Base64.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Base64.encode(out);
    }

    @Override
    public boolean finalizeEnv() {
        return wirelessInterface.finalizeEnv();
    }
}
