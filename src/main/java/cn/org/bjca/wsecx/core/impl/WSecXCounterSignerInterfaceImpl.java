/*
 * Reads signature blocks out of an APK file and checks them through
 * wirelessInterface.verifySignedData. The private readers open the APK as a jar and return raw
 * entry bytes, and getSignerInfo and parseSignedData parse those bytes through d. The public
 * methods take the first signer, look up attributes by OID and pick a certificate from the parsed
 * structure. They then pass that certificate, the DER encoding of the signer's e() value and its
 * g() bytes to the engine with config's hash algorithm. Helper failures surface as
 * WSecurityEngineException with code 1200, or 1201 from parseSignedData.
 */
package cn.org.bjca.wsecx.core.impl;

import android.content.pm.PackageInfo;
import android.util.Log;

import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERObjectIdentifier;
import cn.org.bjca.wsecx.core.asn1.a.b;
import cn.org.bjca.wsecx.core.asn1.a.u;
import cn.org.bjca.wsecx.core.asn1.aq;
import cn.org.bjca.wsecx.core.asn1.h;
import cn.org.bjca.wsecx.core.d.b.d;
import cn.org.bjca.wsecx.core.d.b.k;
import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.WSecXCounterSignerInterface;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.outter.util.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class WSecXCounterSignerInterfaceImpl implements
		WSecXCounterSignerInterface {

	private BJCAWirelessInterface wirelessInterface;
	/**
	 * Read at every verification, so a config set through setConfig applies to later calls.
	 */
	private ContainerConfig config;

	public WSecXCounterSignerInterfaceImpl(
			BJCAWirelessInterface wirelessInterface, ContainerConfig config) {
		this.wirelessInterface = wirelessInterface;
		this.config = config;
	}
	/**
	 * Gives lowercase hex with two digits per byte, and masking with 0xFF keeps a byte of -1 from
	 * becoming ffffffff. For example, {0x0A, 0xFF} gives "0aff", while null or empty input gives
	 * null rather than an empty string.
	 */
	public static String bytesToHex(byte[] bytes){
        StringBuilder sb = new StringBuilder("");
        if(bytes == null || bytes.length <= 0){
            return null;
        }
        for(int i=0;i<bytes.length; i++){
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2){
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }
	/**
	 * First tries a case-insensitive exact match on META-INF/CERT.RSA, then rescans, in jar
	 * enumeration order, for the first name containing .RSA, matched case-sensitively. Returns
	 * null if neither exists. Any open or read error is rethrown as code 1200, and the finally
	 * block closes the jar on every path.
	 */
	private byte[] readSignatureFile(String apkFilePath) {
		JarFile jarFile = null;
		byte[] signature = null;
		try {
			jarFile = new JarFile(new File(apkFilePath));

			boolean found = false;
			for (Enumeration<JarEntry> entries = jarFile.entries(); entries
					.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				String entryName = entry.getName();

				if (entryName.equalsIgnoreCase("META-INF/CERT.RSA")) {
					InputStream is = jarFile.getInputStream(entry);
					signature = Streams.readAll(is);
					is.close();
					found = true;
					break;
				}

			}
			// fall back to any other RSA signature block
			if (!found) {
				for (Enumeration<JarEntry> entries = jarFile.entries(); entries
						.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					String entryName = entry.getName();

					// This substring match can also select META-INF/ECOPYRIGHT.RSA if that entry
					// comes first.
					if (entryName.indexOf(".RSA") != -1) {
						InputStream is = jarFile.getInputStream(entry);
						signature = Streams.readAll(is);
						is.close();
						break;
					}

				}
			}
		} catch (Exception e) {
			throw new WSecurityEngineException(1200, e.getMessage());
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return signature;
	}

	/**
	 * Returns the first element of pkcs7.a().a(), or null when that collection is null or empty,
	 * while parse errors throw code 1200 instead. Callers turn a null result into false or a 1202
	 * exception.
	 */
	private k getSignerInfo(byte[] signature) {
		try {
			d pkcs7 = new d(signature);

			Collection signers = pkcs7.a().a();
			if (signers != null && signers.size() != 0) {
				k signerInfo = (k) signers.iterator().next();
				if (signerInfo == null) {
					return null;
				}
				return signerInfo;
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new WSecurityEngineException(1200, e.getMessage());
		}
	}

	private byte[] readCopyrightSignature(String apkFilePath) {
		JarFile jarFile = null;
		byte[] signature = null;
		try {
			jarFile = new JarFile(new File(apkFilePath));
			JarEntry jarEntry = jarFile
					.getJarEntry("META-INF/ECOPYRIGHT.RSA");

			if (null != jarEntry) {
				InputStream is = jarFile.getInputStream(jarEntry);
				signature = Streams.readAll(is);
				is.close();
			} else {
				return null;
			}

		} catch (Exception e) {
			throw new WSecurityEngineException(1200, e.getMessage());
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return signature;
	}

	/**
	 * Parses the bytes again through d and converts pkcs7.b().b() with u.a. Only exceptions of
	 * type cn.org.bjca.wsecx.core.d.d become code 1201; other exceptions propagate unchanged.
	 */
	private u parseSignedData(byte[] sigInfo) {
		try {
			d pkcsi7 = new d(sigInfo);
			u signedData = u.a(pkcsi7
					.b().b());

			return signedData;
		} catch (cn.org.bjca.wsecx.core.d.d e) {
			throw new WSecurityEngineException(1201, e.getMessage());
		}
	}

	@Override
	public ContainerConfig getConfig() {
		return config;
	}

	/**
	 * Returns c() of the first signer. Bytes with no signer leave signerInfo null and throw
	 * NullPointerException here, but parseSignedData runs first, so bytes it cannot parse throw
	 * 1201 before that point.
	 */
	@Override
	public String getDigestAlgOID(byte[] signature) {
		k signerInfo = getSignerInfo(signature);
		u signedData = parseSignedData(signature);

		return signerInfo.c();
	}

	@Override
	public String getSignCert(byte[] signature) {
		u signedData = parseSignedData(signature);

		byte[] c = signedData.b().a(0).getDERObject().getDEREncoded();
		String base64C = Base64.encode(c);

		return base64C;
	}

	@Override
	public CopyrightSignature hasCopyrightSignature(PackageInfo pi) {
		return hasCopyrightSignature(pi.applicationInfo.sourceDir);
	}

	/**
	 * Returns the parsed structure or throws, never null. It throws code 1202 when the entry, a
	 * signer or signerInfo.d() is missing, 1203 when that set lacks OID 1.2.156.112562.7.2.1, and
	 * 1200 when the value cannot be read.
	 */
	@Override
	public CopyrightSignature hasCopyrightSignature(String apkFilePath) {
		byte[] msgBody = readCopyrightSignature(apkFilePath);

		//非版权保护应用
		if (msgBody == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用");
		}

		k signerInfo = getSignerInfo(msgBody);
		if (signerInfo == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用Copyright");
		}

		b signedAttributesHash = signerInfo.d();
		if (signedAttributesHash == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用getSignedAttributes");
		}
		// copyright protection attribute
		cn.org.bjca.wsecx.core.asn1.a.a attribute = signedAttributesHash
				.a(new DERObjectIdentifier("1.2.156.112562.7.2.1"));

		if (attribute == null) {
			throw new WSecurityEngineException(1203, "未找到版权保护标识");
		} else {
			try {
				h signedTimeHash = attribute.b();
				ASN1Sequence pcs = ASN1Sequence
						.getInstance(signedTimeHash
								.a(0));
				CopyrightSignature copyrightSignaturee = CopyrightSignature
						.getInstance(pcs);
				return copyrightSignaturee;
			} catch (Exception e) {
				e.printStackTrace();
				throw new WSecurityEngineException(1200, e.getMessage());
			}
		}

	}

	/**
	 * Same checks and codes as the path-based overload, applied to bytes the caller already has.
	 * Null input is reported as code 1202, like a missing entry.
	 */
	@Override
	public CopyrightSignature hasCopyrightSignature(byte[] msgBody) {
		if (msgBody == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用");
		}

		k signerInfo = getSignerInfo(msgBody);
		if (signerInfo == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用Copyright");
		}

		b signedAttributesHash = signerInfo.d();
		if (signedAttributesHash == null) {
			throw new WSecurityEngineException(1202, "非版权保护应用getSignedAttributes");
		}
		cn.org.bjca.wsecx.core.asn1.a.a attribute = signedAttributesHash
				.a(new DERObjectIdentifier("1.2.156.112562.7.2.1"));

		if (attribute == null) {
			throw new WSecurityEngineException(1203, "未找到版权保护标识");
		} else {
			try {
				h signedTimeHash = attribute.b();
				ASN1Sequence pcs = ASN1Sequence
						.getInstance(signedTimeHash
								.a(0));
				CopyrightSignature copyrightSignaturee = CopyrightSignature
						.getInstance(pcs);
				return copyrightSignaturee;
			} catch (Exception e) {
				e.printStackTrace();
				throw new WSecurityEngineException(1200, e.getMessage());
			}
		}

	}

	@Override
	public boolean hasCounterSignature(PackageInfo pi) {
		byte[] msgBody = readSignatureFile(pi.applicationInfo.sourceDir);

		k signerInfo = getSignerInfo(msgBody);

		if (signerInfo == null) {
			return false;
		}

		b attr = signerInfo.f();
		if (attr == null) {
			return false;
		}

		// PKCS#9 countersignature attribute
		cn.org.bjca.wsecx.core.asn1.a.a attribute = attr
			.a(new DERObjectIdentifier("1.2.840.113549.1.9.6"));
		if (attribute == null) {
			return false;
		}

		return true;
	}

	@Override
	public void setConfig(ContainerConfig config) {
		this.config = config;
	}

	@Override
	public boolean verifyCopyrightSignature(PackageInfo pi) {
		byte[] msgBody = readCopyrightSignature(pi.applicationInfo.sourceDir);
		if (msgBody == null) {
			return false;
		}
		k signerInfo = getSignerInfo(msgBody);
		if (signerInfo == null) {
			return false;
		}
		b signedAttributesHash = signerInfo.d();
		if (signedAttributesHash == null) {
			return false;
		}
		h sinagtureSignedAttributes = signerInfo
				.e();
		byte[] orgBin = sinagtureSignedAttributes.getDEREncoded();

		byte[] signVal = signerInfo.g();

		u signedData = parseSignedData(msgBody);
		if (signedData.b().b() < 2) {
			return false;
		}
		byte[] cert = signedData.b().a(1).getDERObject().getDEREncoded();

		cn.org.bjca.wsecx.core.asn1.a.a copyrightAttr = signedAttributesHash
				.a(new DERObjectIdentifier("1.2.156.112562.7.2.1"));
		h signingTimeSet = copyrightAttr == null ? null : copyrightAttr.b();
		if (signingTimeSet == null) {
			return false;
		} else {
			if (signingTimeSet.b() == 0) {
				return false;
			}
			byte[] signingTimeVal = signingTimeSet.a(0).getDERObject()
					.getDEREncoded();

			return wirelessInterface.verifySignedData(cert, orgBin, signVal,
					config.getAlgHash(), false);
		}

	}

	/**
	 * Works on caller-supplied bytes and first matches them against a caller-supplied hash. The
	 * DER of the attribute under OID 1.2.840.113549.1.9.4 and the Base64-decoded certBHash are
	 * both hex-encoded, and the second must occur in the first as a substring. For example, if
	 * certBHash decodes to 0xAB 0xCD, the text "abcd" must appear in the attribute's hex.
	 * Verification then uses certificate entry 0 with no size check.
	 */
	@Override
	public boolean verifyCopyrightSignature(PackageInfo pi, byte[] msgBody, String certBHash) {

		String apkFilePath = pi.applicationInfo.sourceDir;

		k signerInfo = getSignerInfo(msgBody);
		if (signerInfo == null) {
			return false;
		}
		Log.e("signerInfo certRSA", msgBody.length + "");
		b signedAttributesHash = signerInfo.d();
		h sinagtureSignedAttributes = signerInfo
				.e();
		Log.e("signerInfo signedAttributesASN1Set", sinagtureSignedAttributes.b() + "");
		// Anything thrown in this step returns false, including a NullPointerException when d() or
		// the attribute is missing.
		try {
			// PKCS#9 message digest attribute
			String oidHash = bytesToHex((signedAttributesHash.a(new DERObjectIdentifier("1.2.840.113549.1.9.4"))).getEncoded());
			Log.e("oidHash", oidHash);
			String apkHash = bytesToHex((Base64.decode(certBHash)));
			Log.e("apkHash", apkHash);
			int i = oidHash.indexOf(apkHash);
			if (i == -1) {
				Log.e("isContaint", "false");
				return false;
			}


		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		byte[] orgBin = sinagtureSignedAttributes.getDEREncoded();

		String sss = bytesToHex(sinagtureSignedAttributes.getDEREncoded());
		Log.e("orgBinHex", sss);
		String dsvs = "MYIBDzAZBgkqhkiG9w0BCQMxDAYKKoEcz1UGAQQCATAvBgkqhkiG9w0BCQQxIgQgQ4ZPwsc2hfyCO3ixXxKppiraziJb/opqD/hVWAyUwTMwgcAGCSqBHIbvMgcCATGBsjCBrxMhQzIwMTcwMDAwMDAwMDAwMDAwMDQ0NzkwMTAwMDAxMDY4DAnkv6HmraXkupETBFYxLjAMJOWMl+S6rOaVsOWtl+iupOivgeiCoeS7veaciemZkOWFrOWPuBgPMjAxNzA1MjMwNjQyMzNaGA8yMDE3MDUyMzA2NDIzM1oYDzIwMTcwNTIzMDY0MjMzWgQgnQzgcyVryeIu1qBpmKuCud8+kzhah394lYzKISXfcR0=";
		String dsvs_res = bytesToHex(Base64.decode(dsvs));
		Log.e("dsvs", dsvs_res);
		byte[] signVal = signerInfo.g();
		Log.e("signVal", "" + bytesToHex(signVal));
		String dsvs_sign = "MEUCIFV23IEtc01Opf/L1h2ixAd6Sr4HcOtIDqx4P2cDrgX/AiEArZeT0dZiSeZgZX/tM5/34c8gYurZiJiJ/8CWofiWDTs=";
		String dsvs_sign_res = bytesToHex(Base64.decode(dsvs_sign));
		Log.e("dsvs_sign", dsvs_sign_res);
		byte[] cert = parseSignedData(msgBody).b().a(0).getDERObject()
				.getDEREncoded();

		cn.org.bjca.wsecx.core.asn1.a.a copyrightAttr = signedAttributesHash
				.a(new DERObjectIdentifier("1.2.156.112562.7.2.1"));
		h signingTimeSet = copyrightAttr == null ? null : copyrightAttr.b();
		if (signingTimeSet == null || signingTimeSet.b() == 0) {
			Log.e("signingTimeSet","signingTimeSet is null");
			return false;
		} else {
			byte[] signingTimeVal = signingTimeSet.a(0).getDERObject()
					.getDEREncoded();

			Log.e("verifySignedData AlgHash",  config.getAlgHash()+"");
			Log.e("cert",  "length"+Base64.encode(cert));
			Log.e("orgBin", Base64.encode(orgBin)+"");
			Log.e("signVal", Base64.encode(signVal)+"");

			return wirelessInterface.verifySignedData(cert, orgBin, signVal,
					config.getAlgHash(), false);
		}
	}

	/**
	 * Verifies a nested signer: it takes the first signer of the APK's RSA block, then the first
	 * element of that signer's h().a(). It checks that inner signer's e() encoding and g() value
	 * with certificate entry 1. The inner signer must carry the OID 1.2.840.113549.1.9.5 attribute
	 * with at least one value; an empty inner collection, a missing attribute or fewer than two
	 * certificates give false.
	 */
	@Override
	public boolean verifySignature(PackageInfo pi) {
		byte[] msgBody = readSignatureFile(pi.applicationInfo.sourceDir);

		k signerInfo = getSignerInfo(msgBody);
		if (signerInfo == null) {
			return false;
		}

		Collection signers = signerInfo.h().a();

		if (signers != null && signers.size() != 0) {
			k signerInfo_ = (k) signers
					.iterator().next();
			if (signerInfo_ == null) {
				return false;
			}
			b signedAttributesHash = signerInfo_
					.d();

			byte[] orgBin = signerInfo_.e().getDEREncoded();

			byte[] signVal = signerInfo_.g();

			u signedData = parseSignedData(msgBody);
			if (signedData.b().b() < 2) {
				return false;
			}
			byte[] cert = signedData.b().a(1).getDERObject().getDEREncoded();

			// PKCS#9 signing time attribute
			cn.org.bjca.wsecx.core.asn1.a.a signingTimeAttr = signedAttributesHash
					.a(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
			h signingTimeSet = signingTimeAttr == null ? null : signingTimeAttr.b();
			if (signingTimeSet == null) {
				return false;
			} else {
				if (signingTimeSet.b() == 0) {
					return false;
				}
				// The first value must be an aq, and any other type throws ClassCastException
				// before verification.
				aq signingTime = (aq) signingTimeSet
						.a(0);
				return wirelessInterface.verifySignedData(cert, orgBin, signVal,
						config.getAlgHash(), false);
			}

		} else {
			return false;
		}

	}

}
