/*
 * Factory contract that returns an IWSexSign chosen by a numeric type or by a key-type string, and
 * exposes a constant list of issuer names.
 */
package cn.org.bjca.wsecx.soft.build.sign;

public interface IWSexSignBuilder {
	
	public static final String[] issuers = {
            "BJCA",
            "SCCA",
            "BeiJing GCA",
            "BeiJing ROOT CA",
            "Public Trust CA",
            "Public Trust Root CA",
            "Public Trust CA-1",
            "Public Trust CA-2",
            "UTrust Root CA",
            "BJCA TEST CA",
            "ZIT CA",
            "AXTX CA-1"};
	
	IWSexSign buildSign(int enType, int keyLength);
	
	IWSexSign buildSign(String algType, int signAlg);

}
