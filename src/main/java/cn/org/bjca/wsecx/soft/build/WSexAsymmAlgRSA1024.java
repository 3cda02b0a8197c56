/*
 * Implements RSA for the algorithm interface. It covers PKCS#1-padded encryption with the public
 * key taken from a DER X.509 certificate, and decryption with a private key held in a
 * length-prefixed binary layout. It also does key pair generation and certificate parsing. Each
 * key field is stored as a four-byte big-endian length followed by the BigInteger's
 * two's-complement bytes, and writer and reader must keep the same field order. initParam must run
 * before either key-generation method, since both read the key size from the stored parameters;
 * WSexAlgBuilder does this.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.core.crypto.encodings.RsaBlockCipher;
import cn.org.bjca.wsecx.core.crypto.AsymBlockCipher;
import cn.org.bjca.wsecx.core.crypto.engines.Pkcs1Padding;
import cn.org.bjca.wsecx.core.crypto.CipherKeyPair;
import cn.org.bjca.wsecx.core.crypto.generators.RsaKeyPairGenerator;
import cn.org.bjca.wsecx.core.crypto.CipherException;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyGenerationParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;
import cn.org.bjca.wsecx.core.keys.rsa.RsaPrivateKeyInfoEncoder;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.soft.bean.CertKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class WSexAsymmAlgRSA1024 implements IWSexAsymmAlg {

    /**
     * These names are recorded in the parameters unchanged, whatever the key size.
     */
    private static final String DISALG = "RSA";
    private static final String ALGSIGN = "SHA1WITHRSA";
    /**
     * Assigned only by initParam, and read by both key-generation methods.
     */
    private ParamAsymm parm;

    /**
     * 公钥
     */
    public static RSAKeyParameters getRSAKeyParameters(ByteArrayInputStream in) throws IOException {
        // Reads the layout written by the private byte[] overload: modulus length, modulus,
        // exponent length, exponent. BigInteger(byte[]) reads two's complement, so the leading
        // zero byte that toByteArray adds keeps the modulus positive. Closing bIn also closes the
        // caller's stream.
        DataInputStream bIn = new DataInputStream(in);
        int modulusLen = bIn.readInt();
        byte[] mbytes = new byte[modulusLen];
        bIn.read(mbytes);
        BigInteger modulus = new BigInteger(mbytes);

        int pubExpLen = bIn.readInt();
        byte[] pbytes = new byte[pubExpLen];
        bIn.read(pbytes);
        BigInteger pubExp = new BigInteger(pbytes);
        RSAKeyParameters rsaKey = new RSAKeyParameters(false, modulus, pubExp);
        bIn.close();
        return rsaKey;
    }

    /**
     * 公钥
     */
    private byte[] getRSAKeyParameters(RSAKeyParameters para) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dataOS = new DataOutputStream(bOut);
        try {
            byte[] modulus = para.getModulus().toByteArray();
            // A 1024-bit modulus has its top bit set, so toByteArray gives 129 bytes, a zero sign
            // byte plus 128, and 129 is written here.
            dataOS.writeInt(modulus.length);
            dataOS.write(modulus);
            byte[] exponent = para.getExponent().toByteArray();
            dataOS.writeInt(exponent.length);
            // With exponent 65537 this field is length 3 followed by the bytes 01 00 01.
            dataOS.write(exponent);
            byte[] ret = bOut.toByteArray();
            bOut.close();
            dataOS.close();
            return ret;
        } catch (IOException e) {
            try {
                bOut.close();
                dataOS.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 私钥
     */
    private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(ByteArrayInputStream in) throws IOException {
        // Fields must be read in the writer's order: modulus, public exponent, private exponent,
        // p, q, dp, dq, qinv, eight length-prefixed values.
        DataInputStream bIn = new DataInputStream(in);
        int modulusLen = bIn.readInt();
        byte[] mbytes = new byte[modulusLen];
        bIn.read(mbytes);
        BigInteger modulus = new BigInteger(mbytes);

        int pubExpLen = bIn.readInt();
        byte[] pbytes = new byte[pubExpLen];
        bIn.read(pbytes);
        BigInteger publicExp = new BigInteger(pbytes);

        int priExpLen = bIn.readInt();
        byte[] prbytes = new byte[priExpLen];
        bIn.read(prbytes);
        BigInteger privateExp = new BigInteger(prbytes);

        int pLen = bIn.readInt();
        byte[] pbb = new byte[pLen];
        bIn.read(pbb);
        BigInteger p = new BigInteger(pbb);

        int qLen = bIn.readInt();
        byte[] qbb = new byte[qLen];
        bIn.read(qbb);
        BigInteger q = new BigInteger(qbb);

        int dpLen = bIn.readInt();
        byte[] dpbb = new byte[dpLen];
        bIn.read(dpbb);
        BigInteger dp = new BigInteger(dpbb);

        int dqLen = bIn.readInt();
        byte[] dqbb = new byte[dqLen];
        bIn.read(dqbb);
        BigInteger dq = new BigInteger(dqbb);

        int crtCoefficient = bIn.readInt();
        byte[] qIbb = new byte[crtCoefficient];
        bIn.read(qIbb);
        BigInteger qinv = new BigInteger(qIbb);

        bIn.close();
        return new RSAPrivateCrtKeyParameters(modulus, publicExp, privateExp, p, q, dp, dq, qinv);
    }

    /**
     * 私钥
     */
    private byte[] getRSAPrivateCrtKeyParameters(RSAPrivateCrtKeyParameters para) {
        // This blob is what generateKeyPair stores under PRIVATEKEY and what decrypt parses.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dataOS = new DataOutputStream(bOut);
        try {
            byte[] modulus = para.getModulus().toByteArray();
            dataOS.writeInt(modulus.length);
            dataOS.write(modulus);
            byte[] pubExp = para.getPublicExponent().toByteArray();
            dataOS.writeInt(pubExp.length);
            dataOS.write(pubExp);
            byte[] priExp = para.getExponent().toByteArray();
            dataOS.writeInt(priExp.length);
            dataOS.write(priExp);
            byte[] p = para.getP().toByteArray();
            dataOS.writeInt(p.length);
            dataOS.write(p);
            byte[] q = para.getQ().toByteArray();
            dataOS.writeInt(q.length);
            dataOS.write(q);
            byte[] dp = para.getDP().toByteArray();
            dataOS.writeInt(dp.length);
            dataOS.write(dp);
            byte[] dq = para.getDQ().toByteArray();
            dataOS.writeInt(dq.length);
            dataOS.write(dq);
            byte[] qinv = para.getQInv().toByteArray();
            dataOS.writeInt(qinv.length);
            dataOS.write(qinv);
            byte[] ret = bOut.toByteArray();
            bOut.close();
            dataOS.close();
            return ret;
        } catch (IOException e) {
            try {
                bOut.close();
                dataOS.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public byte[] decrypt(byte[] data, byte[] privateKey) {
        // Expects the length-prefixed layout above. The PRIVATEKEY value from generateKeyPairJNI
        // is produced by a different encoder.
        ByteArrayInputStream bIn = new ByteArrayInputStream(privateKey);
        try {
            RSAPrivateCrtKeyParameters para = this.getRSAPrivateCrtKeyParameters(bIn);
            Pkcs1Padding pks1Padding = new Pkcs1Padding();
            AsymBlockCipher engine = new RsaBlockCipher(pks1Padding);
            engine.init(false, para);
            return engine.processBlock(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        } catch (CipherException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1025, e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] certBytes) {
        // certBytes is a DER certificate, and only its SubjectPublicKeyInfo modulus and exponent
        // are used.
        ByteArrayInputStream bIn = new ByteArrayInputStream(certBytes);
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        try {
            ASN1Sequence s = (ASN1Sequence) aIn.readObject();
            X509CertificateStructure x509 = new X509CertificateStructure(s);
            ASN1Sequence t = (ASN1Sequence) x509.getSubjectPublicKeyInfo().getPublicKey();
            RsaPublicKeyEncoder rsaPublicKeyEncoder = new RsaPublicKeyEncoder(t);
            RSAKeyParameters para = new RSAKeyParameters(false, rsaPublicKeyEncoder.getModulus(), rsaPublicKeyEncoder.getExponent());
            Pkcs1Padding pks1Padding = new Pkcs1Padding();
            AsymBlockCipher engine = new RsaBlockCipher(pks1Padding);
            engine.init(true, para);
            // The whole input is passed as one block; nothing here splits it into chunks.
            return engine.processBlock(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        } catch (CipherException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1028, e);
        }
    }

    @Override
    public Hashtable<String, byte[]> generateKeyPair() {
        Hashtable<String, byte[]> resultTab = new Hashtable<String, byte[]>();
        SecureRandom random = new SecureRandom();
        BigInteger pubExp = BigInteger.valueOf(0x10001);
        // Key size comes from parm, so initParam must already have run; the builder passes 1024 or
        // 2048. 0x10001 is 65537.
        RSAKeyGenerationParameters RsaParam = new RSAKeyGenerationParameters(pubExp, random, parm.getDisymLen(), 20);
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.init(RsaParam);
        CipherKeyPair keyPair = generator.generateKeyPair();
        RSAPrivateCrtKeyParameters priKey = (RSAPrivateCrtKeyParameters) keyPair.getPrivate();
        // Both values use this class's length-prefixed layout, so decrypt can read PRIVATEKEY
        // directly.
        byte[] pbytes = this.getRSAKeyParameters((RSAKeyParameters) keyPair.getPublic());
        byte[] sbytes = this.getRSAPrivateCrtKeyParameters(priKey);
        resultTab.put("PUBLICKEY", pbytes);
        resultTab.put("PRIVATEKEY", sbytes);
        return resultTab;
    }

    @Override
    public Hashtable<String, byte[]> generateKeyPairJNI() {
        Hashtable<String, byte[]> resultTab = new Hashtable<String, byte[]>();
        SecureRandom random = new SecureRandom();
        BigInteger pubExp = BigInteger.valueOf(0x10001);
        RSAKeyGenerationParameters RsaParam = new RSAKeyGenerationParameters(pubExp, random, parm.getDisymLen(), 20);
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.init(RsaParam);
        CipherKeyPair keyPair = generator.generateKeyPair();
        RSAPrivateCrtKeyParameters priKey = (RSAPrivateCrtKeyParameters) keyPair.getPrivate();
        byte[] pbytes = this.getRSAKeyParameters((RSAKeyParameters) keyPair.getPublic());
        RsaPrivateKeyInfoEncoder privateKeyInfoEncoder = new RsaPrivateKeyInfoEncoder(priKey);
        resultTab.put("PUBLICKEY", pbytes);
        resultTab.put("PRIVATEKEY", privateKeyInfoEncoder.getEncoded());
        return resultTab;
    }

    @Override
    public X509CertificateStructure getCert(byte[] certbyte) {
        // Any parse error or non-sequence input yields null rather than an exception.
        X509CertificateStructure x509 = null;
        ByteArrayInputStream bIn = new ByteArrayInputStream(certbyte);
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        try {
            ASN1Sequence s = (ASN1Sequence) aIn.readObject();
            x509 = new X509CertificateStructure(s);
            return x509;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including after the return inside try.
            try {
                aIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getKeyAlg(byte[] cert) {
        // Returns "RSA-" plus the modulus bit length, for example RSA-2048, or RSA-NULL when
        // parsing fails. WSexAlgBuilder compares against these exact strings.
        byte[] certInfoByCert = getPubKeyByCert(cert);
        if (certInfoByCert == null) {
            return "RSA-NULL";
        }
        ASN1InputStream oAsnInStream = new ASN1InputStream(certInfoByCert);
        ASN1Sequence derObj;
        try {
            derObj = (ASN1Sequence) oAsnInStream.readObject();
            Enumeration e = derObj.getObjects();
            // Only the first element, the modulus, is read; the exponent after it is ignored.
            DERInteger v = DERInteger.getInstance(e.nextElement());
            // getPositiveValue drops sign handling, so a 1024-bit modulus gives 1024 even though
            // its DER bytes carry a leading zero.
            BigInteger modulus = v.getPositiveValue();
            int length = modulus.bitLength();
            return "RSA-" + length;
        } catch (IOException e) {
            e.printStackTrace();
            return "RSA-NULL";
        }
    }

    /**
     * @return 返回公钥字节数组
     */
    @Override
    public byte[] getPubKeyByCert(byte[] cert) {
        // Any exception while parsing the certificate or its key is caught and yields null, which
        // getKeyAlg turns into RSA-NULL.
        X509CertificateStructure x509CertificateStructure = null;
        ByteArrayInputStream bIn = new ByteArrayInputStream(cert);
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        try {
            ASN1Sequence s = (ASN1Sequence) aIn.readObject();
            x509CertificateStructure = new X509CertificateStructure(s);
            RsaPublicKeyEncoder rsaPublicKeyEncoder = new RsaPublicKeyEncoder((ASN1Sequence) x509CertificateStructure.getSubjectPublicKeyInfo().getPublicKey());
            return rsaPublicKeyEncoder.getEncoded();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                aIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initParam(int algType, int disymLen) {
        // algType is not stored. This local shadows the field until the last line assigns it.
        ParamAsymm parm = new ParamAsymm();
        parm.setDisymAlg(DISALG);
        parm.setDisymLen(disymLen);
        parm.setDisymHashAlg(ALGSIGN);
        this.parm = parm;
    }

    /**
     * Loads the bytes as a PKCS12 keystore, with pwd decoded in the platform charset. Returns
     * whether the first key entry has a certificate, and false when no key entry exists. Load
     * errors, such as a wrong password, become error 1026.
     */
    public boolean isP12CertSupported(byte[] p12certbytes, byte[] pwd) {
        try {
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(new ByteArrayInputStream(p12certbytes), new String(pwd).toCharArray());
            Enumeration<String> e = p12.aliases();
            while (e.hasMoreElements()) {
                String alias = e.nextElement();
                boolean b = p12.isKeyEntry(alias);
                if (b) {
                    // only the first key entry decides the result
                    Certificate c = p12.getCertificate(alias);
                    return c != null;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1026, e);
        }
    }

    @Override
    public CertKey parseP12(String type, int trusttype, byte[] trustbyte, int p12type, byte[] p12pwd) {
        return null;
    }
}
