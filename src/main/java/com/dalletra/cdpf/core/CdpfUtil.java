/*
 * Static helpers that run user-card and PSAM authentication through a CdpfApp, which carries each
 * command to the user card, to the PSAM or to an HTTP endpoint. Authentication takes a random from
 * the user card and gets key material either from a server POST or from PSAM commands. It folds 32
 * hex characters into 16 by XOR and writes the result back to the user card, with status "9000"
 * meaning success. selectFile walks a slash-separated path with one select command per element,
 * and getPicData reads a length-prefixed record in chunks. Instance fields and
 * getKeyIdAnWriteFilePath map a numeric code to a file path, a key id and two tags, and two lookup
 * methods map two-digit codes to fixed strings.
 */
package com.dalletra.cdpf.core;

import com.alibaba.fastjson.JSONArray;
import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;
import com.dalletra.cdpf.util.CommonUtil;
import com.dalletra.cdpf.util.Constant;

import java.util.Date;
import java.util.Map;

public class CdpfUtil {
	/**
	 * Path strings for the DDF1 files. Each ends in a slash, and only the EF05 entry has a leading
	 * segment, so splitting it on '/' gives two elements: one of 10 characters and one of 4.
	 */
	private String DDF1EF05 = "D156000137/EF05/";
	private String DDF1EF06 = "EF06/";
	private String DDF1EF07 = "EF07/";
	private String DDF1EF08 = "EF08/";
	private String DDF1EF09 = "EF09/";
	private String DDF1EF0A = "EF0A/";
	private String DDF1EF0B = "EF0B/";
	private String DDF1EF0C = "EF0C/";
	private String DDF1EF0D = "EF0D/";
	private String DDF1EF0E = "EF0E/";
	private String DDF1EF0F = "EF0F/";
	private String DDF1EF10 = "EF10/";
	private String DDF1EF11 = "EF11/";
	private String DDF1EF12 = "EF12/";
	private String DDF1EF13 = "EF13/";
	private String DDF1EF14 = "EF14/";

	/**
	 * DF01 paths hold both segments and have no trailing slash, so a split gives exactly two
	 * 4-character elements.
	 */
	private String DF01EF05 = "DF01/EF05";
	private String DF01EF06 = "DF01/EF06";
	private String DF01EF07 = "DF01/EF07";
	private String DF01EF08 = "DF01/EF08";
	private String DF01EF09 = "DF01/EF09";
	private String DF01EF0A = "DF01/EF0A";
	private String DF01EF0B = "DF01/EF0B";
	private String DF01EF0C = "DF01/EF0C";

	/**
	 * Two-hex-digit key ids numbered within each directory. The DF01 ids restart at "01", so the
	 * same id string appears in both groups.
	 */
	String DDF1EF05KEYID = "01";
	String DDF1EF06KEYID = "02";
	String DDF1EF07KEYID = "03";
	String DDF1EF08KEYID = "04";
	String DDF1EF09KEYID = "05";
	String DDF1EF0AKEYID = "06";
	String DDF1EF0BKEYID = "07";
	String DDF1EF0CKEYID = "08";
	String DDF1EF0DKEYID = "09";
	String DDF1EF0EKEYID = "0A";
	String DDF1EF0FKEYID = "0B";
	String DDF1EF11KEYID = "0C";
	String DDF1EF12KEYID = "0D";
	String DF01EF05KEYID = "01";
	String DF01EF06KEYID = "02";
	String DF01EF07KEYID = "03";
	String DF01EF08KEYID = "04";
	String DF01EF09KEYID = "05";
	String DF01EF0AKEYID = "06";
	String DF01EF0BKEYID = "07";
	String DF01EF0CKEYID = "08";

