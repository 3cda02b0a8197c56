/*
 * Signs and verifies data with SHA-256 over RSA. Keys travel as flat byte blocks in which every
 * number is a 4-byte big-endian length followed by the BigInteger's two's-complement bytes. The
 * private block holds eight numbers and the public block holds two, and each reader is the exact
 * inverse of its matching writer. sign parses the private block and feeds the data through an
 * RsaDigestSigner built on Sha256Digest. verify builds the public key from an ASN.1 sequence.
 * Failures become WSecurityEngineException with a numeric code.
 */
package cn.org.bjca.wsecx.soft.build.sign;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.crypto.digests.Sha256Digest;
import cn.org.bjca.wsecx.core.crypto.signers.RsaDigestSigner;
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

public class WSexSignSHA256WITHRSA implements IWSexSign{

	/**
	 * Both constants are copied into the ParamAsymm that initParam builds, as the algorithm name
	 * and the hash-algorithm name.
	 */
	private static final String DISALG = "RSA";
	private static final String ALGSIGN = "SHA256WITHRSA";
	
	/**
	 * Replaced on every initParam call.
	 */
	private ParamAsymm parm;
	
	/**
	 * Reads the modulus and then the public exponent. For example, exponent 65537 is stored as 00
	 * 00 00 03 followed by 01 00 01. If the stream ends before a length prefix, readInt throws
	 * EOFException. Closing the DataInputStream also closes the wrapped stream.
	 */
	public static RSAKeyParameters getRSAKeyParameters(ByteArrayInputStream bis) throws IOException {
		DataInputStream dis = new DataInputStream(bis);
		
		byte[] data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger modulus = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger publicExponent = new BigInteger(data);
		
		// The false flag marks these as public-key parameters, not private ones.
		RSAKeyParameters pubKey = new RSAKeyParameters(false, modulus, publicExponent);
		
		dis.close();
		return pubKey;
	}
	
