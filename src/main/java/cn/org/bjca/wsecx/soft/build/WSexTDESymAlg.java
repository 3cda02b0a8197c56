/*
 * Triple-DES counterpart of the SM4 wrapper, built from the core block-cipher classes. The public
 * overloads check the data and the key, wrap the key in DESedeParameters and hand off to
 * decryptDESede or encryptDESede. Those helpers choose the cipher chain from padding: 0 uses the
 * bare DESede engine, 1 runs CBC over it, and any other value is rejected with 1028. They
 * initialise with or without an IV, then run processBytes followed by doFinal. generateKey turns
 * passwords into 16-byte keys, and symAlg is never used.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.core.crypto.engines.DESedeEngine;
import cn.org.bjca.wsecx.core.crypto.modes.CBCBlockCipher;
import cn.org.bjca.wsecx.core.crypto.paddings.PaddedBufferedBlockCipher;
import cn.org.bjca.wsecx.core.crypto.digests.SHA1Digest;
import cn.org.bjca.wsecx.core.crypto.CryptoException;
import cn.org.bjca.wsecx.core.crypto.generators.PKCS12ParametersGenerator;
import cn.org.bjca.wsecx.core.crypto.PBEParametersGenerator;
import cn.org.bjca.wsecx.core.crypto.params.DESedeParameters;
import cn.org.bjca.wsecx.core.crypto.params.KeyParameter;
import cn.org.bjca.wsecx.core.crypto.params.ParametersWithIV;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WSexTDESymAlg implements IWSexSymAlg {

	private byte[] decryptDESede(byte[] indata, DESedeParameters DESede_key, int padding, byte iv[]){
		PaddedBufferedBlockCipher cipher = null;
		if (padding == 0) {
			cipher=new PaddedBufferedBlockCipher(new DESedeEngine());
		} else if (padding == 1) {
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
		} else {
			throw new WSecurityEngineException(
					1028, "此算法PADDING不支持");
		}
		
		if (iv == null) {
			cipher.init(false, DESede_key);
		} else {
			cipher.init(false, new ParametersWithIV(DESede_key, iv));
		}
		// getOutputSize is only an upper bound for the plaintext; the real length is known only
		// after doFinal strips the padding.
		byte[] out = new byte[cipher.getOutputSize(indata.length)];
		int oLen = cipher.processBytes(indata, 0, indata.length, out, 0);
		try {
			// doFinal adds just the bytes left after the padding is removed, so oLen can end below
			// out.length.
			oLen += cipher.doFinal(out, oLen);
			ByteArrayInputStream bis = new ByteArrayInputStream(out);
			// Only the first oLen bytes are copied, which drops the unused tail of out.
			byte[] RecivedData = new byte[oLen];
			bis.read(RecivedData, 0, oLen);
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return RecivedData;
		} catch (Exception e) {
			throw new WSecurityEngineException(
					1028, "cryptoexcept:"
							+ e.getMessage());
		}
	}

	private byte[] encryptDESede(byte[] outdata, DESedeParameters DESede_key, int padding, byte iv[]) {
		PaddedBufferedBlockCipher cipher = null;
		
		if (padding == 0) {
			
			cipher=new PaddedBufferedBlockCipher(new DESedeEngine());
		} else if (padding == 1) {
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
		} else {
			throw new WSecurityEngineException(
					1028, "此算法PADDING不支持");
		}
		if (iv == null) {
			cipher.init(true, DESede_key);
		} else {
			cipher.init(true, new ParametersWithIV(DESede_key,iv));
		}
		byte[] out = new byte[cipher.getOutputSize(outdata.length)];
        int oLen = cipher.processBytes(outdata, 0, outdata.length, out, 0);
	    try {
	    	// Unlike decryption, the count from doFinal is discarded and the whole buffer is
	    	// returned, so the result has the length getOutputSize reported for the padded input.
	    	cipher.doFinal(out, oLen);
	    	return out;
		} catch (CryptoException e) {
			throw new WSecurityEngineException(
					1028, "cryptoexception:"
							+ e.getMessage());
		}
		
	}
	
	@Override
	public byte[] decrypt(byte[] indata, String key, int symAlg, int padding, byte[] iv) {
		return decrypt(indata, generateKey(key.toCharArray()), symAlg, padding, iv);
	}

	@Override
	public byte[] decrypt(byte[] indata, byte[] key, int symAlg, int padding, byte[] iv) {
		if (indata == null) {
			throw new WSecurityEngineException(
					1020, "对称算法数据为空"
							+ indata);
		}
		// 3DES key 长度为24或16 byte
		if(key.length != 24 && key.length != 16){
			throw new WSecurityEngineException(
					1028, "对称算法KEY算法长度异常"
							+ key.length);
		}
		
		// Constructing DESedeParameters can reject the key, and any such failure is reported as
		// 1028 before a cipher is built.
		DESedeParameters DESede_key = null;
		try {
			DESede_key = new DESedeParameters(key);
		} catch (Exception e) {
			throw new WSecurityEngineException(
					1028, "对称KEY异常:"
							+ e.getMessage());
		}

		return decryptDESede(indata, DESede_key, padding, iv);

	}

	@Override
	public byte[] encrypt(byte[] outdata, String key, int symAlg, int padding, byte[] iv) {
		return encrypt(outdata, generateKey(key.toCharArray()), symAlg, padding, iv);
	}

	@Override
	public byte[] encrypt(byte[] outdata, byte[] key, int symAlg, int padding, byte[] iv) {
		if (outdata == null) {
			throw new WSecurityEngineException(
					1020, "对称算法数据为空"
							+ outdata);
		}
		// 3DES key 长度为24或16 byte
		if(key.length != 24 && key.length != 16){
			throw new WSecurityEngineException(
					1028, "对称算法KEY算法长度异常"
							+ key.length);
		}
		
		// Same key wrapping as decrypt, so both directions accept and reject the same keys.
		DESedeParameters DESede_key = null;
		try {
			DESede_key = new DESedeParameters(key);
		} catch (Exception e) {
			throw new WSecurityEngineException(
					1028, "对称KEY异常:"
							+ e.getMessage());
		}
		return encryptDESede(outdata, DESede_key, padding, iv);
	}

	@Override
	public byte[] generateKey(char[] password) {
		PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
		gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), null, 1);
		// 128 derived bits give a 16-byte key, which passes the 16-or-24 length check in both
		// byte[] overloads.
		return new DESedeParameters(((KeyParameter)gen.generateDerivedParameters(128)).getKey()).getKey();
	}

	@Override
	public ParamSym initParam(int symAlg, int padding) {
		// Only the algorithm name is set; symAlg and padding are ignored.
		ParamSym paraSYM = new ParamSym();
		paraSYM.setSymAlg("DEST");
		return paraSYM;
	}
	
}
