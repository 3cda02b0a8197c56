/*
 * Builds RSA keys and X.509 certificates for tests. rsaKeyPair makes RSA keys. certFor wraps an
 * RSA public key, and sm2CertFor an SM2 point, as subject key info. cert then issues the
 * certificate, signing it with a fresh 1024-bit RSA key on every call, so the signature belongs to
 * no key a test holds.
 */
package cn.org.bjca.wsecx;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Date;

/** Certificates for the engine's tests, issued by a throw-away RSA CA. */
public final class TestCerts {
    private TestCerts() {
    }

    public static KeyPair rsaKeyPair(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    public static byte[] certFor(PublicKey key, String issuerCn) throws Exception {
        return cert(SubjectPublicKeyInfo.getInstance(key.getEncoded()), issuerCn);
    }

    /** A certificate for an SM2 public key given as 04 || X || Y. */
    public static byte[] sm2CertFor(byte[] point, String issuerCn) throws Exception {
        // Pairs id_ecPublicKey with the sm2p256v1 curve as its parameter; the point bytes become
        // the key bit string as given.
        return cert(new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                GMObjectIdentifiers.sm2p256v1), point), issuerCn);
    }

    private static byte[] cert(SubjectPublicKeyInfo key, String issuerCn) throws Exception {
        // The current time is both the serial number and the centre of validity, which runs from
        // one day before to 365 days after. The L suffix keeps 365 * 86400000 in long arithmetic.
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("CN=" + issuerCn), BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name("CN=user,O=test"), key);
        // Adds a non-critical extension holding the UTF-8 text UID-001.
        b.addExtension(new ASN1ObjectIdentifier("2.16.840.1.113732.2"), false, new DERUTF8String("UID-001"));
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(rsaKeyPair(1024).getPrivate())).getEncoded();
    }
}