	/**
	 * Writes the two-number layout that the static reader parses, and returns null when writing
	 * fails.
	 */
	private byte[] getRSAKeyParameters(RSAKeyParameters pubKey) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try {
			byte[] data = pubKey.getModulus().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = pubKey.getExponent().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			
			data = bos.toByteArray();
			bos.close();
			dos.close();
			return data;
		} catch (IOException e) {
			try {
				bos.close();
				dos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads eight numbers in a fixed order: modulus, public exponent, private exponent, p, q, dP,
	 * dQ, qInv. This order must match the writer below, or the CRT values land in the wrong
	 * fields.
	 */
	private RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(ByteArrayInputStream bis) throws IOException {
		DataInputStream dis = new DataInputStream(bis);
		byte[] data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger modulus = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger publicExponent = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger privateExponent = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger p = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger q = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger dP = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger dQ = new BigInteger(data);
		data = new byte[dis.readInt()];
		dis.read(data);
		BigInteger qInv = new BigInteger(data);
		
		dis.close();
		return new RSAPrivateCrtKeyParameters(modulus, publicExponent, privateExponent, p, q, dP, dQ, qInv);
	}
	
	/**
	 * Writes the same eight numbers in the reader's order. Reordering here without changing the
	 * reader breaks every stored key.
	 */
	private byte[] getRSAPrivateCrtKeyParameters(RSAPrivateCrtKeyParameters priKey) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try {
			byte[] data = priKey.getModulus().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getPublicExponent().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getExponent().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getP().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getQ().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getDP().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getDQ().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			data = priKey.getQInv().toByteArray();
			dos.writeInt(data.length);
			dos.write(data);
			
			data = bos.toByteArray();
			bos.close();
			dos.close();
			return data;
		} catch (IOException e) {
			try {
				bos.close();
				dos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte[] derHash(byte[] data, byte[] cert) {
		Sha256Digest digest = new Sha256Digest();
    	return new RsaDigestSigner(digest).hash(data);
	}
	
	/**
	 * Decodes the DER certificate, takes the subject public key as a sequence and re-encodes it
	 * through RsaPublicKeyEncoder. Any parse or cast failure returns null, and the stream is
	 * closed in every case.
	 */
	public byte[] getPubKeyByCert(byte[] cert) {
		ByteArrayInputStream bis = new ByteArrayInputStream(cert);
		ASN1InputStream s = new ASN1InputStream(bis);
		byte[] pubEncoder = null;
		try {
			ASN1Sequence obj = (ASN1Sequence)s.readObject();
			X509CertificateStructure x509 = new X509CertificateStructure(obj);
			ASN1Sequence seq = (ASN1Sequence)x509.getSubjectPublicKeyInfo().getPublicKey();
			
			pubEncoder = new RsaPublicKeyEncoder(seq).getEncoded();
		} catch (Exception e) {
			return null;
		}finally{
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pubEncoder;
	}

	/**
	 * initParamAlgType is recorded as the key length.
	 */
	public void initParam(int deviceID, int initParamAlgType) {
		ParamAsymm parm = new ParamAsymm();
		parm.setDisymAlg(DISALG);
		parm.setDisymLen(initParamAlgType);
		parm.setDisymHashAlg(ALGSIGN);
		this.parm = parm;
	}

	/**
	 * Opens a PKCS#12 blob with the pin, which is turned into chars through the platform default
	 * charset. Returns true only when the first key-entry alias has a certificate. A wrong pin or
	 * a malformed blob raises code 1026.
	 */
	public boolean isP12CertSupported(byte[] keyV, byte[] pin) {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			
			ByteArrayInputStream bais = new ByteArrayInputStream(keyV);
			keyStore.load(bais, new String(pin).toCharArray());
			
			String pAlias=null;
			for (Enumeration e = keyStore.aliases(); e.hasMoreElements();)
	        {
	            String a = (String)e.nextElement();
	            if (keyStore.isKeyEntry(a)) {
	                pAlias = a;

	                break;
	            }
	        }
			if (pAlias != null) {
				Certificate c = keyStore.getCertificate(pAlias);
				if(c!=null)
				{
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1026, e);
		}
		return false;
	}

	/**
	 * priateKey must use the eight-number layout, and a truncated block raises code 1017. isDer is
	 * passed straight to generateSignature, which chooses the output form. A DataLengthException
	 * maps to code 1011 and a CryptoException to code 1015.
	 */
	@Override
	public byte[] sign(byte[] data, byte[] priateKey, byte[] cert,
			boolean isDer) {
		
		ByteArrayInputStream bis = new ByteArrayInputStream(priateKey);
		RSAPrivateCrtKeyParameters priKey = null;
		try {
			priKey = getRSAPrivateCrtKeyParameters(bis);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1017, e);
		}
		
		if(priKey == null)
			throw new WSecurityEngineException(1012, "priateKey format error");
		
        Sha256Digest digest = new Sha256Digest();
        RsaDigestSigner signer = new RsaDigestSigner(digest);

        // true puts the signer in signing mode. init must come before update, so the digest starts
        // from the key's state.
        signer.init(true, priKey);
        signer.update(data, 0, data.length);
        try {
        	if(isDer)
        		return signer.generateSignature(isDer);
        	else
        		return signer.generateSignature(isDer);
		} catch (DataLengthException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1011, e);
		} catch (CryptoException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1015, e);
		}
	}

	@Override
	public boolean verify(byte[] data, byte[] signData, byte[] signCert,
			boolean isDer) {
		
		// signCert is read as one ASN.1 sequence and handed to RsaPublicKeyEncoder directly, not
		// through X509CertificateStructure as getPubKeyByCert does. An unreadable stream raises
		// code 1017.
		ByteArrayInputStream bis = new ByteArrayInputStream(signCert);
		
		ASN1InputStream s = new ASN1InputStream(bis);
		ASN1Sequence obj = null;
		try {
			obj = (ASN1Sequence)s.readObject();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new WSecurityEngineException(1017, e1);
		}
		
		RsaPublicKeyEncoder rsaDer = new RsaPublicKeyEncoder(obj);
		BigInteger modulus = rsaDer.getModulus();
		BigInteger publicExponent = rsaDer.getPublicExponent();
		RSAKeyParameters pubn=new RSAKeyParameters(false, modulus,publicExponent);
		Sha256Digest digest = new Sha256Digest();
        RsaDigestSigner signer = new RsaDigestSigner(digest);

		// false selects verification with the public parameters. The boolean result comes from
		// verifySignature, which reads signData in the form that isDer selects.
		signer.init(false, pubn);
		signer.update(data, 0, data.length);
		
		return signer.verifySignature(signData, isDer);
	}

}
