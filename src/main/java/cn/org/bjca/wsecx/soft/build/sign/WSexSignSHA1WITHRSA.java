/*
 * Produces and checks SHA-1 RSA signatures with RSADigestSigner, and provides helpers for keys and
 * certificates. sign takes the private key as a length-prefixed binary blob of eight CRT integers.
 * verify instead needs a DER RSA public-key sequence, the form getPubKeyByCert returns from a
 * certificate. Each byte[]-returning getRSA... method writes the layout its matching reader
 * consumes. isP12CertSupported inspects a PKCS#12 store, and initParam records algorithm settings
 * in parm.
 */
package cn.org.bjca.wsecx.soft.build.sign;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.core.crypto.digests.SHA1Digest;
import cn.org.bjca.wsecx.core.crypto.signers.RSADigestSigner;
import cn.org.bjca.wsecx.core.crypto.CryptoException;
import cn.org.bjca.wsecx.core.crypto.DataLengthException;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.soft.build.ParamAsymm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class WSexSignSHA1WITHRSA implements IWSexSign {
	
	private static final String ALGSIGN = "SHA1WITHRSA";
	
	private static final String DISALG = "RSA";
	
	/**
	 * Assigned only by initParam, which fills in the algorithm name, the key length and the hash
	 * name.
	 */
	@SuppressWarnings("unused")
	private ParamAsymm parm;
	
	/**
	 * Reads two records, modulus then exponent, each a 4-byte big-endian length followed by that
	 * many bytes of a two's-complement integer. A 2048-bit modulus with its top bit set takes 257
	 * bytes, because BigInteger needs a leading zero byte to stay positive, so its prefix is 00 00
	 * 01 01. A stream that ends before a length makes readInt throw EOFException.
	 */
	public static RSAKeyParameters getRSAKeyParameters(ByteArrayInputStream publicKeyByteArrayInputStream) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(publicKeyByteArrayInputStream);
		int modulusLength = dataInputStream.readInt();
		byte[] modulusData = new byte[modulusLength];
		dataInputStream.read(modulusData);
		BigInteger modulus = new BigInteger(modulusData);
		int exponentLength = dataInputStream.readInt();
		byte[] exponentData = new byte[exponentLength];
		dataInputStream.read(exponentData);
		BigInteger exponent = new BigInteger(exponentData);
		RSAKeyParameters rsaKeyParameters = new RSAKeyParameters(false, modulus, exponent);
		dataInputStream.close();
		return rsaKeyParameters;
	}
	
	/**
	 * Inverse of the static reader: writes the modulus and exponent as toByteArray bytes, each
	 * preceded by its length, and returns null if a write fails.
	 */
	private byte[] getRSAKeyParameters(RSAKeyParameters rsaKeyParameters) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			int temp = 0;
			byte[] modulus = rsaKeyParameters.getModulus().toByteArray();
			temp = modulus.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(modulus);
			
			byte[] exponent = rsaKeyParameters.getExponent().toByteArray();
			temp = exponent.length;
			
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(exponent);
			byte[] kpContainer = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			dataOutputStream.close();
			return kpContainer;
		} catch (IOException e) {
			try {
				byteArrayOutputStream.close();
				dataOutputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads eight length-prefixed integers in this fixed order: modulus, public exponent, private
	 * exponent, p, q, dp, dq, qinv. The order must match the writer below, since swapped fields
	 * would build a wrong key without any error here.
	 */
	private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(ByteArrayInputStream privateKeyByteArrayInputStream) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(privateKeyByteArrayInputStream);
		int modulusLength = dataInputStream.readInt();
		byte[] modulusData = new byte[modulusLength];
		dataInputStream.read(modulusData);
		BigInteger modulus = new BigInteger(modulusData);

		int publicExponentLength = dataInputStream.readInt();
		byte[] publicExponentData = new byte[publicExponentLength];
		dataInputStream.read(publicExponentData);
		BigInteger publicExponent = new BigInteger(publicExponentData);

		int privateExponentLength = dataInputStream.readInt();
		byte[] privateExponentData = new byte[privateExponentLength];
		dataInputStream.read(privateExponentData);
		BigInteger privateExponent = new BigInteger(privateExponentData);

		int pLength = dataInputStream.readInt();
		byte[] pData = new byte[pLength];
		dataInputStream.read(pData);
		BigInteger p = new BigInteger(pData);

		int qLength = dataInputStream.readInt();
		byte[] qData = new byte[qLength];
		dataInputStream.read(qData);
		BigInteger q = new BigInteger(qData);

		int dpLength = dataInputStream.readInt();
		byte[] dpData = new byte[dpLength];
		dataInputStream.read(dpData);
		BigInteger dp = new BigInteger(dpData);

		int dqLength = dataInputStream.readInt();
		byte[] dqData = new byte[dqLength];
		dataInputStream.read(dqData);
		BigInteger dq = new BigInteger(dqData);

		int qinvLength = dataInputStream.readInt();
		byte[] qinvData = new byte[qinvLength];
		dataInputStream.read(qinvData);
		BigInteger qinv = new BigInteger(qinvData);
		dataInputStream.close();
		return new RSAPrivateCrtKeyParameters(modulus, publicExponent, privateExponent, p, q, dp, dq, qinv);
	}
	
	/**
	 * Writes the eight CRT fields in the order the reader above expects, each as a 4-byte length
	 * followed by its bytes, and returns null if a write fails.
	 */
	private byte[] getRSAPrivateCrtKeyParameters(RSAPrivateCrtKeyParameters rsaPrivateCrtKeyParameters) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			int temp = 0;
			byte[] modulus = rsaPrivateCrtKeyParameters.getModulus().toByteArray();
			temp = modulus.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(modulus);
			
			byte[] publicExponent = rsaPrivateCrtKeyParameters.getPublicExponent().toByteArray();
			temp = publicExponent.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(publicExponent);

			// getExponent holds the private exponent here, distinct from getPublicExponent above.
			byte[] privateExponent = rsaPrivateCrtKeyParameters.getExponent().toByteArray();
			temp = privateExponent.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(privateExponent);

			byte[] p = rsaPrivateCrtKeyParameters.getP().toByteArray();
			temp = p.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(p);

			byte[] q = rsaPrivateCrtKeyParameters.getQ().toByteArray();
			temp = q.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(q);

			byte[] dp = rsaPrivateCrtKeyParameters.getDP().toByteArray();
			temp = dp.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(dp);

			byte[] dq = rsaPrivateCrtKeyParameters.getDQ().toByteArray();
			temp = dq.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(dq);

			byte[] qinv = rsaPrivateCrtKeyParameters.getQInv().toByteArray();
			temp = qinv.length;
			dataOutputStream.writeInt(temp);
			dataOutputStream.write(qinv);

			byte[] kpContainer = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			dataOutputStream.close();
			return kpContainer;
		} catch (IOException e) {
			try {
				byteArrayOutputStream.close();
				dataOutputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte[] derHash(byte[] srcData, byte[] uid) {
		SHA1Digest digest = new SHA1Digest();
		return new RSADigestSigner(digest).derEncode(srcData);
	}
	
	/**
	 * Takes the public key from a DER certificate and re-encodes it through RsaPublicKeyEncoder
	 * into the form verify accepts. Any failure, including a key that is not an ASN.1 sequence,
	 * returns null, and the stream is closed in finally either way.
	 */
	public byte[] getPubKeyByCert(byte[] cert){
		
		ByteArrayInputStream certInputStream = new ByteArrayInputStream(cert);
		ASN1InputStream derInputStream = new ASN1InputStream(certInputStream);
		try {
			ASN1Sequence sequence = (ASN1Sequence) derInputStream.readObject();
			X509CertificateStructure x509CertificateStructure = new X509CertificateStructure(sequence);
			
			ASN1Sequence derSequence = (ASN1Sequence)x509CertificateStructure.getSubjectPublicKeyInfo().getPublicKey();
			RsaPublicKeyEncoder rsaPublicKeyEncoder = new RsaPublicKeyEncoder(derSequence);
			return  rsaPublicKeyEncoder.getEncoded();
		}catch (Exception e) {
			return null;
		}finally{
			try {
				derInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * algType is ignored; keyLength is stored as given, while the algorithm and hash names are
	 * fixed.
	 */
	public void initParam(int algType, int keyLength) {
		ParamAsymm asymAlg = new ParamAsymm();
		asymAlg.setDisymAlg(DISALG);
		asymAlg.setDisymLen(keyLength);
		asymAlg.setDisymHashAlg(ALGSIGN);
		parm = asymAlg;
	}
	
	/**
	 * Loads the bytes as a PKCS#12 store, decoding passwd with the platform default charset.
	 * Aliases that are not key entries are skipped, and a store with no key entry returns false.
	 * Any load or lookup failure is rethrown as 1026.
	 */
	public boolean isP12CertSupported(byte[] p12Cert, byte[] passwd){
		KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new ByteArrayInputStream(p12Cert), new String(passwd).toCharArray());  
			Enumeration<String> aliasenum = keyStore.aliases();
			while (aliasenum.hasMoreElements()) {
				String keyAlias = aliasenum.nextElement();
				if (keyStore.isKeyEntry(keyAlias)){
					Certificate cert = keyStore.getCertificate(keyAlias);
					if(cert!=null){
						return true;
					}
					return false;//only the first key entry is checked
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1026, e);
		}
		return false;
	}

	@Override
	public byte[] sign(byte[] data, byte[] priKey, byte[] random, boolean useRandom) {
		ByteArrayInputStream privateByteArrayInputStream = new ByteArrayInputStream(priKey);
		RSAPrivateCrtKeyParameters rsaPrivateCrtKeyParameters = null;
		try {
			// priKey must use the eight-field layout read by getRSAPrivateCrtKeyParameters; a blob
			// that ends early raises IOException, which becomes 1017.
			rsaPrivateCrtKeyParameters = getRSAPrivateCrtKeyParameters(privateByteArrayInputStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1017, e);
		}
		if(rsaPrivateCrtKeyParameters == null){
			throw new WSecurityEngineException(1012, "priateKey format error");
		}
		
		SHA1Digest digest = new SHA1Digest();
		RSADigestSigner signer = new RSADigestSigner(digest);
		signer.init(true,
				rsaPrivateCrtKeyParameters);
		// The signer hashes data with SHA-1 as it is fed in, so callers pass the raw data rather
		// than a digest.
		signer.update(data, 0, data.length);
		try {
			// useRandom is passed straight to generateSignature; a DataLengthException maps to
			// 1011 and a CryptoException to 1015.
			byte[] p7Signature = signer.generateSignature(useRandom);
			return p7Signature;
		} catch (DataLengthException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1011, e);
		} catch (CryptoException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1015, e);
		}
	}

	@Override
	public boolean verify(byte[] srcData, byte[] signData, byte[] pubkey, boolean random) {
		// pubkey must be a DER RSA public-key sequence, not the length-prefixed layout of
		// getRSAKeyParameters; a read failure becomes 1017.
		ByteArrayInputStream publicByteArrayInputStream = new ByteArrayInputStream(pubkey);
		ASN1InputStream asn1InputStream = new ASN1InputStream(publicByteArrayInputStream);
		ASN1Sequence asn1Sequence=null;
		try {
			asn1Sequence = (ASN1Sequence) asn1InputStream.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1017, e);
		}
		RsaPublicKeyEncoder roPublicKeyEncoder = new RsaPublicKeyEncoder(asn1Sequence);
		BigInteger bigInteger =  roPublicKeyEncoder.getModulus();
		BigInteger bigInteger2 =  roPublicKeyEncoder.getPublicExponent();
		// Only the modulus and public exponent are used, and false marks the key as public for
		// verification.
		RSAKeyParameters rsaKeyParameters = new RSAKeyParameters(false, bigInteger, bigInteger2);
		
		SHA1Digest digest = new SHA1Digest();
		RSADigestSigner signer = new RSADigestSigner(digest);
		signer.init(false,
				rsaKeyParameters);
		signer.update(srcData, 0, srcData.length);
		// srcData is hashed with SHA-1 as in sign, and random is forwarded to verifySignature,
		// whose answer is returned.
		return signer.verifySignature(signData, random);
	}
	
}