	/**
	 * XORs two hex strings byte by byte over the length of the first. The second must decode to at
	 * least as many bytes, or the indexing throws. Example: "1234" and "1030" give 12^10=02 and
	 * 34^30=04, so the result is "0204".
	 */
	private static String StringXor(String str1, String str2) {
		byte[] data1 = CommonUtil.hexStringToByte(str1);
		byte[] data2 = CommonUtil.hexStringToByte(str2);
		for (int i = 0; i < data1.length; i++) {
			data1[i] ^= data2[i];
		}
		return CommonUtil.bytesToHexString(data1);
	}
	
	
	
	/**
	 * 在线认证：取用户卡随机数，向服务器请求密钥数据，
	 * 32位结果两半异或后写入用户卡，其他结果原样返回。
	 */
	protected static String cardAuth_Online(String url, String fileTag, String inDex, String partIndex, CdpfApp cdpfApp,String signTime,String signAlg) {
		/**
		 * 第一步获取随机数
		 */
		String responseData = null;
		// Asks the user card for 8 bytes of random (Le 08). The response data is used without a
		// status check, both in the POST parameters and, for SM4, appended to the key written
		// back.
		CmdRequestDto cmdRequestDto = new CmdRequestDto();
		cmdRequestDto.setClaStr("00");
		cmdRequestDto.setInsStr("84");
		cmdRequestDto.setP1Str("00");
		cmdRequestDto.setP2Str("00");
		cmdRequestDto.setLeStr("08");
		CmdResponseDto cmdResponse = cdpfApp.sendUserCardCmd(cmdRequestDto);
		responseData = cmdResponse.getResponseData();
		PostArgumentDto postArgumentDto = new PostArgumentDto();
		postArgumentDto.setRequestUrl(url);
		// For SM4 the seed sent to the server gets "01" in front; every other algorithm sends
		// signTime unchanged.
		switch (signAlg) {
		case "SM4":
			signTime = "01" + signTime;
			break;
		default:
			break;
		}
		// The seed parameter carries the caller's signTime, while the signTime parameter is the
		// current time in milliseconds. The printed line calls new Date() again, so its value may
		// differ from the one sent.
		postArgumentDto.setCardAuthParams("&alg="+signAlg+"&seed="+signTime+"&random="+responseData+"&partIndex="+partIndex+"&inDex="+inDex+"&signTime="+new Date().getTime());
		System.out.println("&alg="+signAlg+"&seed="+signTime+"&random="+responseData+"&partIndex="+partIndex+"&inDex="+inDex+"&signTime="+new Date().getTime());
		// The response is parsed as JSON and the key is read from model.data. A missing model
		// object makes the next get throw, and a missing data value makes the method return null.
		Map<String, Object> map = (Map<String, Object>) JSONArray.parse(cdpfApp.sendPost(postArgumentDto));
		map = (Map<String, Object>) map.get("model");
		String resultKey = (String) map.get("data");// 服务器返回的密钥数据
		if (null != resultKey) {
			// A data value that isn't 32 characters long is returned to the caller as is, and
			// nothing is sent to the card.
			if (resultKey.length() != 32) {
				return resultKey;
			} else {
				String[] resultArray = new String[2];
				resultArray[0] = resultKey.substring(0, 16);
				resultArray[1] = resultKey.substring(16, 32);
				// Folds the 32 characters into 16 by XORing the halves; for example,
				// "1111111111111111" and "2222222222222222" give "3333333333333333".
				String result = StringXor(resultArray[0], resultArray[1]);
				CmdRequestDto cmdRequestToUser = new CmdRequestDto();
				cmdRequestToUser.setClaStr("00");
				cmdRequestToUser.setInsStr("82");
				cmdRequestToUser.setP1Str("00");
				cmdRequestToUser.setP2Str(fileTag);
				// The SM4 case has no break: it appends the card random and falls into the SM1
				// case, which sets the data. Any other algorithm sends the command with no data
				// set.
				switch (signAlg) {
				case "SM4":
					result+=responseData;
				case "SM1":
					cmdRequestToUser.setDataStr(result);
				}
				
				CmdResponseDto cmdResponseDto = cdpfApp.sendUserCardCmd(cmdRequestToUser);
				/**
				 * 4.解密密钥写入密钥空间结果判断
				 */
				if (!"9000".equals(cmdResponseDto.getResponseStatus())) {
					resultKey = "false";
				} else {
					resultKey = "true";
				}
			}
		}
		return resultKey;
	}
	
