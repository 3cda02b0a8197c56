/*
 * Pads record fields to fixed widths as hex text, and reverses that padding. iterAndReplaceItems
 * goes through a fixed set of map keys. Text fields are encoded by transToHexString (UTF-8 bytes
 * as uppercase hex) and padded with '0' by appendZeros. Code fields keep their raw value and are
 * padded with 'F' by appendFs. Missing fields get a string of '0' characters. removeFsThenToString
 * and removeZerosThenToString undo those two paddings, and bytesToHexString / hexStringToByte
 * convert between byte arrays and hex on their own. Every method is static and no state is shared
 * between calls.
 */
package com.dalletra.cdpf.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.util.encoders.Hex;

/**
 * 迭代map中的各项，进行16进制转换并替换原值
 */
public class IterateAndReplaceObjectItems {

	/**
	 * Builds lowercase hex, two characters per byte, so an n-byte array gives a 2n-character
	 * string.
	 */
	public static String bytesToHexString(byte[] src){   
		        StringBuilder stringBuilder = new StringBuilder("");
		        // Null and an empty array both give null rather than "", so callers must check for
		        // null.
		        if (src == null || src.length <= 0) {
		            return null;
		        }
		        for (int i = 0; i < src.length; i++) {
		            // Masking with 0xFF turns the signed byte into 0..255; without it, byte -1
		            // would print as "ffffffff" instead of "ff".
		            int v = src[i] & 0xFF;
		            String hv = Integer.toHexString(v);
		            // Integer.toHexString drops the leading zero, so byte 10 yields "a" and is
		            // padded to "0a" to keep every byte two characters wide.
		            if (hv.length() < 2) {
		                stringBuilder.append(0);
		            }
		            stringBuilder.append(hv);
		        }
		        return stringBuilder.toString();
    }
	/**
	 * Reads two hex characters per output byte in either case. An odd trailing character is
	 * ignored because len rounds down, and a null input throws NullPointerException.
	 */
	public static byte[] hexStringToByte(String hex) {
	        int len = (hex.length() / 2);
	        byte[] result = new byte[len];
	        char[] achar = hex.toCharArray();
	        for (int i = 0; i < len; i++) {
	            int pos = i * 2;
	            // The shift binds tighter than the OR, so "1F" gives (1 << 4) | 15 = 31. A
	            // character outside 0-9/A-F gives -1 from toByte, and -1 ORed in as the low half
	            // makes the whole byte 0xFF.
	            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
	        }
	        return result;
    }

