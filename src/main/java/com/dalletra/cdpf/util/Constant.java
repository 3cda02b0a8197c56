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
}
