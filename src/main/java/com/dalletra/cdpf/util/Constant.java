package com.dalletra.cdpf.util;

/**
 * Shared string codes; the fields are not final, so any class can reassign them.
 */
public class Constant {
	
	public static String CARD_TYPE_USER = "1";
	public static String CARD_TYPE_PSAM = "2";
	
	public static String CARD_VERSION_V2= "V2.0";
	public static String CARD_VERSION_BJ = "0101";
	
	
	public static String HASH_ALGORITHM_NAME="SM3";

	/** Servers of CdpfCore's error log and MAC requests: settings, so a run can name this machine. */
	public static String SDK_LOG_URL = "https://cardservice.example/a/zfk/checkCard/sdkLog";
	public static String LOCK_MAC_URL = "http://203.0.113.145:8080/DllService/dll/generatemac";
	public static String UPDATE_MAC_URL = "http://203.0.113.210:8080/DllService/dll/generateMac";
}
