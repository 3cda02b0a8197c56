/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.signers;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;
import cn.org.bjca.wsecx.core.crypto.CryptoException;
import cn.org.bjca.wsecx.core.crypto.Digest;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * RSA PKCS#1 v1.5 signatures over DigestInfo(H(m)). The flag of generateSignature and
 * verifySignature says that the data given to update is already the digest.
 */
public class RSADigestSigner {
    private final Digest digest;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private CipherParameters key;

    public RSADigestSigner(Digest digest) {
        this.digest = digest;
    }

    /**
     * The forSigning flag is ignored in this stub, and any key is accepted for either use;
     * BouncyCastle's RSADigestSigner instead throws when asked to sign with a public key.
     */
    public void init(boolean forSigning, CipherParameters key) {
        this.key = key;
        data.reset();
    }

    public void update(byte[] in, int off, int len) {
        data.write(in, off, len);
    }

    public byte[] generateSignature(boolean hashed) throws CryptoException {
        try {
            byte[] info = digestInfo(hashed ? data.toByteArray() : digestOf(data.toByteArray()));
            return rsa(true).processBlock(info, 0, info.length);
        } catch (Exception e) {
            throw new CryptoException("RSA signing failed: " + e.getMessage(), e);
        }
    }

    public boolean verifySignature(byte[] signature, boolean hashed) {
        try {
            byte[] expected = digestInfo(hashed ? data.toByteArray() : digestOf(data.toByteArray()));
            return MessageDigest.isEqual(expected, rsa(false).processBlock(signature, 0, signature.length));
        } catch (Exception e) {
            return false;
        }
    }

    /** DER DigestInfo of the digest of data. */
    public byte[] derEncode(byte[] in) {
        try {
            return digestInfo(digestOf(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private PKCS1Encoding rsa(boolean forSigning) {
        PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
        rsa.init(forSigning, key);
        return rsa;
    }

    private byte[] digestOf(byte[] in) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.reset();
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        return out;
    }

    private byte[] digestInfo(byte[] hash) throws IOException {
        ASN1ObjectIdentifier oid = digest.getDigestSize() == 20 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256;
        return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
    }
}