	/**
	 * PSAM算法SM4-将服务器的密文密钥发送给PSAM卡
	 * 			SM1-将密钥标识发送给PSAM卡，由PSAM卡计算后发送给用户卡。
	 */
	protected static boolean cardAuth_PSAM(String fileTag, String psamTag, String keyText,CdpfApp cdpfApp,String keyId,String signAlg) {
		// The algorithm is checked before any command is sent, so an unknown algorithm returns
		// false without touching either card. Both branches run in the same order: random from the
		// user card, PSAM select, key load into the PSAM, PSAM computation on the random, then the
		// folded result written to the user card.
		if ("SM4".equals(signAlg)) {
			/**
			 * 第一步获取随机数
			 */
			String responseData = null;
			CmdRequestDto cmdRequestDto1 = new CmdRequestDto();
			cmdRequestDto1.setClaStr("00");
			cmdRequestDto1.setInsStr("84");
			cmdRequestDto1.setP1Str("00");
			cmdRequestDto1.setP2Str("00");
			cmdRequestDto1.setLeStr("08");
			CmdResponseDto cmdResponse1 = cdpfApp.sendUserCardCmd(cmdRequestDto1);
			responseData = cmdResponse1.getResponseData();
	
			// 第二步：选择PSAM文件DDF2/ADF1
			if (!selectFile("DDF2/ADF1", Constant.CARD_TYPE_PSAM, cdpfApp)) {
				return false;
			}
	
			// 第三步：送服务器端密文密钥给PSAM
			CmdRequestDto cmdRequestPsam2 = new CmdRequestDto();
			cmdRequestPsam2.setClaStr("BF");
			cmdRequestPsam2.setInsStr("DE");
			// psamTag supplies P1 and P2 from its first four hex characters, so it must be at
			// least four characters long.
			cmdRequestPsam2.setP1Str(psamTag.substring(0, 2));
			cmdRequestPsam2.setP2Str(psamTag.substring(2, 4));
			// The data is, in order: "01", the upper-cased key id, the server ciphertext key, the
			// 8-byte card random and 8 zero bytes.
			cmdRequestPsam2.setDataStr("01"+keyId.toUpperCase()+keyText+responseData+"0000000000000000");
			CmdResponseDto cmdResponsePsam2 = cdpfApp.sendCmdToPSAM(cmdRequestPsam2);
			if (!"9000".equals(cmdResponsePsam2.getResponseStatus())) {
				return false;
			}
	
			// 第四步：将用户卡随机数送PSAM计算
			String randomResponseDataPsam2 = null;
			CmdRequestDto cmdRequestPsam3 = new CmdRequestDto();
			cmdRequestPsam3.setClaStr("80");
			cmdRequestPsam3.setInsStr("FA");
			cmdRequestPsam3.setP1Str("00");
			cmdRequestPsam3.setP2Str("00");
			// The random is padded with 8 zero bytes, and status "61" is accepted here as well as
			// "9000".
			cmdRequestPsam3.setDataStr(responseData + "0000000000000000");
			CmdResponseDto cmdResponsePsam3 = cdpfApp.sendCmdToPSAM(cmdRequestPsam3);
			randomResponseDataPsam2 = cmdResponsePsam3.getResponseData();
			if (!"9000".equals(cmdResponsePsam3.getResponseStatus()) && !"61".equals(cmdResponsePsam3.getResponseStatus())) {
				return false;
			}
			String[] keyPsam2 = new String[2];
			// The PSAM result must hold at least 32 hex characters, or substring throws. Its two
			// halves are XORed into the 16-character value written to the user card.
			keyPsam2[0] = randomResponseDataPsam2.substring(0, 16);
			keyPsam2[1] = randomResponseDataPsam2.substring(16, 32);
			String resultPsam2 = StringXor(keyPsam2[0], keyPsam2[1]);
	
			CmdRequestDto cmdRequestToUser = new CmdRequestDto();
			cmdRequestToUser.setClaStr("00");
			cmdRequestToUser.setInsStr("82");
			cmdRequestToUser.setP1Str("00");
			cmdRequestToUser.setP2Str(fileTag);
			// Unlike the SM1 branch, SM4 appends the card random after the folded value, as
			// cardAuth_Online does.
			cmdRequestToUser.setDataStr(resultPsam2+responseData);
			CmdResponseDto cmdResponseDto = cdpfApp.sendUserCardCmd(cmdRequestToUser);
			// 4.解密密钥写入密钥空间结果判断
			if (!"9000".equals(cmdResponseDto.getResponseStatus())) {
				return false;
			}
		}else if("SM1".equals(signAlg)){
			/**
			 * 第一步获取随机数
			 */
			String responseData = null;
			CmdRequestDto cmdRequestDto1 = new CmdRequestDto();
			cmdRequestDto1.setClaStr("00");
			cmdRequestDto1.setInsStr("84");
			cmdRequestDto1.setP1Str("00");
			cmdRequestDto1.setP2Str("00");
			cmdRequestDto1.setLeStr("08");
			CmdResponseDto cmdResponse = cdpfApp.sendUserCardCmd(cmdRequestDto1);
			responseData = cmdResponse.getResponseData();
			
			// 第二步：选择PSAM文件3F00/DDF1
			if (!selectFile("3F00/DDF1", Constant.CARD_TYPE_PSAM, cdpfApp)) {
				return false;
			}
			
			// 第三步：送密钥标识给PSAM
			CmdRequestDto cmdRequestPsam2 = new CmdRequestDto();
			cmdRequestPsam2.setClaStr("80");
			cmdRequestPsam2.setInsStr("1A");
			cmdRequestPsam2.setP1Str(psamTag.substring(0, 2));
			cmdRequestPsam2.setP2Str(psamTag.substring(2, 4));
			// The data is the upper-cased key id followed by a fixed 16-hex-character suffix.
			cmdRequestPsam2.setDataStr(keyId.toUpperCase()+"1100000000000000");
			CmdResponseDto cmdResponsePsam2 = cdpfApp.sendCmdToPSAM(cmdRequestPsam2);
			if (!"9000".equals(cmdResponsePsam2.getResponseStatus())) {
				return false;
			}
			
			// 第四步：将用户卡随机数送PSAM计算
			String randomResponseDataPsam2 = null;
			CmdRequestDto cmdRequestPsam3 = new CmdRequestDto();
			cmdRequestPsam3.setClaStr("80");
			cmdRequestPsam3.setInsStr("FA");
			cmdRequestPsam3.setP1Str("00");
			cmdRequestPsam3.setP2Str("00");
			cmdRequestPsam3.setDataStr(responseData + "0000000000000000");
			CmdResponseDto cmdResponsePsam3 = cdpfApp.sendCmdToPSAM(cmdRequestPsam3);
			randomResponseDataPsam2 = cmdResponsePsam3.getResponseData();
			if (!"9000".equals(cmdResponsePsam3.getResponseStatus()) && !"61".equals(cmdResponsePsam3.getResponseStatus())) {
				return false;
			}
			String[] keyPsam2 = new String[2];
			keyPsam2[0] = randomResponseDataPsam2.substring(0, 16);
			keyPsam2[1] = randomResponseDataPsam2.substring(16, 32);
			String resultPsam2 = StringXor(keyPsam2[0], keyPsam2[1]);
			
			CmdRequestDto cmdRequestToUser = new CmdRequestDto();
			cmdRequestToUser.setClaStr("00");
			cmdRequestToUser.setInsStr("82");
			cmdRequestToUser.setP1Str("00");
			cmdRequestToUser.setP2Str(fileTag);
			// SM1 writes the folded value alone, without the card random.
			cmdRequestToUser.setDataStr(resultPsam2);
			CmdResponseDto cmdResponseDto = cdpfApp.sendUserCardCmd(cmdRequestToUser);
			// 4.解密密钥写入密钥空间结果判断
			if (!"9000".equals(cmdResponseDto.getResponseStatus())) {
				return false;
			}
		}else {
			return false;
		}
		
		return true;
	}