	/**
	 * Only the digits 0-9 and the letters A-F in either case map to 0-15. Any other character
	 * gives -1.
	 */
	private static int toByte(char c) { 
	        byte b = (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c)); 
	        return b; 
    }

	/**
	 * Rewrites the given map in place, replacing each listed key's value with its padded hex form,
	 * and returns that same map. A key that is absent and a key mapped to null both take the
	 * all-'0' default branch. Each present value is turned into a string with toString.
	 */
	public static Map<String, Object> iterAndReplaceItems(Map<String, Object> map) {
		if (map.get("klb") == null) {
			map.put("klb", "00");
		} else {
			// Width arguments count bytes, and the padded string is twice that many characters.
			// For example, klb "A" becomes "41", which already fills width 1. A value whose
			// encoding is longer than the width is kept at full length, with only a console
			// message.
			map.put("klb",
					appendZeros(transToHexString(map.get("klb").toString()), 1));
		}
		if (map.get("standardVersion") == null) {
			map.put("standardVersion", "00000000");
		} else {
			map.put("standardVersion",
					appendZeros(
							transToHexString(map.get("standardVersion")
									.toString()), 4));
		}
		if (map.get("officeName") == null) {
			map.put("officeName",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("officeName",
					appendZeros(
							transToHexString(map.get("officeName").toString()),
							90));
		}
		if (map.get("officeCode") == null) {
			map.put("officeCode", "0000000000000000000000");
		} else {
			// Keeps only the first 8 characters of officeCode, used raw without hex conversion,
			// then pads with 'F' to 22 characters. A value shorter than 8 characters makes
			// substring throw StringIndexOutOfBoundsException.
			map.put("officeCode",
					appendFs(
							map.get("officeCode").toString().substring(0, 8),
							11));
		}
		if (map.get("hjdbm")==null) {
			map.put("zoneCode1","000000");
		}else{
			// zoneCode1 is a new key derived from the raw hjdbm value, read before hjdbm itself is
			// padded further down: its first 4 characters followed by "00", for example "110101"
			// gives "110100". An hjdbm shorter than 4 characters makes substring throw.
			map.put("zoneCode1", (map.get("hjdbm").toString().substring(0, 4))+"00");
		}
		if (map.get("xm") == null) {
			map.put("xm",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("xm",
					appendZeros(transToHexString(map.get("xm").toString()), 100));
		}
		if (map.get("xb")==null) {
			map.put("xb", "00");
		}else{
			// Puts a single '0' in front of xb with no width check, so "1" gives "01" but "12"
			// gives "012".
			map.put("xb","0"+ map.get("xb").toString());
		}
		if (map.get("mzdm") == null) {
			map.put("mzdm", "00");
		} else {
			// Code fields like this one are stored as given, not hex-encoded, so "1" becomes "1F"
			// and "01" stays "01".
			map.put("mzdm", appendFs(map.get("mzdm").toString(), 1));
		}
		if (map.get("sfzhm") == null) {
			map.put("sfzhm", "000000000000000000000000000000000000");
		} else {
			map.put("sfzhm",
					appendZeros(transToHexString(map.get("sfzhm").toString()),
							18));
		}
		if (map.get("hjdbm") == null) {
			map.put("hjdbm", "000000000000");
		} else {
			map.put("hjdbm", appendFs(map.get("hjdbm").toString(), 6));
		}
		if (map.get("hjddz") == null) {
			map.put("hjddz",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("hjddz",
					appendZeros(transToHexString(map.get("hjddz").toString()),
							240));
		}
		if (map.get("ssjdmc") == null) {
			map.put("ssjdmc",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ssjdmc",
					appendZeros(
							transToHexString(map.get("ssjdmc").toString()), 240));
		}
		if (map.get("gddh") == null) {
			map.put("gddh", "0000000000000000000000000000000000000000");
		} else {
			map.put("gddh", appendZeros(transToHexString(map.get("gddh").toString()), 20));
		}
		if (map.get("yddh") == null) {
			map.put("yddh", "0000000000000000000000000000000000000000");
		} else {
			map.put("yddh", appendZeros(transToHexString(map.get("yddh").toString()), 20));
		}
		if (map.get("cjrzh") == null) {
			map.put("cjrzh", "00000000000000000000000000000000000000000000000000");
		} else {
			map.put("cjrzh", appendZeros(transToHexString(map.get("cjrzh").toString()), 25));
		}
		if (map.get("whcddm") == null) {
			map.put("whcddm", "00");
		} else {
			map.put("whcddm", appendFs(map.get("whcddm").toString(), 1));
		}
		if (map.get("hyzkdm") == null) {
			map.put("hyzkdm", "00");
		} else {
			map.put("hyzkdm", appendFs(map.get("hyzkdm").toString(), 1));
		}
		if (map.get("zzmmdm") == null) {
			map.put("zzmmdm", "00");
		} else {
			map.put("zzmmdm", appendFs(map.get("zzmmdm").toString(), 1));
		}
		if (map.get("hkxzdm") == null) {
			map.put("hkxzdm", "00");
		} else {
			map.put("hkxzdm", appendFs(map.get("hkxzdm").toString(), 1));
		}
		if (map.get("lxrxm") == null) {
			map.put("lxrxm",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("lxrxm",
					appendZeros(transToHexString(map.get("lxrxm").toString()), 100));
		}
		if (map.get("lxrgx") == null) {
			map.put("lxrgx", "00");
		} else {
			map.put("lxrgx", appendFs(map.get("lxrgx").toString(), 1));
		}
		if (map.get("lxrdh") == null) {
			map.put("lxrdh", "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("lxrdh",
					appendZeros(transToHexString(map.get("lxrdh").toString()), 100));
		}
		if (map.get("jzdbm") == null) {
			map.put("jzdbm", "000000000000");
		} else {
			map.put("jzdbm", appendFs(map.get("jzdbm").toString(), 6));
		}
		if (map.get("jzddz") == null) {
			map.put("jzddz", "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("jzddz",
					appendZeros(transToHexString(map.get("jzddz").toString()), 240));
		}
		if (map.get("cjlb") == null) {
			map.put("cjlb", "00");
		} else {
			map.put("cjlb", appendFs(map.get("cjlb").toString(), 1));
		}
		if (map.get("cjdj") == null) {
			map.put("cjdj", "00");
		} else {
			map.put("cjdj", appendFs(map.get("cjdj").toString(), 1));
		}
		if (map.get("slcjdj") == null) {
			map.put("slcjdj", "00");
		} else {
			map.put("slcjdj", appendFs(map.get("slcjdj").toString(), 1));
		}
		if (map.get("tlcjdj") == null) {
			map.put("tlcjdj", "00");
		} else {
			map.put("tlcjdj", appendFs(map.get("tlcjdj").toString(), 1));
		}
		if (map.get("yycjdj") == null) {
			map.put("yycjdj", "00");
		} else {
			map.put("yycjdj", appendFs(map.get("yycjdj").toString(), 1));
		}
		if (map.get("ztcjdj") == null) {
			map.put("ztcjdj", "00");
		} else {
			map.put("ztcjdj", appendFs(map.get("ztcjdj").toString(), 1));
		}
		if (map.get("zlcjdj") == null) {
			map.put("zlcjdj", "00");
		} else {
			map.put("zlcjdj", appendFs(map.get("zlcjdj").toString(), 1));
		}
		if (map.get("jscjdj") == null) {
			map.put("jscjdj", "00");
		} else {
			map.put("jscjdj", appendFs(map.get("jscjdj").toString(), 1));
		}
		if (map.get("zh") == null) {
			map.put("zh", "0000000000000000000000000000000000000000");
		} else {
			// zh is padded with 'F' to 40 characters, unlike most long fields, which are
			// hex-encoded and padded with '0'.
			map.put("zh", appendFs(map.get("zh").toString(), 20));
		}
		if (map.get("khhbs") == null) {
			map.put("khhbs",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("khhbs",
					appendZeros(transToHexString(map.get("khhbs").toString()), 100));
		}
		if (map.get("khrxm") == null) {
			map.put("khrxm",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("khrxm",
					appendZeros(transToHexString(map.get("khrxm").toString()), 100));
		}
		if (map.get("gxnd") == null) {
			map.put("gxnd", "00000000");
		} else {
			map.put("gxnd", appendFs(map.get("gxnd").toString(), 4));
		}
		if (map.get("gxzt") == null) {
			map.put("gxzt", "00");
		} else {
			map.put("gxzt", appendFs(map.get("gxzt").toString(), 1));
		}
		if (map.get("yhdc") == null) {
			map.put("yhdc", "00");
		} else {
			map.put("yhdc", appendFs(map.get("yhdc").toString(), 1));
		}
		if (map.get("fnjtsrqk") == null) {
			map.put("fnjtsrqk",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("fnjtsrqk",
					appendZeros(transToHexString(map.get("fnjtsrqk").toString()), 60));
		}
		if (map.get("fnjtzfzk") == null) {
			map.put("fnjtzfzk",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("fnjtzfzk",
					appendZeros(transToHexString(map.get("fnjtzfzk").toString()), 100));
		}
		if (map.get("nypklkzk") == null) {
			map.put("nypklkzk",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("nypklkzk",
					appendZeros(transToHexString(map.get("nypklkzk").toString()), 40));
		}
		if (map.get("nyjtzfzk") == null) {
			map.put("nyjtzfzk",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("nyjtzfzk",
					appendZeros(transToHexString(map.get("nyjtzfzk").toString()), 60));
		}
		if (map.get("jdxx") == null) {
			map.put("jdxx",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("jdxx",
					appendZeros(transToHexString(map.get("jdxx").toString()), 70));
		}
		if (map.get("wrxyy") == null) {
			map.put("wrxyy",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("wrxyy",
					appendZeros(transToHexString(map.get("wrxyy").toString()), 40));
		}
		if (map.get("sfsz") == null) {
			map.put("sfsz", "000000");
		} else {
			// sfsz is hex-encoded, so a one-character value "1" becomes "31" and then "310000" at
			// width 3.
			map.put("sfsz",
					appendZeros(transToHexString(map.get("sfsz").toString()), 3));
		}
		if (map.get("sjycd") == null) {
			map.put("sjycd",
					"000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("sjycd",appendZeros(transToHexString(map.get("sjycd").toString()), 30));
		}
		if (map.get("jyzt") == null) {
			map.put("jyzt", "000000");
		} else {
			map.put("jyzt", appendFs(map.get("jyzt").toString(), 3));
		}
		if (map.get("jyxx") == null) {
			map.put("jyxx",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("jyxx",
					appendZeros(transToHexString(map.get("jyxx").toString()), 40));
		}
		if (map.get("wjyshly") == null) {
			map.put("wjyshly",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("wjyshly",appendZeros(transToHexString(map.get("wjyshly").toString()), 40));
		}
		if (map.get("wjyyy") == null) {
			map.put("wjyyy",
					"000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("wjyyy",appendZeros(transToHexString(map.get("wjyyy").toString()), 30));
		}
		if (map.get("ndfpbf") == null) {
			map.put("ndfpbf",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ndfpbf",appendZeros(transToHexString(map.get("ndfpbf").toString()), 120));
		}
		if (map.get("jyfpxq") == null) {
			map.put("jyfpxq",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("jyfpxq",appendZeros(transToHexString(map.get("jyfpxq").toString()), 100));
		}
		if (map.get("sbzt") == null) {
			map.put("sbzt",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("sbzt",appendZeros(transToHexString(map.get("sbzt").toString()), 90));
		}
		if (map.get("ylbxzt") == null) {
			map.put("ylbxzt", "000000");
		} else {
			map.put("ylbxzt", appendZeros(transToHexString(map.get("ylbxzt").toString()), 3));
		}
		if (map.get("sfylbt") == null) {
			map.put("sfylbt", "000000");
		} else {
			map.put("sfylbt",appendZeros(transToHexString(map.get("sfylbt").toString()), 3));
		}
		if (map.get("ybzt") == null) {
			map.put("ybzt", "000000");
		} else {
			map.put("ybzt",appendZeros(transToHexString(map.get("ybzt").toString()), 3));
		}
		if (map.get("sfybbt") == null) {
			map.put("sfybbt", "000000");
		} else {
			map.put("sfybbt",appendZeros(transToHexString(map.get("sfybbt").toString()), 3));
		}
		if (map.get("ndjzzfgsqk") == null) {
			map.put("ndjzzfgsqk",
					"000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ndjzzfgsqk",appendZeros(transToHexString(map.get("ndjzzfgsqk").toString()), 210));
		}
		if (map.get("ndflbtqk") == null) {
			map.put("ndflbtqk",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ndflbtqk",appendZeros(transToHexString(map.get("ndflbtqk").toString()), 100));
		}
		if (map.get("sfxstyfw") == null) {
			map.put("sfxstyfw", "000000");
		} else {
			map.put("sfxstyfw",appendZeros(transToHexString(map.get("sfxstyfw").toString()), 3));
		}
		if (map.get("tyfwxq") == null) {
			map.put("tyfwxq",
					"00000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("tyfwxq",appendZeros(transToHexString(map.get("tyfwxq").toString()), 40));
		}
		if (map.get("sfzjgjz") == null) {
			map.put("sfzjgjz", "000000");
		} else {
			map.put("sfzjgjz",appendZeros(transToHexString(map.get("sfzjgjz").toString()), 3));
		}
		if (map.get("sfjtys") == null) {
			map.put("sfjtys", "000000");
		} else {
			// This field and the two after it take the raw value padded with 'F' to 6 characters,
			// while the neighbouring width-3 fields are hex-encoded and padded with '0'.
			map.put("sfjtys", appendFs(map.get("sfjtys").toString(), 3));
		}
		if (map.get("qtjbzt") == null) {
			map.put("qtjbzt", "000000");
		} else {
			map.put("qtjbzt", appendFs(map.get("qtjbzt").toString(), 3));
		}
		if (map.get("qtjbzlzt") == null) {
			map.put("qtjbzlzt", "000000");
		} else {
			map.put("qtjbzlzt", appendFs(map.get("qtjbzlzt").toString(), 3));
		}
		if (map.get("qtjbwzlyy") == null) {
			map.put("qtjbwzlyy","000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("qtjbwzlyy",appendZeros(transToHexString(map.get("qtjbwzlyy").toString()), 60));
		}
		if (map.get("ndddfwlx") == null) {
			map.put("ndddfwlx","000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ndddfwlx",appendZeros(transToHexString(map.get("ndddfwlx").toString()), 30));
		}
		if (map.get("wddffyy") == null) {
			map.put("wddffyy","00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("wddffyy",appendZeros(transToHexString(map.get("wddffyy").toString()), 70));
		}
		if (map.get("hxyfw") == null) {
			map.put("hxyfw","00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("hxyfw",appendZeros(transToHexString(map.get("hxyfw").toString()), 70));
		}
		if (map.get("ndgzzt") == null) {
			map.put("ndgzzt", "000000");
		} else {
			map.put("ndgzzt", appendZeros(transToHexString(map.get("ndgzzt").toString()), 3));
		}
		if (map.get("ndgzxqqk") == null) {
			map.put("ndgzxqqk","000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("ndgzxqqk",appendZeros(transToHexString(map.get("ndgzxqqk").toString()), 210));
		}
		if (map.get("ndhdqk") == null) {
			map.put("ndhdqk","000000");
		} else {
			map.put("ndhdqk", appendZeros(transToHexString(map.get("ndhdqk").toString()), 3));
		}
		if (map.get("bncjyy") == null) {
			map.put("bncjyy", "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		} else {
			map.put("bncjyy", appendZeros(transToHexString(map.get("bncjyy").toString()), 90));
		}
		// The returned map is the argument itself, so the caller's map already holds the new
		// values.
		return map;
	}

	/**
	 * Pads on the right with '0' until the string is 2*i characters. For example, "3132" with i=4
	 * gives "31320000". Strings at or above that length come back unchanged.
	 */
	public static String appendZeros(String hex, int i) {
		// k is the number of hex characters still missing. A negative k means the value is too
		// long for the field, and the string is not truncated.
		int k = 2 * i - hex.length();
        if (k>0) {
        	for(int j=0; j<k; j++){
        		hex+="0";
        	}
        }
        // The over-length case only prints to standard output. It does not throw or cut the value,
        // so the caller gets a string wider than the field.
        if (k<0) {
        	System.out.println("数据长度有问题");
        }
        return hex;
	}

	/**
	 * Same padding rule as appendZeros, but the filler is 'F'. For example, "1" with i=1 gives
	 * "1F".
	 */
	public static String appendFs(String hex, int i) {
		int k = 2 * i - hex.length();
        if (k>0) {
        	for(int j=0; j<k; j++){
        		hex+="F";
        	}
        }
        if (k<0) {
        	System.out.println("数据长度有问题");
        }
        return hex;
	}

	/**
	 * Converts the value's UTF-8 bytes to uppercase hex. An ASCII character takes 2 hex characters
	 * and a CJK character takes 6, so a width of 100 holds at most 33 such characters.
	 */
	public static String transToHexString(String value) {
		try {
			return DatatypeConverter.printHexBinary(value.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Only reached through the checked exception; UTF-8 is a charset every Java platform
			// must provide. An empty result would then be fully zero-padded by appendZeros.
			return "";
		}
	}

	/**
	 * Undoes appendFs by deleting every uppercase 'F' in the string, including any inside the
	 * value. For example, "1F" gives "1". A lowercase 'f' is kept.
	 */
	public static String removeFsThenToString(String string) {
		String str = "";
		// Empty input returns "" directly. A null input fails with NullPointerException, because
		// it passes this check and replaceAll is then called on null.
		if (!"".equals(string)) {
			str = string.replaceAll("F", "");
		}
		return str;
	}

	/**
	 * Undoes toHexthenAppendZeros: the hex text is cut at its padding and decoded as UTF-8. For
	 * example, "31320000" gives "12".
	 */
	public static String removeZerosThenToString(String string) {
		String str = "";
		// A string made only of '0' characters, or an empty one, is treated as an unset field and
		// yields "".
		if (!"".equals(string.replaceAll("0", ""))) {
			char [] string_chars = string.toCharArray();
			// With no "00" anywhere, there is no padding to remove, so the whole string is
			// decoded.
			if (string.indexOf("00")==-1) {
				try {
					str = new String(Hex.decode(string), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				// 截取到第一个字节对齐的"00"填充处再解码
				for (int i = 0; i < string_chars.length; i+=2) {
					// Only pairs starting at even offsets are tested, so "00" must fall on a byte
					// boundary. A "00" at offset 0 is skipped, so a value starting with a zero
					// byte is not mistaken for empty padding.
					if ("0".equals(String.valueOf(string_chars[i]))
							&&"0".equals(String.valueOf(string_chars[i+1]))
							&&(i!=0)) {
						try {
							// Decodes only the hex before the first aligned zero byte. If decoding
							// throws UnsupportedEncodingException, the stack trace is printed and
							// the result stays "".
							str = new String(Hex.decode(string.substring(0, i)), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Stops at the first aligned "00", so anything after it, including later
						// non-zero bytes, is dropped.
						break;
					}
				}
			}
		}
		return str;
	}

	/**
	 * Passes the string straight to appendFs without any hex conversion, so the input must already
	 * be in its stored form.
	 */
	public static String toHexthenAppendFs(String string,int length) {
		return appendFs(string, length);
	}

	/**
	 * Hex-encodes the string as UTF-8 and pads it with '0' to 2*length characters, the same
	 * treatment iterAndReplaceItems gives text fields.
	 */
	public static String toHexthenAppendZeros(String string,int length) {
		return appendZeros(transToHexString(string), length);
	}
}
