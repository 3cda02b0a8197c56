/*
 * Implements RSA key generation, encryption and decryption, and certificate inspection on top of
 * the core crypto and ASN.1 classes. Generated keys are written in a length-prefixed layout: each
 * big integer is a 4-byte big-endian length followed by its two's-complement bytes. Public keys
 * hold the modulus then the exponent, and private keys hold the eight CRT fields. decrypt reads
 * that private layout back, while encrypt, getPubKeyByCert and getKeyAlg take the public key from
 * a DER X.509 certificate instead. initParam must run before either key generator, because both
 * read the key length from the parm field that it sets.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.core.crypto.engines.RsaEngine;
import cn.org.bjca.wsecx.core.crypto.AsymmetricBlockCipher;
import cn.org.bjca.wsecx.core.crypto.encodings.EncodingScheme;
import cn.org.bjca.wsecx.core.crypto.AsymmetricCipherKeyPair;
import cn.org.bjca.wsecx.core.crypto.generators.RsaKeyPairGenerator;
import cn.org.bjca.wsecx.core.crypto.CryptoException;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyGenerationParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;
import cn.org.bjca.wsecx.core.keys.rsa.RsaPrivateKeyStructure;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.soft.bean.CertKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p/>
 * Title: WSexAsymmAlgRSA2048
 * </p>
 * <p/>
 * Description: RSA 非对称算法
 * </p>
 * 
 */
public class WSexAsymmAlgRSA2048 implements IWSexAsymmAlg {
	/**
	 * Signature algorithm name stored in the ParamAsymm that initParam builds; nothing else in
	 * this class reads it.
	 */
	private static final String ALGSIGN = "SHA256WITHRSA";
	private static final String DISALG = "RSA";
	/**
	 * Set only by initParam and null until then, so calling generateKeyPair or generateKeyPairJNI
	 * first ends in a NullPointerException when they read the key length.
	 */
	private ParamAsymm parm;

        /**
         * Reads a public key in the layout written by the private getRSAKeyParameters: an int
         * length and the modulus bytes, then an int length and the exponent bytes. The false flag
         * marks the result as a public key. A stream that ends before a length prefix makes
         * readInt throw EOFException, which reaches the caller as an IOException.
         */
        public static RSAKeyParameters getRSAKeyParameters(
                        ByteArrayInputStream inputBais) throws IOException {
                DataInputStream dis = new DataInputStream(inputBais);
                int modulusSize = dis.readInt();
                byte[] modulusBytes = new byte[modulusSize];
                dis.read(modulusBytes);
                // new BigInteger(byte[]) reads signed two's-complement bytes, so the leading zero
                // byte that toByteArray adds when the top bit is set keeps the modulus positive.
                BigInteger modulus = new BigInteger(modulusBytes);
                int exponentSize = dis.readInt();
                byte[] exponentBytes = new byte[exponentSize];
                dis.read(exponentBytes);
                BigInteger publickey = new BigInteger(exponentBytes);

                RSAKeyParameters rsaParam = new RSAKeyParameters(false, modulus,
                                publickey);
                dis.close();
                return rsaParam;
        }

