/*
 * Checks the engine's own ASN.1 handling against data built with BouncyCastle. It reads the public
 * key out of a certificate, encodes an RSA public key and parses it back, and parses a
 * four-element sequence into an SM2Cipher and back. It also checks that a sequence of the wrong
 * size is refused.
 */
package cn.org.bjca.wsecx.core.asn1;

import cn.org.bjca.wsecx.TestCerts;
import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.soft.build.sign.WSexSignSHA256WITHRSA;
import cn.org.bjca.wsecx.soft.core.SM2Cipher;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The ASN.1 layer as the engine's own classes read and write with it. */
public class Asn1LayerTest {
    @Test
    public void certificateReadThroughX509CertificateStructureGivesItsPublicKey() throws Exception {
        KeyPair kp = TestCerts.rsaKeyPair(1024);
        byte[] cert = TestCerts.certFor(kp.getPublic(), "BJCA");

        byte[] key = new WSexSignSHA256WITHRSA().getPubKeyByCert(cert);

        // The expected key is the bit-string content of the key's SubjectPublicKeyInfo, the
        // RSAPublicKey DER.
        assertArrayEquals(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()).getPublicKeyData().getBytes(), key);
        // Three bytes that are no certificate must give null rather than throw.
        assertNull(new WSexSignSHA256WITHRSA().getPubKeyByCert(new byte[]{0x02, 0x01, 0x05}));
    }

    @Test
    public void rsaPublicKeyEncodesAndParsesBack() throws Exception {
        RSAPublicKey pub = (RSAPublicKey) TestCerts.rsaKeyPair(1024).getPublic();

        byte[] der = new RsaPublicKeyEncoder(pub.getModulus(), pub.getPublicExponent()).getEncoded();
        RsaPublicKeyEncoder back = new RsaPublicKeyEncoder((ASN1Sequence) SM2Engine.writeBytesToDERObj(der));

        // The encoder's DER must equal the RSAPublicKey that the key's own encoding carries.
        assertArrayEquals(SubjectPublicKeyInfo.getInstance(pub.getEncoded()).getPublicKeyData().getBytes(), der);
        assertEquals(pub.getModulus(), back.getModulus());
        assertEquals(pub.getPublicExponent(), back.getPublicExponent());
    }

    @Test
    public void sequenceWrittenAndReadBackAsSoftCoreDoes() throws Exception {
        byte[] hash = new byte[32];
        // The marked last byte lets the test see that the hash ends the raw form.
        hash[31] = 7;
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(BigInteger.valueOf(0x1234)));
        v.add(new DERInteger(new BigInteger("80000000000000000000000000000000", 16)));
        v.add(new DEROctetString(hash));
        v.add(new DEROctetString(new byte[]{1, 2, 3}));
        byte[] der = SM2Engine.writeDERObj2Bytes(new DERSequence(v));

        SM2Cipher cipher = new SM2Cipher((ASN1Sequence) SM2Engine.writeBytesToDERObj(der));

        // Re-encoding must reproduce the parsed bytes exactly.
        assertArrayEquals(der, cipher.getDEREncoded());
        assertEquals(BigInteger.valueOf(0x1234), cipher.getX());
        byte[] raw = cipher.toByteArray();
        assertEquals(4, raw[0]);
        assertEquals(7, raw[raw.length - 1]);
        // The expected length is the 04 byte, 33 bytes each for X and Y, the three-byte octet
        // string and the 32-byte hash.
        assertEquals(1 + 33 + 33 + 3 + 32, raw.length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void sequenceOfTheWrongSizeIsRefused() throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(BigInteger.ONE));
        // A one-element sequence must make the SM2Cipher constructor throw
        // IllegalArgumentException.
        new SM2Cipher((ASN1Sequence) SM2Engine.writeBytesToDERObj(SM2Engine.writeDERObj2Bytes(new DERSequence(v))));
    }
}