	/**
	 * Pads data with "80" followed by zeros up to a multiple of 32 characters; a length already
	 * divisible by 32 still gets a full 32-character block. Example: a 10-character input gets 22
	 * more characters, while the 32-character input in main gets 32 more, 64 in all.
	 */
	public static String get32BlockData(String data) {
		String forData = "80000000000000000000000000000000";
		return data + forData.substring(0, (int) Math.ceil(32 - data.length() % 32));
	}

	/**
	 * Reads a record whose first two bytes hold its length. The first read at offset 0 fetches
	 * those two bytes, and that length plus 2 becomes the end offset for the loop.
	 */
	protected static String getPicData(CdpfApp cdpfApp) {
		String picData = "";
		CmdResponseDto responseDto = null;
		CmdRequestDto requestDto = new CmdRequestDto();
		requestDto.setClaStr("00");
		requestDto.setInsStr("B0");
		requestDto.setP1Str("00");
		requestDto.setP2Str("00");
		requestDto.setLeStr("02");
		responseDto = cdpfApp.sendUserCardCmd(requestDto);

		String responseStatus = responseDto.getResponseStatus();
		String responseData = responseDto.getResponseData();
		// Any status other than "9000" or "61" returns the code "4201" instead of data, both here
		// and inside the loop.
		if (!"9000".equals(responseStatus) && !"61".equals(responseStatus)) {
			return "4201";
		}
		// Example: a header of "0100" gives 256 + 2 = 258, so 128-byte reads follow at offsets 2
		// and 130 and the loop stops at 258. A header of "0000" skips the loop and returns an
		// empty string.
		int picLen = Integer.parseInt(responseData.substring(0, 4), 16) + 2;
		int nowStartIndex = 2;

		while (picLen > nowStartIndex) {
			int remainingPicLen = picLen - nowStartIndex;
			// The offset goes into P1 and P2 as four hex digits. Chunks are capped at 128 bytes,
			// and the last one takes whatever remains.
			if (remainingPicLen >= 128) {
				String lengthHex = CommonUtil.getHexString(nowStartIndex, 4);
				requestDto.setP1Str(lengthHex.substring(0, 2));
				requestDto.setP2Str(lengthHex.substring(2, 4));
				requestDto.setLeStr(CommonUtil.getHexString(128, 2));
				nowStartIndex += 128;
			} else {
				String lengthHex = CommonUtil.getHexString(nowStartIndex, 4);
				requestDto.setP1Str(lengthHex.substring(0, 2));
				requestDto.setP2Str(lengthHex.substring(2, 4));
				requestDto.setLeStr(CommonUtil.getHexString(remainingPicLen, 2));
				nowStartIndex += remainingPicLen;
			}
			// The same request object is reused, so only P1, P2 and Le change between reads.
			responseDto = cdpfApp.sendUserCardCmd(requestDto);
			responseStatus = responseDto.getResponseStatus();
			responseData = responseDto.getResponseData();
			if (!"9000".equals(responseStatus) && !"61".equals(responseStatus)) {
				return "4201";
			}
			// Only the bytes after the two-byte header are collected.
			picData += responseData;
		}
		return picData;
	}

