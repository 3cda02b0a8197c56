/*
 * Static helpers that convert between bytes and hexadecimal text, map field indices to name and
 * type pairs, and turn a card reader's text dump into JSON. bytesToHexString and transToHexString
 * emit uppercase hex, while inttoHexString and getHexString emit lowercase hex. hexStringToByte
 * and hexStringToBytes read hex back through charToByte's uppercase digit table, so only the
 * second accepts lowercase input. processInfoToObj splits the dump into positional segments,
 * cleans each value with IterateAndReplaceObjectItems helpers, fills a ReadCard and serializes it
 * with fastjson. The class has no fields, so calls share no state and can run in any order.
 */
package com.dalletra.cdpf.util;

import com.alibaba.fastjson.JSONArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;


public class CommonUtil {
	/**
	 * True for null or for the zero-length string only; a string of spaces or of zeros counts as
	 * non-empty.
	 */
	private static boolean isEmpty(String str){
		return str == null || "".equals(str);
	}
	public static boolean isSubString(String inSrc,String subSrc){
		// Returns true only when both strings are non-null and subSrc occurs in inSrc. A
		// null argument gives false.
		return !(inSrc == null || subSrc == null || inSrc.indexOf(subSrc) == -1);
	}

	/**
	 * Right-pads with '0' characters until the text is 2 * length characters long, treating length
	 * as a byte count with two hex digits per byte. For example, "AB" with length 3 gives a target
	 * of 6 characters and becomes "AB0000". A null str throws NullPointerException when its length
	 * is read.
	 */
	public static String appendZeros(String str,int length){
		String resultStr = str;
		int size = 2 * length;
		// When str is already 2 * length characters or longer, appenSize is zero or negative and
		// the text comes back unchanged, with no truncation.
		int appenSize = size - resultStr.length();
		if(appenSize > 0){
			for (int i = 0; i < appenSize; i++) {
				resultStr += "0";
			}
		}
		return resultStr;
	}

