/*
 * Signs and verifies with SM3 over SM2 by delegating to SM2Engine. derHash and sign first extract
 * the SM2 public key from a DER certificate, and verify hands the certificate bytes to the engine
 * as they are. Errors are swallowed, so sign returns null and verify returns false.
 */
package cn.org.bjca.wsecx.soft.build.sign;

import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DEREncodableVector;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.DERSequence;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.soft.build.ParamAsymm;
import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

public class WSexSignSM3WITHSM2 implements IWSexSign {

	private static final String DISALG = "SM2";
	private static final String ALGSIGN = "SM3WITHSM2";
	
	/**
	 * 利用公钥做摘要
	 */
	@Override
	public byte[] derHash(byte[] data, byte[] cert)   {
		// If the certificate cannot be parsed, pub is null and is still passed to the engine.
		byte[] pub = getPubKeyByCert(cert);
			return new SM2Engine().derHash(data, pub);
	}

	/**
	 * Any parse or cast failure returns null, and the ASN.1 stream is closed in every case.
	 */
	public byte[] getPubKeyByCert(byte[] cert) {
		ByteArrayInputStream bis = new ByteArrayInputStream(cert);
		ASN1InputStream s = new ASN1InputStream(bis);
		byte[] pubEncoder = null;
		try {
			ASN1Sequence obj = (ASN1Sequence)s.readObject();
			X509CertificateStructure x509 = new X509CertificateStructure(obj);
			pubEncoder=x509.getSubjectPublicKeyInfo().getSM2PublicKey();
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

	public void initParam(int signkeyid, int keylen) {
		ParamAsymm parm = new ParamAsymm();
		parm.setDisymAlg(DISALG);
		parm.setDisymLen(keylen);
		parm.setDisymHashAlg(ALGSIGN);
	}

	@Override
	public byte[] sign(byte[] data, byte[] priKey, byte[] pubKey, boolean isDer) {
		try {
			byte[] pub = getPubKeyByCert(pubKey);
			  return new SM2Engine().sm3WithSM2Sign(data, pub, priKey, isDer);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean verify(byte[] data, byte[] signData, byte[] signCert, boolean isDer) {
		
		try {
			// a raw 64-byte r||s signature is wrapped as a DER SEQUENCE of two INTEGERs
			if(signData!=null && signData.length==64)
			{
				// The first 32 bytes are r and the last 32 are s. BigInteger(1, …) reads them as
				// unsigned, so a leading byte of 0x80 or above still gives a positive INTEGER.
				byte[] r = new byte[signData.length / 2];
				System.arraycopy(signData, 0, r, 0, r.length);
				byte[] s = new byte[signData.length / 2];
				System.arraycopy(signData, r.length, s, 0, s.length);
				
				DEREncodableVector v = new DEREncodableVector();
				v.add(new DERInteger(new BigInteger(1, r)));
				v.add(new DERInteger(new BigInteger(1, s)));
				signData =  new DERSequence(v).getEncoded(); // sequence顺序不改
			}
			  // Both the wrapped signature and an already-encoded one reach the engine here, and
			  // any exception becomes false.
			  return new SM2Engine().vefiySM3WithSM2Sign(data, signCert, signData, isDer);
		} catch (Exception e) {
			return false;
		}
	}
}