	/**
	 * Maps a two-digit code to a fixed 16-hex-character string. "99" returns the same string as
	 * "65", and any other code, including null, gives an empty string.
	 */
	protected static String getetZoneFac(String code) {
		if ("11".equals(code)) {
			return "3131303030303030";
		} else if ("12".equals(code)) {
			return "3132303030303030";
		} else if ("13".equals(code)) {
			return "3133303030303030";
		} else if ("14".equals(code)) {
			return "3134303030303030";
		} else if ("15".equals(code)) {
			return "3135303030303030";
		} else if ("21".equals(code)) {
			return "3231303030303030";
		} else if ("22".equals(code)) {
			return "3232303030303030";
		} else if ("23".equals(code)) {
			return "3233303030303030";
		} else if ("31".equals(code)) {
			return "3331303030303030";
		} else if ("32".equals(code)) {
			return "3332303030303030";
		} else if ("33".equals(code)) {
			return "3333303030303030";
		} else if ("34".equals(code)) {
			return "3334303030303030";
		} else if ("35".equals(code)) {
			return "3335303030303030";
		} else if ("36".equals(code)) {
			return "3336303030303030";
		} else if ("37".equals(code)) {
			return "3337303030303030";
		} else if ("41".equals(code)) {
			return "3431303030303030";
		} else if ("42".equals(code)) {
			return "3432303030303030";
		} else if ("43".equals(code)) {
			return "3433303030303030";
		} else if ("44".equals(code)) {
			return "3434303030303030";
		} else if ("45".equals(code)) {
			return "3435303030303030";
		} else if ("46".equals(code)) {
			return "3436303030303030";
		} else if ("50".equals(code)) {
			return "3530303030303030";
		} else if ("51".equals(code)) {
			return "3531303030303030";
		} else if ("52".equals(code)) {
			return "3532303030303030";
		} else if ("53".equals(code)) {
			return "3533303030303030";
		} else if ("54".equals(code)) {
			return "3534303030303030";
		} else if ("61".equals(code)) {
			return "3631303030303030";
		} else if ("62".equals(code)) {
			return "3632303030303030";
		} else if ("63".equals(code)) {
			return "3633303030303030";
		} else if ("64".equals(code)) {
			return "3634303030303030";
		} else if ("65".equals(code)) {
			return "3635303030303030";
		} else if ("99".equals(code)) {
			return "3635303030303030";
		} else {
			return "";
		}
	}