	/**
	 * Emits exactly two uppercase hex digits per byte, so the result is 2 * src.length characters
	 * long. For example, bytes {5, -1} give "05FF". An empty array gives "" and a null array
	 * throws NullPointerException.
	 */
	public static String bytesToHexString(byte[] src){
		StringBuffer stringBuilder = new StringBuffer(src.length);
		String hv;
		for (int i = 0; i < src.length; i++) {
			// 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写
			hv = Integer.toHexString(src[i] & 0xFF);
			// Integer.toHexString drops leading zeros, so a byte below 0x10 such as 5 yields "5".
			// The appended 0 restores the fixed two-digit width that callers slicing by offset
			// rely on.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv.toUpperCase());
		}
		return stringBuilder.toString();
	}
	/**
	 * Maps '0'-'9' and 'A'-'F' to 0-15 by position in the digit table. Any other character,
	 * including lowercase 'a'-'f', gives indexOf's -1, which is cast to byte -1.
	 */
	private static byte charToByte(char c){
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	/**
	 * Left-pads the lowercase hex of i with '0' up to length characters. For example, 132 becomes
	 * "84", already two characters, so (132, 2) returns "84", and (5, 4) goes "05" -> "0005".
	 * Longer results are never cut, a negative i gives eight hex digits, and a null i throws
	 * NullPointerException on unboxing.
	 */
	public static String getHexString(Integer i,int length){
		String hexString = inttoHexString(i);
		if(hexString.length() != length){
			// Starts from the current length, so no padding happens when hexString already reaches
			// or exceeds length.
			for(int j = hexString.length(); j < length; j++){
				hexString = "0"+hexString;
			}
		}
		return hexString;
	}
	/**
	 * Returns {name, type} for a field, chosen by tag and by 1-based index, where type is one of
	 * "ans", "cn" or "b". When jgqhdm differs from the one code checked below, or the tag is not
	 * one of EF05 to EF0A, both entries come back as empty strings and nothing is printed.
	 */
	public static String[] getSM1TagWihtName(String jgqhdm,String tag, int index){
		String[] temp = new String[2];
		String varibaleName = "";
		String dataType ="";
		// Every lookup sits inside this equality check, and equals on the literal means a null
		// jgqhdm simply fails the check instead of throwing.
		if("D156000137".equals(jgqhdm)){
			if("EF05".equals(tag)){
				switch (index){
					case 1 : 
						varibaleName = "klb";
						dataType = "ans";
						break;
					case 2 : 
						varibaleName = "standardVersion";
						dataType = "ans";
						break;
					case 3 : 
						varibaleName = "qfjg";
						dataType = "ans";
						break;
					case 4 :
						varibaleName = "jgqhdm";
						dataType = "cn";
						break;
					case 5 : 
						varibaleName = "fkjgzs";
						dataType = "b";
						break;
					case 6 : 
						varibaleName = "issueTime";
						dataType = "cn";
						break;
					case 7 :
						varibaleName = "invalidTime";
						dataType = "cn";
						break;
					case 8 :
						varibaleName = "cjrzh";
						dataType = "ans";
						break;
					case 9 : 
						varibaleName = "secCode";
						dataType = "b";
						break;
					case 10 : 
						varibaleName = "uid";
						dataType = "ans";
						break;
					case 11 : 
						varibaleName = "yycsdm";
						dataType = "cn";
						break;
					case 12 :
						varibaleName = "cardStatus";
						dataType = "cn";
						break;
					// An index outside a tag's table is printed to standard output and leaves both
					// result entries empty; each tag's default branch below behaves the same way.
					default :
						System.out.println(index);
						break;
				}
			}
			if("EF06".equals(tag)){
				switch (index){
					case 1 : 
						varibaleName = "xm";
						dataType = "ans";
						break;
					case 2 : 
						varibaleName = "xb";
						dataType = "b";
						break;
					case 3 : 
						varibaleName = "mzdm";
						dataType = "cn";
						break;
					case 4 :
						varibaleName = "csrq";
						dataType = "cn";
						break;
					case 5 : 
						varibaleName = "sfzhm";
						dataType = "ans";
						break;
					case 6 : 
						varibaleName = "hjdbm";
						dataType = "cn";
						break;
					case 7 :
						varibaleName = "hjddz";
						dataType = "ans";
						break;
					case 8 :
						varibaleName = "ssjdmc";
						dataType = "ans";
						break;
					case 9 : 
						varibaleName = "gddh";
						dataType = "ans";
						break;
					case 10 : 
						varibaleName = "yddh";
						dataType = "ans";
						break;
					case 11 : 
						varibaleName = "cjrzh";
						dataType = "ans";
						break;
					case 12 :
						varibaleName = "qfrq";
						dataType = "cn";
						break;
					default :
						System.out.println(index);
						break;
				}
			}
			if("EF07".equals(tag)){
				switch (index){
					case 1 : 
						varibaleName = "whcddm";
						dataType = "cn";
						break;
					case 2 : 
						varibaleName = "hyzkdm";
						dataType = "cn";
						break;
					case 3 : 
						varibaleName = "zzmmdm";
						dataType = "cn";
						break;
					case 4 :
						varibaleName = "hkxzdm";
						dataType = "cn";
						break;
					default :
						System.out.println(index);
						break;
				}
			}
			if("EF08".equals(tag)){
				switch (index){
					case 1 : 
						varibaleName = "lxrxm";
						dataType = "ans";
						break;
					case 2 : 
						varibaleName = "lxrgx";
						dataType = "cn";
						break;
					case 3 : 
						varibaleName = "lxrdh";
						dataType = "ans";
						break;
					case 4 :
						varibaleName = "jzdbm";
						dataType = "cn";
						break;
					case 5 : 
						varibaleName = "jzddz";
						dataType = "ans";
						break;
					default :
						System.out.println(index);
						break;
				}
			}
			if("EF09".equals(tag)){
				switch (index){
					case 1 :
						varibaleName = "cjlb";
						dataType = "cn";
						break;
					case 2 :
						varibaleName = "cjdj";
						dataType = "cn";
						break;
					case 3 :
						varibaleName = "slcjdj";
						dataType = "cn";
						break;
					case 4 :
						varibaleName = "tlcjdj";
						dataType = "cn";
						break;
					case 5 :
						varibaleName = "yycjdj";
						dataType = "cn";
						break;
					case 6 :
						varibaleName = "ztcjdj";
						dataType = "cn";
						break;
					case 7 :
						varibaleName = "zlcjdj";
						dataType = "cn";
						break;
					case 8 :
						varibaleName = "jscjdj";
						dataType = "cn";
						break;
					default :
						System.out.println(index);
						break;
				}
			}
			// EF0A has a single entry and ignores index, so any index, even one outside every
			// other table, yields zp with type "b".
			if("EF0A".equals(tag)){
				varibaleName = "zp";
				dataType = "b";
			}
		}
		// Callers must treat an empty name as "no match", because the method never returns null
		// and never throws for unknown input.
		temp[0] = varibaleName;
		temp[1] = dataType;
		return temp;
	}

	/**
	 * 根据序号返回变量名与变量类型;
	 * @param index
	 * @return 0为变量名，1为变量类型；
	 */
	public static String[] getSM4TagWihtName(int index){
		// Element 0 holds the field name and element 1 holds its type. Indices 1-42 repeat
		// getSM1TagWihtName's tables in order: EF05 is 1-12, EF06 is 13-24, EF07 is 25-28, EF08 is
		// 29-33, EF09 is 34-41 and EF0A is 42. Their types also match, except uid, which is "b"
		// here and "ans" there. Index 0, negative indices and indices above 97 give two empty
		// strings.
		String[] returnVal = new String[2];
		// The three type strings are held in locals so every case assigns one of exactly these
		// values.
		String ans = "ans";
		String cn = "cn";
		String b = "b";
		String varibaleName = "";
		String dataType ="";
		switch (index){
		case 1 : 
			varibaleName = "klb";
			dataType = ans;
			break;
		case 2 : 
			varibaleName = "standardVersion";
			dataType = ans;
			break;
		case 3 : 
			varibaleName = "qfjg";
			dataType = ans;
			break;
		case 4 :
			varibaleName = "jgqhdm";
			dataType = cn;
			break;
		case 5 : 
			varibaleName = "fkjgzs";
			dataType = b;
			break;
		case 6 : 
			varibaleName = "issueTime";
			dataType = cn;
			break;
		case 7 :
			varibaleName = "invalidTime";
			dataType = cn;
			break;
		case 8 :
			varibaleName = "cjrzh";
			dataType = ans;
			break;
		case 9 : 
			varibaleName = "secCode";
			dataType = b;
			break;
		case 10 : 
			varibaleName = "uid";
			dataType = b;
			break;
		case 11 : 
			varibaleName = "yycsdm";
			dataType = cn;
			break;
		case 12 :
			varibaleName = "cardStatus";
			dataType = cn;
			break;
		case 13 : 
			varibaleName = "xm";
			dataType = ans;
			break;
		case 14 : 
			varibaleName = "xb";
			dataType = b;
			break;
		case 15 : 
			varibaleName = "mzdm";
			dataType = cn;
			break;
		case 16 :
			varibaleName = "csrq";
			dataType = cn;
			break;
		case 17 : 
			varibaleName = "sfzhm";
			dataType = ans;
			break;
		case 18 : 
			varibaleName = "hjdbm";
			dataType = cn;
			break;
		case 19 :
			varibaleName = "hjddz";
			dataType = ans;
			break;
		case 20 :
			varibaleName = "ssjdmc";
			dataType = ans;
			break;
		case 21 : 
			varibaleName = "gddh";
			dataType = ans;
			break;
		case 22 : 
			varibaleName = "yddh";
			dataType = ans;
			break;
		case 23 : 
			varibaleName = "cjrzh";
			dataType = ans;
			break;
		case 24 :
			varibaleName = "qfrq";
			dataType = cn;
			break;
		case 25 : 
			varibaleName = "whcddm";
			dataType = cn;
			break;
		case 26 : 
			varibaleName = "hyzkdm";
			dataType = cn;
			break;
		case 27 : 
			varibaleName = "zzmmdm";
			dataType = cn;
			break;
		case 28 :
			varibaleName = "hkxzdm";
			dataType = cn;
			break;
		case 29 : 
			varibaleName = "lxrxm";
			dataType = ans;
			break;
		case 30 : 
			varibaleName = "lxrgx";
			dataType = cn;
			break;
		case 31 : 
			varibaleName = "lxrdh";
			dataType = ans;
			break;
		case 32 :
			varibaleName = "jzdbm";
			dataType = cn;
			break;
		case 33 : 
			varibaleName = "jzddz";
			dataType = ans;
			break;
		case 34 :
			varibaleName = "cjlb";
			dataType = cn;
			break;
		case 35 :
			varibaleName = "cjdj";
			dataType = cn;
			break;
		case 36 :
			varibaleName = "slcjdj";
			dataType = cn;
			break;
		case 37 :
			varibaleName = "tlcjdj";
			dataType = cn;
			break;
		case 38 :
			varibaleName = "yycjdj";
			dataType = cn;
			break;
		case 39 :
			varibaleName = "ztcjdj";
			dataType = cn;
			break;
		case 40 :
			varibaleName = "zlcjdj";
			dataType = cn;
			break;
		case 41 :
			varibaleName = "jscjdj";
			dataType = cn;
			break;
		case 42 :
			varibaleName = "zp";
			dataType = b;
			break;
		case 43 :
			varibaleName = "yhzh";
			dataType = cn;
			break;
		
		case 44 :
			varibaleName = "khhbs";
			dataType = ans;
			break;
		case 45 :
			varibaleName = "khsj";
			dataType = cn;
			break;
		case 46 :
			varibaleName = "khrxm";
			dataType = ans;
			break;
		case 47 :
			varibaleName = "ljjyjl";
			dataType = cn;
			break;
		case 48 :
			varibaleName = "tjrzsflx";
			dataType = cn;
			break;
		case 49 :
			varibaleName = "gysy";
			dataType = cn;
			break;
		case 50 :
			// fkjgzs also appears at index 5 with type "b", while here it is "cn". A name
			// therefore does not identify one index or one type.
			varibaleName = "fkjgzs";
			dataType = cn;
			break;
			
		case 51 :
			varibaleName = "icCardCert";
			dataType = cn;
			break;
		case 52 :
			varibaleName = "icCardKey";
			dataType = cn;
			break;
		case 53 :
			// Indices 53-56 reuse names already given to 13, 23, 18 and 20. A lookup keyed by name
			// instead of index would merge these pairs.
			varibaleName = "xm";
			dataType = ans;
			break;
		case 54 :
			varibaleName = "cjrzh";
			dataType = ans;
			break;
		case 55 :
			varibaleName = "hjdbm";
			dataType = cn;
			break;
		case 56 :
			varibaleName = "ssjdmc";
			dataType = ans;
			break;
		case 57 :
			varibaleName = "jgsjwjHASH";
			dataType = b;
			break;
		case 58 :
			varibaleName = "jgsjwjSIGN";
			dataType = b;
			break;
		case 59 :
			varibaleName = "iccardSIGN";
			dataType = b;
			break;
		case 60 :
			varibaleName = "gxnd";
			dataType = cn;
			break;
		case 61 :
			varibaleName = "gxzt";
			dataType = cn;
			break;
		case 62 :
			varibaleName = "yhdc";
			dataType = cn;
			break;
		case 63 :
			varibaleName = "fnjtsrqk";
			dataType = ans;
			break;
		case 64 :
			varibaleName = "fnjtzfzk";
			dataType = ans;
			break;
		case 65 :
			varibaleName = "nypklkzk";
			dataType = ans;
			break;
		case 66 :
			varibaleName = "nyjtzfzk";
			dataType = ans;
			break;
		case 67 :
			varibaleName = "jdxx";
			dataType = ans;
			break;
		case 68 :
			varibaleName = "wrxyy";
			dataType = ans;
			break;
		case 69 :
			varibaleName = "sfsz";
			dataType = ans;
			break;
		case 70 :
			varibaleName = "sjycd";
			dataType = ans;
			break;
		case 71 : 
			varibaleName = "jyzt";
			dataType = cn;
			break;
		case 72 : 
			varibaleName = "jyxx";
			dataType = ans;
			break;
		case 73 : 
			varibaleName = "wjyshly";
			dataType = ans;
			break;
		case 74 :
			varibaleName = "wjyyy";
			dataType = ans;
			break;
		case 75 : 
			varibaleName = "ndfpbf";
			dataType = ans;
			break;
		case 76 : 
			varibaleName = "jyfpxq";
			dataType = ans;
			break;
		case 77 : 
			varibaleName = "sbzt";
			dataType = ans;
			break;
		case 78 :
			varibaleName = "ylbxzt";
			dataType = ans;
			break;
		case 79 : 
			varibaleName = "sfylbt";
			dataType = ans;
			break;
		case 80 : 
			varibaleName = "ybzt";
			dataType = ans;
			break;
		case 81 : 
			varibaleName = "sfybbt";
			dataType = ans;
			break;
		case 82 :
			varibaleName = "ndjzzfgsqk";
			dataType = ans;
			break;
		case 83 : 
			varibaleName = "ndflbtqk";
			dataType = ans;
			break;
		case 84 : 
			varibaleName = "sfxstyfw";
			dataType = ans;
			break;
		case 85 : 
			varibaleName = "tyfwxq";
			dataType = ans;
			break;
		case 86 :
			varibaleName = "sfzjgjz";
			dataType = ans;
			break;
		case 87 :
			varibaleName = "sfjtys";
			dataType = cn;
			break;
		case 88 :
			varibaleName = "qtjbzt";
			dataType = cn;
			break;
		case 89 :
			varibaleName = "qtjbzlzt";
			dataType = cn;
			break;
		case 90 :
			varibaleName = "qtjbwzlyy";
			dataType = ans;
			break;
		case 91 :
			varibaleName = "ndddfwlx";
			dataType = ans;
			break;
		case 92 :
			varibaleName = "wddffyy";
			dataType = ans;
			break;
		case 93 :
			varibaleName = "hxyfw";
			dataType = ans;
			break;
		case 94 :
			varibaleName = "ndgzzt";
			dataType = ans;
			break;
		case 95 :
			varibaleName = "ndgzxqqk";
			dataType = ans;
			break;
		case 96 :
			varibaleName = "ndhdqk";
			dataType = ans;
			break;
		case 97 :
			varibaleName = "bncjyy";
			dataType = ans;
			break;
		// An unknown index is printed to standard output, and the caller receives {"", ""}.
		default :
			System.out.println(index);
			break;
		}
		returnVal[0] = varibaleName;
		returnVal[1] = dataType;
		return returnVal;
	}

	/**
	 * Returns 14 hex characters, which cover ATR bytes 12 through 18. The atr array must hold at
	 * least 19 bytes, or the loop or the substring throws an index exception.
	 */
	public static String getUidByAtr(byte[] atr){

		StringBuffer uid = new StringBuffer();
		for (int i = 12; i < 19; i++) {
			uid.append(Integer.toHexString(atr[i]));
		}
		String atrToHexString = bytesToHexString(atr);
		// Each byte takes two characters in bytesToHexString's output, so characters 24 to 37 are
		// bytes 12 to 18. For example, a 19-byte ATR gives a 38-character string, and its last 14
		// characters are returned.
		uid = new StringBuffer(atrToHexString.substring(24, 38));
		return uid.toString();
	}
	
	/**
	 * Decodes pairs of uppercase hex digits into bytes. For example, "1F80" gives {0x1F, (byte)
	 * 0x80}. With an odd length the last character is ignored, since len rounds down. This method
	 * does not uppercase its input, so lowercase digits go through charToByte as -1. A null hex
	 * throws NullPointerException.
	 */
	public static byte[] hexStringToByte(String hex) {
	     int len = (hex.length() / 2);
	     byte[] result = new byte[len];
	     char[] achar = hex.toCharArray();
	     for (int i = 0; i < len ; i++) {
	      int pos = i * 2;
	      // The first character of each pair supplies the high nibble and the second the low one.
	      // For example, '1' and 'F' give (1 << 4) | 15 = 31 = 0x1F.
	      result[i] = (byte)(charToByte(achar[pos]) << 4 | charToByte(achar[pos + 1]));
	     }
	     return result;
	}
	
	/**
	 * Same decoding as hexStringToByte, but it returns null for null or empty input and uppercases
	 * first, so "0a" is read as "0A" and gives {0x0A}.
	 */
	public static byte[] hexStringToBytes(String hexString){
		if(hexString == null || hexString.equals("")){
			return null;
		}
		hexString=hexString.toUpperCase();
		// Integer division drops a trailing unpaired character, so "ABC" decodes to a single byte,
		// 0xAB.
		int length = hexString.length()/2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i*2;
			d[i] = (byte) (charToByte(hexChars[pos])<<4 | charToByte(hexChars[pos+1]));
		}
		return d;
		
	}
	/**
	 * 十六进制转二进制
	 * @param hex
	 * @return
	 */
	public static String hexToBin(String hex){  
        // BigInteger keeps no leading zeros, so "0F" gives "1111" rather than "00001111", and "00"
        // gives "0". Empty or non-hex text throws NumberFormatException. Lowercase digits are
        // accepted.
        return new BigInteger(hex, 16).toString(2);  
    }
	/**
	 * Lowercase hex of i, padded to at least two characters. For example, 10 gives "a", then "0a",
	 * while 300 gives "12c" unchanged.
	 */
	public static String inttoHexString(int i) {
		String s = Integer.toHexString(i);
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	public static void main(String[] args) {
		// Prints "84", the hex of 132, which already fills the two requested characters.
		System.out.println(getHexString(132, 2));
	}


	/**
	 * 将对象转换为Map（暂未限定类型）
	 * @param object
	 * @return
	 */
	public static Map<String, Object> obj2Map(Object object) {
		// Only fields declared by the object's own runtime class are read, so inherited fields are
		// not in the map. Each value is stored as its toString() text under the field's name. A
		// null object throws NullPointerException.
		Map<String, Object> maps = new HashMap<>();
		Field[] fields = object.getClass().getDeclaredFields();
		int l = fields.length;
		for (int i = 0; i < l; i++) {
			String fieldName = fields[i].getName();
			try {
				boolean flag = fields[i].isAccessible();
				// 设置对象的访问权限，保证对private的属性的访问(flag只是做个备份）
				fields[i].setAccessible(true);
				Object objValue = fields[i].get(object);
				// Null-valued fields get no entry at all, so a missing key and a null field look
				// the same to callers.
				if (objValue != null) {
					maps.put(fieldName, objValue.toString());
				}
				// 设置回原来的值
				fields[i].setAccessible(flag);
			} catch (IllegalArgumentException ex) {
				// A field that cannot be read is reported on standard error and left out of the
				// map, and the loop goes on with the next field.
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
		return maps;
	}
	/**
	 * 整理加载读卡器读取的卡信息
	 * @param cardInfo
	 * @return
	 */
	public static String processInfoToObj(String cardInfo) {
		// Splits the reader text on '+' into segments, reads each field from a fixed segment
		// position, and returns the filled ReadCard as a JSON string. Segments 4, 16 and 45 to 55
		// are not read.
		ReadCard cardinfo = new ReadCard();
		// split takes a regular expression, and '+' is a quantifier there, so it is escaped to
		// split on the literal character.
		String cardinfos[]= cardInfo.split("\\+");;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			// Within each segment the value is the part after the first ';' and is read as element
			// [1]. The input needs at least 95 segments (indices 0 to 94), each containing a ';'.
			// Otherwise an ArrayIndexOutOfBoundsException escapes, because only ParseException is
			// caught.
			String[] str_klb = cardinfos[0].split(";");
			String[] str_standardVersion = cardinfos[1].split(";");
			cardinfos[2].split(";");
			cardinfos[3].split(";");
			String[] str_issueTime = cardinfos[5].split(";");
			String[] str_invalidTime = cardinfos[6].split(";");
			String[] str_sfzhm = cardinfos[7].split(";");
			String[] str_secCode = cardinfos[8].split(";");
			String[] str_uid = cardinfos[9].split(";");
			String[] str_yycsdm = cardinfos[10].split(";");
			String[] str_cardStatus = cardinfos[11].split(";");
			String[] str_xm = cardinfos[12].split(";");
			String[] str_xb = cardinfos[13].split(";");
			String[] str_mzdm = cardinfos[14].split(";");
			String[] str_csrq = cardinfos[15].split(";");
			String[] str_hjdbm = cardinfos[17].split(";");
			String[] str_hjddz = cardinfos[18].split(";");
			String[] str_ssjdmc = cardinfos[19].split(";");
			String[] str_gddh = cardinfos[20].split(";");
			String[] str_yddh = cardinfos[21].split(";");
			String[] str_cjrzh = cardinfos[22].split(";");
			String[] str_qfrq = cardinfos[23].split(";");
			String[] str_whcddm = cardinfos[24].split(";");
			String[] str_hyzkdm = cardinfos[25].split(";");
			String[] str_zzmmdm = cardinfos[26].split(";");
			String[] str_hkxzdm = cardinfos[27].split(";");
			String[] str_lxrxm = cardinfos[28].split(";");
			String[] str_lxrgx = cardinfos[29].split(";");
			String[] str_lxrdh = cardinfos[30].split(";");
			String[] str_jzdbm = cardinfos[31].split(";");
			String[] str_jzddz = cardinfos[32].split(";");
			String[] str_cjlb = cardinfos[33].split(";");
			String[] str_cjdj = cardinfos[34].split(";");
			String[] str_slcjdj = cardinfos[35].split(";");
			String[] str_tlcjdj = cardinfos[36].split(";");
			String[] str_yycjdj = cardinfos[37].split(";");
			String[] str_ztcjdj = cardinfos[38].split(";");
			String[] str_zlcjdj = cardinfos[39].split(";");
			String[] str_jscjdj = cardinfos[40].split(";");
			cardinfos[41].split(";");
			String[] str_khhbs = cardinfos[42].split(";");
			String[] str_khsj = cardinfos[43].split(";");
			String[] str_khrxm = cardinfos[44].split(";");
			String[] str_gxnd = cardinfos[56].split(";");
			String[] str_gxzt = cardinfos[57].split(";");
			String[] str_yhdc = cardinfos[58].split(";");
			String[] str_fnjtsrqk = cardinfos[59].split(";");
			String[] str_fnjtzfzk = cardinfos[60].split(";");
			String[] str_nypklkzk = cardinfos[61].split(";");
			String[] str_nyjtzfzk = cardinfos[62].split(";");
			String[] str_jdxx = cardinfos[63].split(";");
			String[] str_wrxyy = cardinfos[64].split(";");
			String[] str_sfsz = cardinfos[65].split(";");
			String[] str_sjycd = cardinfos[66].split(";");
			String[] str_jyzt = cardinfos[67].split(";");
			String[] str_jyxx = cardinfos[68].split(";");
			String[] str_wjyshly = cardinfos[69].split(";");
			String[] str_wjyyy = cardinfos[70].split(";");
			String[] str_ndfpbf = cardinfos[71].split(";");
			String[] str_jyfpxq = cardinfos[72].split(";");
			String[] str_sbzt = cardinfos[73].split(";");
			String[] str_ylbxzt = cardinfos[74].split(";");
			String[] str_sfylbt = cardinfos[75].split(";");
			String[] str_ybzt = cardinfos[76].split(";");
			String[] str_sfybbt = cardinfos[77].split(";");
			String[] str_ndjzzfgsqk = cardinfos[78].split(";");
			String[] str_ndflbtqk = cardinfos[79].split(";");
			String[] str_sfxstyfw = cardinfos[80].split(";");
			String[] str_tyfwxq = cardinfos[81].split(";");
			String[] str_sfzjgjz = cardinfos[82].split(";");
			String[] str_sfjtys = cardinfos[83].split(";");
			String[] str_qtjbzt = cardinfos[84].split(";");
			String[] str_qtjbzlzt = cardinfos[85].split(";");
			String[] str_qtjbwzlyy = cardinfos[86].split(";");
			String[] str_ndddfwlx = cardinfos[87].split(";");
			String[] str_wddffyy = cardinfos[88].split(";");
			String[] str_hxyfw = cardinfos[89].split(";");
			String[] str_ndgzzt = cardinfos[90].split(";");
			String[] str_ndgzxqqk = cardinfos[91].split(";");
			String[] str_ndhdqk = cardinfos[92].split(";");
			String[] str_bncjyy = cardinfos[93].split(";");
			String[] str_zp = cardinfos[94].split(";");
			
			// All four dates are parsed before any setter runs. If one of them throws
			// ParseException, the card is refused with an IllegalArgumentException, as a short
			// input is refused.
			Date issueTime= sdf.parse(str_issueTime[1]);
			Date invalidTime= sdf.parse(str_invalidTime[1]);
			Date csrq= sdf.parse(str_csrq[1]);
			Date qfrq= sdf.parse(str_qfrq[1]);
			Date khsj = null;
			// Removing every '0' before the empty check treats an all-zero value such as
			// "00000000" as absent. In that case khsj stays null and is never parsed. Any value
			// with a nonzero digit must parse as yyyyMMdd, or the whole call fails.
			if(isEmpty(str_khsj[1].replaceAll("0", ""))) {
				khsj = null;
			}else {
				khsj = sdf.parse(str_khsj[1]);
			}
			// Each text value passes through one of two IterateAndReplaceObjectItems helpers,
			// removeZerosThenToString or removeFsThenToString, and the choice is fixed per field
			// in this list. Changing which helper a field uses changes the value stored in the
			// JSON.
			cardinfo.setKlb(IterateAndReplaceObjectItems.removeZerosThenToString(str_klb[1]));
			cardinfo.setStandardVersion(IterateAndReplaceObjectItems.removeZerosThenToString(str_standardVersion[1]));
			cardinfo.setIssueTime(issueTime);
			cardinfo.setInvalidTime(invalidTime);
			cardinfo.setSfzhm(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfzhm[1]));
			// The security code is stored exactly as read, with no cleanup.
			cardinfo.setSecCode(str_secCode[1]);
			// Only the first 14 characters are kept. A value shorter than 14 characters throws
			// StringIndexOutOfBoundsException, which is not caught here.
			cardinfo.setUid(str_uid[1].substring(0, 14));
			cardinfo.setYycsdm(IterateAndReplaceObjectItems.removeFsThenToString(str_yycsdm[1]));
			cardinfo.setCardStatus(IterateAndReplaceObjectItems.removeFsThenToString(str_cardStatus[1]));
			cardinfo.setXm(IterateAndReplaceObjectItems.removeZerosThenToString(str_xm[1]));
			// Every '0' is removed, not only padding. For example, "01" becomes "1" and "00"
			// becomes "".
			cardinfo.setXb(str_xb[1].replaceAll("0", ""));
			cardinfo.setMzdm(IterateAndReplaceObjectItems.removeFsThenToString(str_mzdm[1]));
			cardinfo.setCsrq(csrq);
			cardinfo.setHjdbm(IterateAndReplaceObjectItems.removeFsThenToString(str_hjdbm[1]));
			cardinfo.setHjddz(IterateAndReplaceObjectItems.removeZerosThenToString(str_hjddz[1]));
			cardinfo.setSsjdmc(IterateAndReplaceObjectItems.removeZerosThenToString(str_ssjdmc[1]));
			cardinfo.setGddh(IterateAndReplaceObjectItems.removeZerosThenToString(str_gddh[1]));
			cardinfo.setYddh(IterateAndReplaceObjectItems.removeZerosThenToString(str_yddh[1]));
			cardinfo.setCjrzh(IterateAndReplaceObjectItems.removeZerosThenToString(str_cjrzh[1]));
			cardinfo.setQfrq(qfrq);
			cardinfo.setWhcddm(IterateAndReplaceObjectItems.removeFsThenToString(str_whcddm[1]));
			cardinfo.setHyzkdm(IterateAndReplaceObjectItems.removeFsThenToString(str_hyzkdm[1]));
			cardinfo.setZzmmdm(IterateAndReplaceObjectItems.removeFsThenToString(str_zzmmdm[1]));
			cardinfo.setHkxzdm(IterateAndReplaceObjectItems.removeFsThenToString(str_hkxzdm[1]));
			cardinfo.setLxrxm(IterateAndReplaceObjectItems.removeZerosThenToString(str_lxrxm[1]));
			cardinfo.setLxrgx(IterateAndReplaceObjectItems.removeFsThenToString(str_lxrgx[1]));
			cardinfo.setLxrdh(IterateAndReplaceObjectItems.removeZerosThenToString(str_lxrdh[1]));
			cardinfo.setJzdbm(IterateAndReplaceObjectItems.removeFsThenToString(str_jzdbm[1]));
			cardinfo.setJzddz(IterateAndReplaceObjectItems.removeZerosThenToString(str_jzddz[1]));
			cardinfo.setCjlb(IterateAndReplaceObjectItems.removeFsThenToString(str_cjlb[1]));
			cardinfo.setCjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_cjdj[1]));
			cardinfo.setSlcjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_slcjdj[1]));
			cardinfo.setTlcjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_tlcjdj[1]));
			cardinfo.setYycjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_yycjdj[1]));
			cardinfo.setZtcjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_ztcjdj[1]));
			cardinfo.setZlcjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_zlcjdj[1]));
			cardinfo.setJscjdj(IterateAndReplaceObjectItems.removeFsThenToString(str_jscjdj[1]));
			// The photo value is hex text. It is decoded to bytes by hexStringToBytes and then
			// Base64-encoded for the JSON. An empty value makes hexStringToBytes return null,
			// which is then handed to the encoder.
			cardinfo.setZp(Base64.encodeToString(CommonUtil.hexStringToBytes(str_zp[1].replaceAll("\\+", "")), Base64.DEFAULT));
			cardinfo.setKhhbs(IterateAndReplaceObjectItems.removeZerosThenToString(str_khhbs[1]));
			// The setter is skipped for an all-zero khsj, so the ReadCard keeps whatever khsj
			// value it was created with.
			if(khsj != null) {
				cardinfo.setKhsj(khsj);
			}
			cardinfo.setKhrxm(IterateAndReplaceObjectItems.removeZerosThenToString(str_khrxm[1]));
			cardinfo.setGxnd(IterateAndReplaceObjectItems.removeFsThenToString(str_gxnd[1]));
			cardinfo.setGxzt(IterateAndReplaceObjectItems.removeFsThenToString(str_gxzt[1]));
			cardinfo.setYhdc(IterateAndReplaceObjectItems.removeFsThenToString(str_yhdc[1]));
			cardinfo.setFnjtsrqk(IterateAndReplaceObjectItems.removeZerosThenToString(str_fnjtsrqk[1]));
			cardinfo.setFnjtzfzk(IterateAndReplaceObjectItems.removeZerosThenToString(str_fnjtzfzk[1]));
			cardinfo.setNypklkzk(IterateAndReplaceObjectItems.removeZerosThenToString(str_nypklkzk[1]));
			cardinfo.setNyjtzfzk(IterateAndReplaceObjectItems.removeZerosThenToString(str_nyjtzfzk[1]));
			cardinfo.setJdxx(IterateAndReplaceObjectItems.removeZerosThenToString(str_jdxx[1]));
			cardinfo.setWrxyy(IterateAndReplaceObjectItems.removeZerosThenToString(str_wrxyy[1]));
			cardinfo.setSfsz(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfsz[1]));
			cardinfo.setSjycd(IterateAndReplaceObjectItems.removeZerosThenToString(str_sjycd[1]));
			cardinfo.setJyzt(IterateAndReplaceObjectItems.removeFsThenToString(str_jyzt[1]));
			cardinfo.setJyxx(IterateAndReplaceObjectItems.removeZerosThenToString(str_jyxx[1]));
			cardinfo.setWjyshly(IterateAndReplaceObjectItems.removeZerosThenToString(str_wjyshly[1]));
			cardinfo.setWjyyy(IterateAndReplaceObjectItems.removeZerosThenToString(str_wjyyy[1]));
			cardinfo.setNdfpbf(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndfpbf[1]));
			cardinfo.setJyfpxq(IterateAndReplaceObjectItems.removeZerosThenToString(str_jyfpxq[1]));
			cardinfo.setSbzt(IterateAndReplaceObjectItems.removeZerosThenToString(str_sbzt[1]));
			cardinfo.setYlbxzt(IterateAndReplaceObjectItems.removeZerosThenToString(str_ylbxzt[1]));
			cardinfo.setSfylbt(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfylbt[1]));
			cardinfo.setYbzt(IterateAndReplaceObjectItems.removeZerosThenToString(str_ybzt[1]));
			cardinfo.setSfybbt(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfybbt[1]));
			cardinfo.setNdjzzfgsqk(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndjzzfgsqk[1]));
			cardinfo.setNdflbtqk(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndflbtqk[1]));
			cardinfo.setSfxstyfw(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfxstyfw[1]));
			cardinfo.setTyfwxq(IterateAndReplaceObjectItems.removeZerosThenToString(str_tyfwxq[1]));
			cardinfo.setSfzjgjz(IterateAndReplaceObjectItems.removeZerosThenToString(str_sfzjgjz[1]));
			cardinfo.setSfjtys(IterateAndReplaceObjectItems.removeFsThenToString(str_sfjtys[1]));
			cardinfo.setQtjbzt(IterateAndReplaceObjectItems.removeFsThenToString(str_qtjbzt[1]));
			cardinfo.setQtjbzlzt(IterateAndReplaceObjectItems.removeFsThenToString(str_qtjbzlzt[1]));
			cardinfo.setQtjbwzlyy(IterateAndReplaceObjectItems.removeZerosThenToString(str_qtjbwzlyy[1]));
			cardinfo.setNdddfwlx(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndddfwlx[1]));
			cardinfo.setWddffyy(IterateAndReplaceObjectItems.removeZerosThenToString(str_wddffyy[1]));
			cardinfo.setHxyfw(IterateAndReplaceObjectItems.removeZerosThenToString(str_hxyfw[1]));
			cardinfo.setNdgzzt(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndgzzt[1]));
			cardinfo.setNdgzxqqk(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndgzxqqk[1]));
			cardinfo.setNdhdqk(IterateAndReplaceObjectItems.removeZerosThenToString(str_ndhdqk[1]));
			cardinfo.setBncjyy(IterateAndReplaceObjectItems.removeZerosThenToString(str_bncjyy[1]));
		} catch (ParseException e) {
			// The ParseException is wrapped as its cause, so callers can tell which date failed
			// from the nested message.
			throw new IllegalArgumentException(e);
		}
		// fastjson serializes the ReadCard object itself, not an array, through the static
		// toJSONString inherited from its JSON base class.
		String jsonString = JSONArray.toJSONString(cardinfo);
		return jsonString;
	}
	
	 /**
	  * Uppercase hex of the string's UTF-8 bytes, with two digits per byte. For example, "A" gives
	  * "41" and "é" gives "C3A9". A null srcStr throws NullPointerException.
	  */
	 public static String transToHexString(String srcStr) {
	        // 不带0x
	        String hexStr = "";
	        try {
	            hexStr = DatatypeConverter.printHexBinary(srcStr.getBytes("utf-8"));
	        } catch (UnsupportedEncodingException e) {
	            // UTF-8 support is required of every Java runtime, so this branch is not reached
	            // in practice. If it were, the method would return "".
	            e.printStackTrace();
	        }
	        return hexStr;
	    };
	
}
