/*
 * Exposes RSA key generation, RSA encryption and decryption, and MD5 hashing, salting and checking
 * as plugin calls. Each public method hands its params to a private helper, which reports the
 * outcome through execJs under a fixed cipSecurity callback name. The helpers report failures
 * through the same callback as success, as empty strings or "0", rather than through an error
 * callback.
 */
package com.zaldavan.orm.lib.ci.plugin.security;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.base.utils.safe.Base64Utils;
import com.zaldavan.orm.base.utils.safe.MessageDigestUtils;
import com.zaldavan.orm.base.utils.safe.RSAUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

/**
 * 安全插件
 */
public class CIPSecurity extends CIPlugin {

	public CIPSecurity(CIInterface ipCxt) {
		super(ipCxt);
	}

	/**
	 * 生成一对密钥
	 */
	@ORMPluginInteface
	@NotProguard
	public void createRsaKey(String[] params, CIArgs iArgs) {
		// Key generation does not use params or iArgs.
		generateRsaKeyPair(params, iArgs);
	}

	/**
	 * 通过RSA公钥加密
	 */
	@ORMPluginInteface
	@NotProguard
	public void encryptByRsa(String[] params, CIArgs iArgs) {
		encryptRsa(params, iArgs);
	}

	/**
	 * 通过RSA私钥解密
	 */
	@ORMPluginInteface
	@NotProguard
	public void decryptByRsa(String[] params, CIArgs iArgs) {
		decryptRsa(params, iArgs);
	}

	/**
	 * 用MD5算法（不可逆的散列算法）生产成定长的32位16进制数
	 */
	@ORMPluginInteface
	@NotProguard
	public void getMD5(String[] params, CIArgs iArgs) {
		md5Digest(params, iArgs);
	}

	/**
	 * 返回32位大写MD5，params[0]为回传id，params[1] 为需要hash的字符串，params[2] 为可选的附加值。
	 */
	@ORMPluginInteface
	@NotProguard
	public void getMd5WithSalt(String[] params, CIArgs iArgs) {
		md5WithSalt(params, iArgs);
	}
	