	/**
	 * Maps the same list of codes to their 1-based position as a decimal string, from "11" to "1"
	 * through "65" to "31". "99" also gives "31", and unknown or null codes give an empty string.
	 */
	protected static String getetZoneFacOnLine(String code) {
		if ("11".equals(code)) {
			return "1";
		} else if ("12".equals(code)) {
			return "2";
		} else if ("13".equals(code)) {
			return "3";
		} else if ("14".equals(code)) {
			return "4";
		} else if ("15".equals(code)) {
			return "5";
		} else if ("21".equals(code)) {
			return "6";
		} else if ("22".equals(code)) {
			return "7";
		} else if ("23".equals(code)) {
			return "8";
		} else if ("31".equals(code)) {
			return "9";
		} else if ("32".equals(code)) {
			return "10";
		} else if ("33".equals(code)) {
			return "11";
		} else if ("34".equals(code)) {
			return "12";
		} else if ("35".equals(code)) {
			return "13";
		} else if ("36".equals(code)) {
			return "14";
		} else if ("37".equals(code)) {
			return "15";
		} else if ("41".equals(code)) {
			return "16";
		} else if ("42".equals(code)) {
			return "17";
		} else if ("43".equals(code)) {
			return "18";
		} else if ("44".equals(code)) {
			return "19";
		} else if ("45".equals(code)) {
			return "20";
		} else if ("46".equals(code)) {
			return "21";
		} else if ("50".equals(code)) {
			return "22";
		} else if ("51".equals(code)) {
			return "23";
		} else if ("52".equals(code)) {
			return "24";
		} else if ("53".equals(code)) {
			return "25";
		} else if ("54".equals(code)) {
			return "26";
		} else if ("61".equals(code)) {
			return "27";
		} else if ("62".equals(code)) {
			return "28";
		} else if ("63".equals(code)) {
			return "29";
		} else if ("64".equals(code)) {
			return "30";
		} else if ("65".equals(code)) {
			return "31";
		} else if ("99".equals(code)) {
			return "31";
		} else {
			return "";
		}
	}