        /**
         * Writes the modulus then the exponent, each as a 4-byte length and its toByteArray bytes;
         * for exponent 65537 the entry is 00 00 00 03 followed by 01 00 01, 7 bytes in all.
         * Returns null, after printing the stack trace, if a write fails.
         */
        private byte[] getRSAKeyParameters(RSAKeyParameters rsaKeyParams) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                        // A 2048-bit modulus has its top bit set, so toByteArray yields 257 bytes:
                        // a zero sign byte plus 256 magnitude bytes.
                        byte[] modulusBytes = rsaKeyParams.getModulus().toByteArray();
                        dos.writeInt(modulusBytes.length);
                        dos.write(modulusBytes);
                        byte[] exponentBytes = rsaKeyParams.getExponent().toByteArray();
                        dos.writeInt(exponentBytes.length);
                        dos.write(exponentBytes);
                        // DataOutputStream writes straight through to baos with no buffering of
                        // its own, so baos already holds every byte when it is copied here.
                        byte[] rsaKeyParamsBytes = baos.toByteArray();
                        baos.close();
                        dos.close();
                        return rsaKeyParamsBytes;
                } catch (IOException e) {
                        try {
                                baos.close();
                                dos.close();
                        } catch (IOException e1) {
                                e1.printStackTrace();
                        }
                        e.printStackTrace();
                        return null;
                }
        }

        /**
         * 解析私钥对象
         *
         * @param inputBais
         * @return
         * @throws IOException
         */
        private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(
                        ByteArrayInputStream inputBais) throws IOException {
                // build rsa key parameters
                DataInputStream dis = new DataInputStream(inputBais);
                // Reads the eight CRT fields in the fixed order n, e, d, p, q, dP, dQ, qInv, each
                // as an int length and then that many bytes. This is exactly the order the byte[]
                // overload writes; if either side is reordered, the result is a key with the wrong
                // values rather than an error.
                int modulusSize = dis.readInt();
                byte[] modulusBytes = new byte[modulusSize];
                dis.read(modulusBytes);
                BigInteger modulus = new BigInteger(modulusBytes);

                int publicExponentSize = dis.readInt();
                byte[] publicExponentBytes = new byte[publicExponentSize];
                dis.read(publicExponentBytes);
                BigInteger publickeyE = new BigInteger(publicExponentBytes);

                int exponentSize = dis.readInt();
                byte[] exponentBytes = new byte[exponentSize];
                dis.read(exponentBytes);
                BigInteger privatekeyD = new BigInteger(exponentBytes);

                int pSize = dis.readInt();
                byte[] pBytes = new byte[pSize];
                dis.read(pBytes);
                BigInteger privatekeyP = new BigInteger(pBytes);

                int qSize = dis.readInt();
                byte[] qBytes = new byte[qSize];
                dis.read(qBytes);
                BigInteger privatekeyQ = new BigInteger(qBytes);

                int dpSize = dis.readInt();
                byte[] dpBytes = new byte[dpSize];
                dis.read(dpBytes);
                BigInteger privatekeyDP = new BigInteger(dpBytes);

                int dqSize = dis.readInt();
                byte[] dqBytes = new byte[dqSize];
                dis.read(dqBytes);
                BigInteger privatekeyDQ = new BigInteger(dqBytes);

                int qinvSize = dis.readInt();
                byte[] qinvBytes = new byte[qinvSize];
                dis.read(qinvBytes);
                BigInteger privatekeyQinv = new BigInteger(qinvBytes);
                // The stream is closed before the key object is built; an IOException from any
                // earlier read skips this close and reaches decrypt, which turns it into code
                // 1017.
                dis.close();
                RSAPrivateCrtKeyParameters rsaParam = new RSAPrivateCrtKeyParameters(
                                modulus, publickeyE, privatekeyD, privatekeyP, privatekeyQ,
                                privatekeyDP, privatekeyDQ, privatekeyQinv);
                return rsaParam;
        }

        /*
         * 生成私钥---字节流
         */
        private byte[] getRSAPrivateCrtKeyParameters(
                        RSAPrivateCrtKeyParameters rsaPrivateKeyParams) {
                // Serializes a CRT private key as eight length-prefixed fields, in the order read
                // back by getRSAPrivateCrtKeyParameters(ByteArrayInputStream). For a 2048-bit key
                // the modulus entry alone takes 4 + 257 = 261 bytes. Returns null, after printing
                // the stack trace, if a write fails.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                        byte[] modulusBytes = rsaPrivateKeyParams.getModulus()
                                        .toByteArray();
                        dos.writeInt(modulusBytes.length);
                        dos.write(modulusBytes);

                        byte[] publicExponentBytes = rsaPrivateKeyParams.getPublicExponent()
                                        .toByteArray();
                        dos.writeInt(publicExponentBytes.length);
                        dos.write(publicExponentBytes);

                        byte[] exponentBytes = rsaPrivateKeyParams.getExponent()
                                        .toByteArray();
                        dos.writeInt(exponentBytes.length);
                        dos.write(exponentBytes);

                        byte[] PBytes = rsaPrivateKeyParams.getP().toByteArray();
                        dos.writeInt(PBytes.length);
                        dos.write(PBytes);

                        byte[] QBytes = rsaPrivateKeyParams.getQ().toByteArray();
                        dos.writeInt(QBytes.length);
                        dos.write(QBytes);

                        byte[] DPBytes = rsaPrivateKeyParams.getDP().toByteArray();
                        dos.writeInt(DPBytes.length);
                        dos.write(DPBytes);

                        byte[] DQBytes = rsaPrivateKeyParams.getDQ().toByteArray();
                        dos.writeInt(DQBytes.length);
                        dos.write(DQBytes);

                        byte[] QinvBytes = rsaPrivateKeyParams.getQInv().toByteArray();
                        dos.writeInt(QinvBytes.length);
                        dos.write(QinvBytes);
                        byte[] rsaKeyParamsBytes = baos.toByteArray();
                        baos.close();
                        dos.close();
                        return rsaKeyParamsBytes;
                } catch (IOException e) {
                        try {
                                baos.close();
                                dos.close();
                        } catch (IOException e1) {
                                e1.printStackTrace();
                        }
                        e.printStackTrace();
                        return null;
                }
        }

        /**
         * Rebuilds the private key from the length-prefixed layout rather than from a DER
         * structure. The whole ciphertext then goes through a single processBlock call of an
         * RsaEngine wrapped with EncodingScheme, initialised with false for decryption. Key
         * parsing errors become WSecurityEngineException code 1017 and cipher errors code 1025.
         */
        @Override
        public byte[] decrypt(byte[] enData, byte[] prikey) {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                                prikey);
                try {
                        RSAPrivateCrtKeyParameters rsaPrivateKey = getRSAPrivateCrtKeyParameters(bais);
                        EncodingScheme encodingScheme = new EncodingScheme();
                        AsymmetricBlockCipher decryptCipher = new RsaEngine(encodingScheme);
                        decryptCipher.init(false, rsaPrivateKey);
                        byte[] afterDecryptData = decryptCipher.processBlock(enData, 0,
                                        enData.length);
                        return afterDecryptData;
                } catch (IOException e) {
                        e.printStackTrace();
                        throw new WSecurityEngineException(1017, e);
                } catch (CryptoException ce) {
                        ce.printStackTrace();
                        throw new WSecurityEngineException(1025, ce);
                }
        }

        /**
         * Takes the recipient's public key from a DER X.509 certificate: the first ASN.1 object
         * must be the certificate sequence, and the subject public key is read as a sequence
         * giving modulus and exponent. All of originData goes to one processBlock call, so nothing
         * here splits the data into blocks. Parse failures give code 1017 and cipher failures code
         * 1028.
         */
        @Override
        public byte[] encrypt(byte[] originData, byte[] cert) {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                                cert);
                ASN1InputStream asn1InputStream = new ASN1InputStream(bais);
                try {
                        ASN1Sequence certASN1 = (ASN1Sequence) asn1InputStream.readObject();
                        X509CertificateStructure certStruct = new X509CertificateStructure(
                                        certASN1);
                        RsaPublicKeyEncoder rsakey = new RsaPublicKeyEncoder(
                                        (ASN1Sequence) certStruct.getSubjectPublicKeyInfo()
                                                        .getPublicKey());
                        RSAKeyParameters rsaKeyPara = new RSAKeyParameters(false,
                                        rsakey.getModulus(), rsakey.getExponent());
                        EncodingScheme encodingScheme = new EncodingScheme();
                        AsymmetricBlockCipher encryptCipher = new RsaEngine(encodingScheme);
                        encryptCipher.init(true, rsaKeyPara);
                        byte[] afterEncryptData = encryptCipher.processBlock(originData, 0,
                                        originData.length);
                        return afterEncryptData;
                } catch (IOException e) {
                        e.printStackTrace();
                        throw new WSecurityEngineException(1017, e);
                } catch (CryptoException ce) {
                        ce.printStackTrace();
                        throw new WSecurityEngineException(1028, ce);
                }
        }

        /**
         * Generates an RSA pair with public exponent 65537 and the modulus size stored by
         * initParam. Both halves are returned in the length-prefixed layout under PUBLICKEY and
         * PRIVATEKEY, and the PRIVATEKEY bytes are the form decrypt reads.
         */
        @Override
        public Hashtable<String, byte[]> generateKeyPair() {
                Hashtable<String, byte[]> ht = new Hashtable<String, byte[]>();
                SecureRandom secureRandom = new SecureRandom();
                BigInteger publicExponent = BigInteger.valueOf(65537);
                RSAKeyGenerationParameters para = new RSAKeyGenerationParameters(
                                publicExponent, secureRandom, this.parm.getDisymLen(), 20);
                RsaKeyPairGenerator rsaKeyPairGenerator = new RsaKeyPairGenerator();
                rsaKeyPairGenerator.init(para);

                AsymmetricCipherKeyPair asymmetricCipherKeyPair = rsaKeyPairGenerator
                                .generateKeyPair();
                RSAPrivateCrtKeyParameters rsaPrivateCrtKeyParameters = (RSAPrivateCrtKeyParameters) asymmetricCipherKeyPair
                                .getPrivate();
                RSAKeyParameters rsaKeyParameters = (RSAKeyParameters) asymmetricCipherKeyPair
                                .getPublic();

                byte[] publicKeyData = getRSAKeyParameters(rsaKeyParameters);
                byte[] privateKeyData = getRSAPrivateCrtKeyParameters(rsaPrivateCrtKeyParameters);

                ht.put("PUBLICKEY", publicKeyData);
                ht.put("PRIVATEKEY", privateKeyData);
                return ht;
        }

        /**
         * Generates keys the same way as generateKeyPair and writes the public key in the same
         * length-prefixed layout. PRIVATEKEY, however, holds RsaPrivateKeyStructure's encoding of
         * the CRT key instead of the eight-field layout.
         */
        @Override
        public Hashtable<String, byte[]> generateKeyPairJNI() {
                Hashtable<String, byte[]> ht = new Hashtable<String, byte[]>();
                SecureRandom secureRandom = new SecureRandom();
                BigInteger publicExponent = BigInteger.valueOf(65537);
                RSAKeyGenerationParameters para = new RSAKeyGenerationParameters(
                                publicExponent, secureRandom, this.parm.getDisymLen(), 20);
                RsaKeyPairGenerator rsaKeyPairGenerator = new RsaKeyPairGenerator();
                rsaKeyPairGenerator.init(para);

                AsymmetricCipherKeyPair asymmetricCipherKeyPair = rsaKeyPairGenerator
                                .generateKeyPair();
                RSAPrivateCrtKeyParameters rsaPrivateCrtKeyParameters = (RSAPrivateCrtKeyParameters) asymmetricCipherKeyPair
                                .getPrivate();
                RSAKeyParameters rsaKeyParameters = (RSAKeyParameters) asymmetricCipherKeyPair
                                .getPublic();

                byte[] publicKeyData = getRSAKeyParameters(rsaKeyParameters);
                byte[] privateKeyData = getRSAPrivateCrtKeyParameters(rsaPrivateCrtKeyParameters);

                RsaPrivateKeyStructure privateKeyStructure = new RsaPrivateKeyStructure(
                                rsaPrivateCrtKeyParameters);
                ht.put("PUBLICKEY", publicKeyData);
                ht.put("PRIVATEKEY", privateKeyStructure.getEncoded());
                return ht;
        }

        /**
         * Parses DER certificate bytes into an X509CertificateStructure. Any exception, including
         * a top-level object that is not a sequence, yields null, and the stream is closed on
         * every path.
         */
        @Override
        public X509CertificateStructure getCert(byte[] cert) {
                ByteArrayInputStream bais = new ByteArrayInputStream(cert);
                ASN1InputStream asn1InputStream = new ASN1InputStream(bais);
                try {
                        ASN1Sequence cerASN1 = (ASN1Sequence) asn1InputStream.readObject();
                        X509CertificateStructure certStruct = new X509CertificateStructure(
                                        cerASN1);
                        return certStruct;
                } catch (Exception e) {
                        return null;
                } finally {
                        try {
                                asn1InputStream.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Reports the key size from the certificate's public key. The encoding from
         * getPubKeyByCert is reread as a sequence, and the bit length of its first integer gives
         * the suffix: a modulus with bitLength 2048 gives RSA-2048, one with 1024 gives RSA-1024.
         * RSA-NULL is returned when the certificate yields no key or the reparse throws
         * IOException; other exceptions propagate.
         */
        @Override
        public String getKeyAlg(byte[] cert) {
                byte[] rsaKeyParaBytes = getPubKeyByCert(cert);
                if (rsaKeyParaBytes == null) {
                        return "RSA-NULL";
                }
                int lenth = 2048;
                ASN1InputStream asn1InputStream = new ASN1InputStream(rsaKeyParaBytes);
                try {
                        ASN1Sequence rspkeyASN1 = (ASN1Sequence) asn1InputStream.readObject();
                        DERInteger derInteger = DERInteger.getInstance(rspkeyASN1.getObjects()
                                        .nextElement());
                        BigInteger bigInteger = derInteger.getPositiveValue();
                        lenth = bigInteger.bitLength();
                } catch (IOException e) {
                        e.printStackTrace();
                        return "RSA-NULL";
                }

                return "RSA-" + lenth;
        }

        /**
         * Returns RsaPublicKeyEncoder's encoding of the subject public key, or null on any parse
         * failure; getKeyAlg reads the first element of this encoding as the modulus.
         */
        @Override
        public byte[] getPubKeyByCert(byte[] cert) {
                ByteArrayInputStream bais = new ByteArrayInputStream(cert);
                ASN1InputStream asn1InputStream = new ASN1InputStream(bais);
                try {
                        ASN1Sequence cerASN1 = (ASN1Sequence) asn1InputStream.readObject();
                        X509CertificateStructure certStruct = new X509CertificateStructure(
                                        cerASN1);
                        RsaPublicKeyEncoder keyEncoder = new RsaPublicKeyEncoder(
                                        (ASN1Sequence) certStruct.getSubjectPublicKeyInfo()
                                                        .getPublicKey());
                        byte[] encoder = keyEncoder.getEncoded();

                        return encoder;
                } catch (Exception e) {
                        return null;
                } finally {
                        try {
                                asn1InputStream.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Builds a fresh ParamAsymm holding RSA, the given keyLength and SHA256WITHRSA, replacing
         * any earlier one. The key generators later pass keyLength straight to
         * RSAKeyGenerationParameters, so 2048 gives a 2048-bit modulus.
         */
        @Override
        public void initParam(int algType, int keyLength) {
                ParamAsymm param = new ParamAsymm();
                param.setDisymAlg(DISALG);
                param.setDisymLen(keyLength);
                param.setDisymHashAlg(ALGSIGN);
                this.parm = param;
        }

        @Override
        public CertKey parseP12(String p12data, int type, byte[] priKeyIn,
                        final int innerCrashKeyID, final byte[] innerAESKey) {
                return null;
        }

        /**
         * Loads data as a PKCS12 keystore, turning the password bytes into a String, and walks the
         * aliases only until the first key entry. The result is true only when that entry has a
         * certificate, and false for a store with no key entry. Any load or lookup failure, such
         * as a wrong password, is thrown as WSecurityEngineException code 1026.
         */
        public boolean isP12CertSupported(byte[] data, byte[] password) {
                boolean ret = false;
                try {
                        KeyStore ks = KeyStore.getInstance("PKCS12");
                        InputStream is = new ByteArrayInputStream(data);
                        ks.load(is, new String(password).toCharArray());
                        Enumeration aliases = ks.aliases();
                        while (aliases.hasMoreElements()) {
                                String alias = (String) aliases.nextElement();
                                if (ks.isKeyEntry(alias)) {
                                        Certificate cert = ks
                                                        .getCertificate(alias);
                                        if (cert != null) {
                                                ret = true;
                                        }
                                        // The loop stops at the first key entry whether or not it
                                        // has a certificate, so later key entries are never
                                        // examined.
                                        break;
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                        throw new WSecurityEngineException(1026, e);
                }
                return ret;
        }
        
}