	/**
	 * 检查MD5值是否一致
	 * @param params
	 * @param iArgs
	 */
	@ORMPluginInteface
	@NotProguard
	public void checkMD5(String[] params, CIArgs iArgs) {
		checkMd5Value(params, iArgs);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public String getPluginName() {
		return "cipSecurity";
	}

	/**
	 * 生成一对密钥
	 * 
	 * @param params
	 */
	private void generateRsaKeyPair(String[] params, CIArgs iArgs) {

		try {
			Map<String, Object> keyMap = RSAUtils.initKey();
			String publicKey = RSAUtils.getPublicKey(keyMap);
			String privateKey = RSAUtils.getPrivateKey(keyMap);
			// The callback gets the private key first and the public key second, both as strings
			// from RSAUtils.
			execJs("cipSecurity.cbCreateRsaKey", privateKey, publicKey);

		} catch (Exception e) {

			logger.e(e);
			// On any failure, both keys are sent as empty strings, so the caller still gets the
			// callback.
			execJs("cipSecurity.cbCreateRsaKey", "", "");
		}

	}

	/**
	 * 通过RSA公钥加密
	 * 
	 * @param params
	 */
	private void encryptRsa(String[] params, CIArgs iArgs) {

		String result = "";
		if (params != null && params.length >= 2) {
			try {
				String publicKey = params[0];
				String src = params[1];
				// If StringUtils.isNull reports either value, or any step below throws, result
				// stays "" and that empty value is still sent after the try block.
				if (!StringUtils.isNull(publicKey) && !StringUtils.isNull(src)) {
					PublicKey key = RSAUtils.loadPublicKey(publicKey);

					// getBytes uses the platform default charset, and the ciphertext is
					// Base64-encoded so it can be returned as text; decryptRsa undoes these steps
					// in the opposite order.
					byte[] encodedData = RSAUtils.encryptData(src.getBytes(),
							key);

					result = Base64Utils.encode(encodedData);
				}
			} catch (Exception e) {
				logger.e(e);
			}
			execJs("cipSecurity.cbEncryptByRsa", result);
		} else {
			execJs("cipSecurity.cbEncryptByRsa", "");
		}

	}

	/**
	 * 通过RSA私钥解密
	 * 
	 * @param params
	 */
	private void decryptRsa(String[] params, CIArgs iArgs) {
		String result = "";
		if (params != null && params.length >= 2) {
			try {
				String privateKey = params[0];
				String src = params[1];
				if (!StringUtils.isNull(privateKey) && !StringUtils.isNull(src)) {
					PrivateKey key = RSAUtils.loadPrivateKey(privateKey);
					// src must be Base64 text such as encryptRsa returns, and the plaintext is
					// rebuilt with the default charset.
					byte[] decodedData = Base64Utils.decode(src);
					byte[] decryptoData = RSAUtils.decryptData(decodedData, key);
					result = new String(decryptoData);
				}

			} catch (Exception e) {
				logger.e(e);
			}
			execJs("cipSecurity.cbDecryptByRsa", result);
		} else {
			execJs("cipSecurity.cbDecryptByRsa", "");
		}
	}

	/**
	 * 用MD5算法（不可逆的散列算法）生产成定长的32位16进制数
	 * 
	 * @param params
	 */
	private void md5Digest(String[] params, CIArgs iArgs) {
		if (params != null && params.length >= 1) {

			// StringUtils.nullToString guards a null entry, and the digest is uppercased before it
			// is sent.
			execJs("cipSecurity.cbGetMD5",
					MessageDigestUtils.MD5(StringUtils.nullToString(params[0]))
							.toUpperCase());
		} else {
			execJs("cipSecurity.cbGetMD5", "");
		}
	}

	/**
	 * 
	 * @param params
	 *            params[0] 为回传id, params[1] 为需要hash的值。最后的格式是：params[1] +
	 *            CIP_Version + salt + params[2 or null]
	 */
	private void md5WithSalt(String[] params, CIArgs iArgs) {
		if (params != null && params.length >= 2) {
			// Both values start empty, so the callback below can still run when an exception
			// occurs before they are set.
			String result = "", callBackId = "";
			try {
				callBackId = StringUtils.nullToString(params[0]);
				String parameters =StringUtils.nullToString(params[1]);

				String salt = StringUtils.nullToString(CIMUtil.getRLMetaDataValue(cipCxt.getCIActivity(), "CIP_MFIVED_SALT"));
				// Example: params {"7", "abc"} with client version V and salt S hash "abc" + V +
				// S; a third entry "x" is appended after the salt, giving "abc" + V + S + "x".
				String  signString= parameters +
					 DeviceUtils.getUpdateClientVersion(cipCxt.getCIActivity()) + salt+(
						 params.length > 2 ? StringUtils.nullToString(params[2]) : "");
				result = MessageDigestUtils.MD5(signString);

			} catch (Exception e) {
				logger.e(e);
			}
			// The callback id from params[0] is echoed so the caller can match the reply, while
			// the too-short branch sends a single empty argument and no id.
			execJs("cipSecurity.cbGetMd5WithSalt", callBackId, result.toUpperCase());
		} else {
			execJs("cipSecurity.cbGetMd5WithSalt", "");
		}
	}
	
	
	private void checkMd5Value(String [] params,CIArgs iArgs){
		if (params != null && params.length >= 2) {
			String domString=params[0];
			String originMd5String=params[1];
			// The expected hash is compared case-sensitively with an uppercase digest, so a
			// lowercase expected value reports "0".
			String nowMd5String=MessageDigestUtils.MD5(StringUtils.nullToString(domString)).toUpperCase();
			if(originMd5String.equals(nowMd5String)){
				execJs("cipSecurity.cbCheckMD5","1");
			}
			else
			{
				execJs("cipSecurity.cbCheckMD5","0");
			}
		}
		else
		{
			// Too few params are reported the same way as a mismatch.
			execJs("cipSecurity.cbCheckMD5","0");
		}
		
	}

}
