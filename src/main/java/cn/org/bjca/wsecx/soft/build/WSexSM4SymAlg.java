/*
 * Encrypts and decrypts byte arrays with SM4 through SM4Crypto. It takes either a raw 16-byte key
 * or a password that generateKey turns into one. The String overloads derive the key and hand off
 * to the byte[] overloads, which check the data and the key length and report every cipher failure
 * as WSecurityEngineException 1028. The symAlg and padding arguments are not consulted, and the
 * constant 2 is always passed to SM4Crypto.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.core.crypto.digests.SHA1Digest;
import cn.org.bjca.wsecx.core.crypto.generators.PKCS12ParametersGenerator;
import cn.org.bjca.wsecx.core.crypto.PBEParametersGenerator;
import cn.org.bjca.wsecx.core.crypto.params.DESedeParameters;
import cn.org.bjca.wsecx.core.crypto.params.KeyParameter;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.soft.sm.SM4Crypto;

public class WSexSM4SymAlg implements IWSexSymAlg {

	@Override
	public byte[] decrypt(byte[] indata, String key, int symAlg, int padding, byte[] iv) {
		return decrypt(indata, generateKey(key.toCharArray()), symAlg, padding, iv);
	}

	@Override
	public byte[] decrypt(byte[] indata, byte[] key, int symAlg, int padding, byte[] iv) {
		if(indata == null){
			throw new WSecurityEngineException(1020, "对称算法数据为空" + indata);
		}
		// SM4 key 长度固定16 byte( 密钥用128位)
		if(key.length != 16){
			throw new WSecurityEngineException(1028, "对称算法KEY算法长度异常" + key.length);
		}
		try{
			SM4Crypto sm4Decrypt = new SM4Crypto();
			// The caller's iv is passed through unchanged; any exception from decrypt_pkcs5
			// becomes code 1028 carrying the underlying message.
			byte[] ret = sm4Decrypt.decrypt_pkcs5(2, key, iv, indata);
			return ret;
		}catch(Exception e){
			throw new WSecurityEngineException(1028, "对称KEY异常:" + e.getMessage());
		}
		
	}

	@Override
	public byte[] encrypt(byte[] outdata, String key, int symAlg, int padding, byte[] iv) {
		return encrypt(outdata, generateKey(key.toCharArray()), symAlg, padding, iv);
	}

	@Override
	public byte[] encrypt(byte[] outdata, byte[] key, int symAlg, int padding, byte[] iv) {
		if(outdata == null){
			throw new WSecurityEngineException(1020, "SM4对称算法数据为空" + outdata);
		}
		if(key.length != 16){
			throw new WSecurityEngineException(1028, "SM4对称算法KEY算法长度异常" + key.length);
		}
		try{
			SM4Crypto sm4 = new SM4Crypto();
			byte[] ret = sm4.encrypt_pkcs5(2, key, iv, outdata);
			return ret;
		}catch(Exception e){
			throw new WSecurityEngineException(1028, "SM4对称KEY异常:" + e.getMessage());
		}
	}

	@Override
	public byte[] generateKey(char[] password) {
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		// The password is converted to PKCS#12 bytes and hashed with SHA-1, with a null salt and
		// one iteration, so a given password always yields the same key.
		gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), null, 1);
		// 128 derived bits give exactly 16 bytes, the length the byte[] overloads demand.
		return new DESedeParameters(((KeyParameter)gen.generateDerivedParameters(128)).getKey()).getKey();
	}

	@Override
	public ParamSym initParam(int symAlg, int padding) {
		ParamSym paraSYM = new ParamSym();
		paraSYM.setSymAlg("SM4");
		return paraSYM;
	}
	
	
}
