/*
 * Maps a key type to a signature implementation. Types 1 and 3 are RSA, where keyLength 1 picks
 * SHA-1 and any other value picks SHA-256. Type 2 is SM3 with SM2, and any other number throws
 * 1002.
 */
package cn.org.bjca.wsecx.soft.build.sign;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

public class WSexSignBuilder implements IWSexSignBuilder {
	
	public WSexSignBuilder(){}
	
	@Override
	public IWSexSign buildSign(int enType, int keyLength) {			
		switch(enType){
		case 1://1024
			if(keyLength==1){
				return new WSexSignSHA1WITHRSA();
			}else{
				return new WSexSignSHA256WITHRSA();
			}
		case 3://2048
			if(keyLength==1){
				return new WSexSignSHA1WITHRSA();
			}else{
				return new WSexSignSHA256WITHRSA();
			}
		case 2://SM2
			return new WSexSignSM3WITHSM2();
		default:
		}
		throw new WSecurityEngineException(1002, "no match algType===" + enType);
	}

	@Override
	public IWSexSign buildSign(String keyType, int keyLength) {
		// Only the exact strings RSA-1024 and RSA-2048 map to RSA. Every other string falls
		// through to type 2 and yields SM2, so an unknown key type never reaches the 1002 error.
		int type;
		if(keyType.equals("RSA-1024")){
			type = 1;
		}else if(keyType.equals("RSA-2048")){
			type = 3;
		}else {
			type = 2;
		}
		
		return buildSign(type, keyLength);
	}
	
	

}
