/*
 * Signing contract: sign with a private key, verify against a public key, and DER-encode data with
 * an optional uid.
 */
package cn.org.bjca.wsecx.soft.build.sign;

public interface IWSexSign {
	
	byte[] sign(byte[] data,byte[] priKey,byte[] random, boolean useRandom);
	
	boolean verify(byte[] srcData,byte[] signData,byte[] pubkey,boolean random);
	
	byte[] derHash(byte[] srcData, byte[] uid);
}