	/**
	 * Prints the padding of a 32-character input, which is that input followed by a full
	 * 32-character block.
	 */
	public static void main(String[] args) {
		String test = get32BlockData("11223344556677889921222324252627");
		System.out.println(test);
	}

	/**
	 * 选择文件
	 */
	protected static boolean selectFile(String filePathStr, String cardType, CdpfApp cdpfApp) {
		// Java's split drops trailing empty strings, so a path such as "EF06/" yields one element.
		// Each element is selected in order using one reused request.
		String filePathList[] = filePathStr.split("/");
		int fileSize = filePathList.length;
		CmdRequestDto cmdRequestDto = new CmdRequestDto();

		cmdRequestDto.setClaStr("00");
		cmdRequestDto.setInsStr("A4");
		cmdRequestDto.setP2Str("00");

		for (int i = 0; i < fileSize; i++) {
			// Four-character elements are sent with P1 "00" and anything else with P1 "04"; the
			// element itself is the command data.
			if (filePathList[i].length() == 4) {
				cmdRequestDto.setP1Str("00");
			} else {
				cmdRequestDto.setP1Str("04");
			}
			cmdRequestDto.setDataStr(filePathList[i]);
			// The first failed select returns false and skips the rest of the path.
			if (!selectFileCmd(cmdRequestDto, cardType, cdpfApp)) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Routes the request by card type. A type equal to neither constant leaves the response null,
	 * and reading its status then throws NullPointerException. Status "9000" or "61" counts as
	 * success.
	 */
	protected static boolean selectFileCmd(CmdRequestDto cmdRequestDto, String cardType, CdpfApp cdpfApp) {
		CmdResponseDto cmdResponseDto = null;
		if (Constant.CARD_TYPE_USER.equals(cardType)) {
			// 取用户卡
			cmdResponseDto = cdpfApp.sendUserCardCmd(cmdRequestDto);
		}
		if (Constant.CARD_TYPE_PSAM.equals(cardType)) {
			// 取PSAM卡
			cmdResponseDto = cdpfApp.sendCmdToPSAM(cmdRequestDto);
		}

		String responseStatus = cmdResponseDto.getResponseStatus();
		if ("9000".equals(responseStatus) || "61".equals(responseStatus)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns {path, key id, four-hex tag, number string} for the range outAfn falls in; ranges
	 * are checked in ascending order and each returns at once. Example: 30 falls in 29–33 and
	 * gives "EF08/", "04", "4804", "5". Values 47 and 52, and values below 1 or above 97, match no
	 * range and get an array of four nulls.
	 */
	String[] getKeyIdAnWriteFilePath(int outAfn) {
		String[] resultArray = new String[4];
		if (outAfn >= 1 && outAfn <= 12) {
			resultArray[0] = DDF1EF05;
			resultArray[1] = DDF1EF05KEYID;
			resultArray[2] = "4801";
			resultArray[3] = "2";
			return resultArray;

		}

		if (outAfn >= 13 && outAfn <= 24) {
			resultArray[0] = DDF1EF06;
			resultArray[1] = DDF1EF06KEYID;
			resultArray[2] = "4802";
			resultArray[3] = "3";
			return resultArray;

		}
		if (outAfn >= 25 && outAfn <= 28) {
			resultArray[0] = DDF1EF07;
			resultArray[1] = DDF1EF07KEYID;
			resultArray[2] = "4803";
			resultArray[3] = "4";
			return resultArray;

		}
		if (outAfn >= 29 && outAfn <= 33) {
			resultArray[0] = DDF1EF08;
			resultArray[1] = DDF1EF08KEYID;
			resultArray[2] = "4804";
			resultArray[3] = "5";
			return resultArray;

		}
		if (outAfn >= 34 && outAfn <= 41) {
			resultArray[0] = DDF1EF09;
			resultArray[1] = DDF1EF09KEYID;
			resultArray[2] = "4805";
			resultArray[3] = "6";
			return resultArray;

		}
		if (outAfn == 42) {
			resultArray[0] = DDF1EF0A;
			resultArray[1] = DDF1EF0AKEYID;
			resultArray[2] = "4806";
			resultArray[3] = "7";
			return resultArray;

		}
		if (outAfn >= 43 && outAfn <= 46) {
			resultArray[0] = DDF1EF0B;
			resultArray[1] = DDF1EF0BKEYID;
			resultArray[2] = "4807";
			resultArray[3] = "8";
			return resultArray;

		}
		if (outAfn >= 48 && outAfn <= 49) {
			resultArray[0] = DDF1EF0D;
			resultArray[1] = DDF1EF0DKEYID;
			resultArray[2] = "4809";
			resultArray[3] = "10";
			return resultArray;

		}
		if (outAfn == 50) {
			resultArray[0] = DDF1EF0E;
			resultArray[1] = DDF1EF0EKEYID;
			resultArray[2] = "480A";
			resultArray[3] = "11";
			return resultArray;

		}
		if (outAfn == 51) {
			resultArray[0] = DDF1EF0F;
			resultArray[1] = DDF1EF0FKEYID;
			resultArray[2] = "480B";
			resultArray[3] = "12";
			return resultArray;

		}
		if (outAfn >= 53 && outAfn <= 59) {
			resultArray[0] = DDF1EF11;
			resultArray[1] = DDF1EF11KEYID;
			resultArray[2] = "480C";
			resultArray[3] = "14";
			return resultArray;

		}
		// From 60 on, the paths come from the DF01 group, whose key ids restart at "01".
		if (outAfn >= 60 && outAfn <= 62) {
			resultArray[0] = DF01EF05;
			resultArray[1] = DF01EF05KEYID;
			resultArray[2] = "4811";
			resultArray[3] = "38";
			return resultArray;

		}
		if (outAfn >= 63 && outAfn <= 66) {
			resultArray[0] = DF01EF06;
			resultArray[1] = DF01EF06KEYID;
			resultArray[2] = "4812";
			resultArray[3] = "39";
			return resultArray;

		}
		if (outAfn >= 67 && outAfn <= 70) {
			resultArray[0] = DF01EF07;
			resultArray[1] = DF01EF07KEYID;
			resultArray[2] = "4813";
			resultArray[3] = "40";
			return resultArray;

		}
		if (outAfn >= 71 && outAfn <= 76) {
			resultArray[0] = DF01EF08;
			resultArray[1] = DF01EF08KEYID;
			resultArray[2] = "4814";
			resultArray[3] = "41";
			return resultArray;

		}
		if (outAfn >= 77 && outAfn <= 86) {
			resultArray[0] = DF01EF09;
			resultArray[1] = DF01EF09KEYID;
			resultArray[2] = "4815";
			resultArray[3] = "42";
			return resultArray;

		}
		if (outAfn >= 87 && outAfn <= 93) {
			resultArray[0] = DF01EF0A;
			resultArray[1] = DF01EF0AKEYID;
			resultArray[2] = "4816";
			resultArray[3] = "43";
			return resultArray;

		}
		if (outAfn >= 94 && outAfn <= 95) {
			resultArray[0] = DF01EF0B;
			resultArray[1] = DF01EF0BKEYID;
			resultArray[2] = "4817";
			resultArray[3] = "44";
			return resultArray;

		}
		if (outAfn >= 96 && outAfn <= 97) {
			resultArray[0] = DF01EF0C;
			resultArray[1] = DF01EF0CKEYID;
			resultArray[2] = "4818";
			resultArray[3] = "45";
			return resultArray;

		}

		return resultArray;
	}

	

}
