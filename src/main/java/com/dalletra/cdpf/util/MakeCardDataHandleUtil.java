/*
 * Builds card-production strings from a key-value Map. certDataHandle assembles one certificate
 * request string, signDataHandle assembles two signing source strings (orgSignData and
 * cardSignData), and personDataHandle renders a long list of card fields as numbered "n;value+"
 * segments. Each of these three handlers checks its required keys first and returns early with
 * result "-2". It then formats dates as yyyyMMdd and passes text through
 * IterateAndReplaceObjectItems helpers. Any other exception becomes an error result in the
 * returned Map instead of being thrown. No state is shared between calls; main is a runnable demo
 * that feeds sample maps to signDataHandle and personDataHandle.
 */
package com.dalletra.cdpf.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制卡数据处理工具类。<br>
 * 各方法入参均是key-value的Map，出参同样是Map。<br>
 */
public class MakeCardDataHandleUtil {
	
	/**
	 * 生成证书数据 certData
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> certDataHandle(Map<String, Object> map){
		// Result holder: "result" is "0" with certData on success, "-2" when validation fails, and
		// "-1" when any exception is caught.
		Map<String, Object> alltMap = new HashMap<String, Object>();
		try {
			
			// expireDate must be present and exactly four characters after toString; otherwise the
			// method returns "-2" before reading any other key.
			if(map.get("expireDate") == null || map.get("expireDate").toString().length() != 4){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "expireDate \u9359\u509b\u669f\u6d93\u8679\u2516,\u95c7\ufffd\u7455\u4e2eMYY\u93cd\u714e\u7d21\u93c1\u7248\u5d41");
				return alltMap;
			}
			String expireDateS = null;
			if(map.get("expireDate") == null){
				expireDateS = "0000";
			}else{
				// The characters rearranged below come from issueTimev, not expireDate; if
				// issueTimev is missing, toString throws and the call ends in the "-1" branch.
				expireDateS = map.get("issueTimev").toString();
			}
			
			// One character is copied per slot, but the loop stops before the last character, so
			// the final slot stays null.
			String[] stringExpireDate = new String[expireDateS.length()];
			for (int i = 0; i < expireDateS.length()-1; i++) {
				stringExpireDate[i] = expireDateS.substring(i, i+1);
			}
			// Takes characters 4 and 5, then 2 and 3; for example, "1596038400000" yields "03" +
			// "96" = "0396". A string shorter than six characters throws an index exception, which
			// returns "-1".
			String newExpire = stringExpireDate[4]+stringExpireDate[5]+stringExpireDate[2]+stringExpireDate[3];
			
			// Layout: "14", uId, six zeros, newExpire, uId again, sfzhm with every "X" replaced by
			// "A", fixed constants, then p10Req unchanged. Any missing key throws here and returns
			// "-1".
			String certData = 
					"14"+ 
					map.get("uId").toString()+
					"000000"+
					newExpire+
					map.get("uId").toString()+
					map.get("sfzhm").toString().replaceAll("X", "A")+"04" + "0004" + "D6D0B9FAB2D0BCB2C8CBC1AABACFBBE1" + "40"+
					map.get("p10Req").toString();

			alltMap.put("result", "0");
			alltMap.put("certData", certData);
			return alltMap;
		} catch (Exception e) {
			alltMap.put("result", "-1");
			alltMap.put("resultMsg", "\u9350\u5474\u5134\u95bf\u6b12\ue1e4");
			e.printStackTrace();
			return alltMap;
		}
	}
	
	/**
	 * Demo entry point: the signDataHandle result is discarded, and only the personDataHandle data
	 * and message are printed.
	 */
	public static void main(String[] args) {
		Map<String, Object> signMap = new HashMap<String, Object>();
		signMap.put("klb", "9");
		signMap.put("card_version", "v2.0");
		signMap.put("officeName", "\u5a34\u5b2d\u762f");
		signMap.put("officeCode", "33021100");
		signMap.put("officeCertificate", "123");
		signMap.put("sfzhm", "211324199002020015");
		signMap.put("secCode", "111111");
		signMap.put("uid", "111111111112222");
		signMap.put("hjdbm", "330211000000");
		signMap.put("xm", "\u7487\u4f77\u529f");
		signMap.put("cjrzh", "21132419900202001511");
		signMap.put("ssjdmc", "\u9366\uff44\u7b02\u741b\u6945\u4ebe");
		// Stored as a Long of epoch milliseconds, so toString gives the 13 digits the handlers
		// require.
		signMap.put("issueTimev", new Date().getTime());
		signDataHandle(signMap);
		
		Map<String, Object> map = new HashMap<String, Object>();
		String certificate = "tag59Data=123,tag57Data=123,tag58Data=123,tag51Data=123,photo3kUrl=123,applyType=1,csrq=19900101, whcddm=2, cjdj=2, ndjzzfgsqk=1,4,3, hjdbm=330211005053, standardVersion=V2.0, hxyfw=5, type=2, zlcjdj=2, province=330000000000, sfxstyfw=1, wjyyy=5, hkxzdm=2, applyTime=Mon Feb 05 16:01:36 CST 2018, ndgzxqqk=9, klb=1, qfrq=Sun Sep 30 00:00:00 CST 2012, makeType=1, orgName=\u5a34\u6b10\u7759\u942a\u4f79\u756b\u9424\u53e5\u6c49\u9471\u65bf\u608e\u6d7c\ufffd, jzddz=\u951f\u65a4\u62f7\u951f\u7ede\u2605\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5c71\u951f\u8857\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u811a\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd, qfjg=\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd, khhbs=\u951f\u65a4\u62f7\u951f\u811a\u254b\u62f7\u951f\u65a4\u62f7, ndhdqk=2, sort=30, symAddress=127.0.0.1;1234, zh=101000000000001, cjlb=5, ndflbtqk=1,3,2, district=330211000000, sfzjgjz=2, name=\u95c0\u56e8\u6363\u9356\u70d8\u756b\u9424\u53e5\u6c49\u9471\u65bf\u608e\u6d7c\ufffd, ylbxzt=1, ybzt=1, sfjtys=1, makeMethod=2, lxrdh=86000000,13800000000, code=330211000000, city=330200000000, issueTime=Thu Jul 30 00:00:00 CST 2020, mzdm=1, ndgzzt=2, sfzhm=330211199001010018, certificate=12330000001242A15E080400113132333435363738313233343536373840A15E08D1C6DAE5DF9B28E606C2F5EA7C5A2622B6E8C5BE1E433BDD08AABCC1D49977DC5FB2BD2F1BF471343F5B5A4E660CBBB9BFD51A503E5EE8522920DE7CF2369DC11CA36EA89E4280651D8BB71BC8992E8F7B6D770C20BED7A33DD84015E059A8698B85BB1D8C4ED76B252D103BF5782DDB8777B8AC2A409104C624CA8121, invalidTime=Tue Jul 30 00:00:00 CST 2030, provinceAreaCode=33000000, fnjtzfzk=1, sfsz=2, uid=960000B5B22516, hyzkdm=10, serialVersionUID=1, wsPassword=PASSWORD_HASH, hjddz=\u951f\u65a4\u62f7\u951f\u7ede\u2605\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5c71\u951f\u8857\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u811a\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd, fnjtsrqk=1, ndddfwlx=5, orgCode=330000000000, gxnd=2017, makeStatus=2, jgqhdm=330211001008, sjzy=298242ADE307E7F45B75A1626D4C652A, bncjyy=4, sjycd=2, shengPi=false, xb=2, sfylbt=1,  userName=7573657230303031, wjyshly=3, aSymAddress=http://203.0.113.10:9090/ca2/ca2Init, lxrxm=\u951f\u65a4\u62f7\u951f\ufffd, qtjbzt=2, photo3kPath=330000/330200/330211/3kPhoto/330211199001010018.jpg, zonecode=11, ssjdmc=\u951f\u65a4\u62f7\u951f\u7ede\u2605\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5c71\u951f\u8857\ufffd, zoneCode2=33000000, xm=\u5bee\u72b5\u510a, yddh=20000000, jyzt=2, cjrzh=33021119900101001852, sbzt=4, lxrgx=5, sfybbt=1, khrxm=\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
		// Entries are split on commas and then on "=". A value that contains commas keeps only its
		// first piece: "lxrdh=86000000,13800000000" stores "86000000", and the "13800000000"
		// fragment is dropped because it has no "=". Any piece with more than one "=" is also
		// dropped.
		String[] content = certificate.split(",");
		for (String ct : content) {
			String[] split = ct.split("=");
			if(split.length == 2 ){
				// Spaces are removed from keys only, so " whcddm" becomes "whcddm", while values
				// are kept as split.
				map.put(split[0].replaceAll(" ", ""), split[1]);
			}
		}
		
		// These overrides are needed for the call to pass validation. For example, the parsed csrq
		// "19900101" has 8 digits and the parsed qfrq is date text; both would fail the 13-digit
		// millisecond check, so both are replaced with the current time.
		map.put("secCode", "111111");
		map.put("issueTimev", new Date().getTime());
		map.put("qfrq", new Date().getTime());
		map.put("csrq", new Date().getTime());
		map.put("card_version", "v2.0");
		map.put("jyfpxq", "6");
		map.put("zoneCode", "11");
		map.put("officeCertificate", "11");
		Map<String, Object> personDataHandle = personDataHandle(map);
		System.out.println(personDataHandle.get("data"));
		System.out.println(personDataHandle.get("resultMsg"));
	}

	/**
	 * 生成制卡数据，按序号拼接为 "序号;值+" 形式。
	 * map.get("issueTimev") 为有效期开始时间（毫秒），有效期为十年。
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> personDataHandle(Map<String,Object> map){
		// Result holder: "result" is "200" with "data" on success, "-2" on validation failure, and
		// "500" on any exception not caught locally.
		Map<String, Object> alltMap = new HashMap<String, Object>();
		try {
			
			// The checks run in a fixed order, and the first missing key decides the message
			// returned; a key present with a null value counts as missing.
			if(map.get("zoneCode") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "zoneCode \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("uid") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "uid \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("officeCertificate") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "officeCertificate \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("tag59Data") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "tag59Data \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("tag57Data") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "tag57Data \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("tag58Data") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "tag58Data \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("tag51Data") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "tag51Data \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("secCode") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "secCode \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("issueTimev") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("photo3kUrl") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "photo3kUrl \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			if(map.get("card_version") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "card_version \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			// issueTimev must parse as a long and be exactly 13 characters. Epoch milliseconds
			// from 1000000000000 (September 2001) onward have 13 digits, so a 10-digit seconds
			// value is rejected with "-2". qfrq and csrq follow the same rule below.
			String issueTime = map.get("issueTimev").toString();
			try {
				Long.valueOf(issueTime);
				if(issueTime.length() != 13){
					alltMap.put("result", "-2");
					alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
					return alltMap;
				}
				
			} catch (Exception e) {
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
				return alltMap;
			}
			
			
			if(map.get("qfrq") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "qfrq \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			String qfrq = map.get("qfrq").toString();
			try {
				Long.valueOf(qfrq);
				if(qfrq.length() != 13){
					alltMap.put("result", "-2");
					alltMap.put("resultMsg", "qfrq \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
					return alltMap;
				}
				
			} catch (Exception e) {
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "qfrq \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
				return alltMap;
			}
			
			
			if(map.get("csrq") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "csrq \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			String csrq = map.get("csrq").toString();
			try {
				Long.valueOf(csrq);
				if(csrq.length() != 13){
					alltMap.put("result", "-2");
					alltMap.put("resultMsg", "csrq \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
					return alltMap;
				}
			} catch (Exception e) {
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "csrq \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
				return alltMap;
			}

			
			//有效期开始时间为 issueTimev，结束时间为其后十年
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
			Date d = new Date(Long.valueOf(issueTime));
			ca.setTime(d);
			int parseInt = Integer.parseInt("10");
			// Adds ten calendar years: 20200730 ends 20300730, and 20200229 ends 20300228 because
			// Calendar clamps the day to the end of the month.
			ca.add(Calendar.YEAR, parseInt);
			Date d2 = ca.getTime();
			
			// card_version goes through transToHexString before it is listed; unlike
			// signDataHandle, no width argument is passed.
			String card_version = IterateAndReplaceObjectItems.transToHexString(map.get("card_version").toString());
			String issueTimes = fm.format(d);
			String makeState = fm.format(d2);
			String secCode;
			if(map.get("secCode") == null){
				secCode = "000000";
			}else{
				secCode = map.get("secCode").toString();
			}
			
			String qfrqString = fm.format(new Date(Long.valueOf(qfrq)));
			String csrqString = fm.format(new Date(Long.valueOf(csrq)));
			String klbZt;
			if(map.get("photo3kUrl") == null){
				klbZt = "000000";
			}else{
				klbZt = map.get("photo3kUrl").toString();
			}
			String khsj;
			// khsj is optional, and unlike the other dates a bad value does not fail the call.
			// Anything that is not a 13-character long becomes "00000000", with a console message
			// only when parsing fails.
			if(map.get("khsj") != null){
				String khsjs = map.get("khsj").toString();
				try {
					Long.valueOf(khsjs);
					if(khsjs.length() == 13){
						khsj = fm.format(new Date(Long.valueOf(khsjs)));
					}else{
						khsj = "00000000";
					}
				} catch (Exception e) {
					khsj = "00000000"; 
					System.out.println("khsj \u9359\u509b\u669f\u95bf\u6b12\ue1e4");
				}
			}else{
				khsj = "00000000";
			}
			
			
			
			// Every field after this point is read from the map returned by iterAndReplaceItems,
			// not from the input map. The dates, secCode, photo3kUrl, card_version and khsj were
			// computed from the input map above. A key absent from the returned map makes toString
			// throw, which ends in result "500".
			Map<String,Object> maps = IterateAndReplaceObjectItems.iterAndReplaceItems(map);
			
			List<String> list = new ArrayList<String>();
			// Each add uses an index equal to the current list size, so it appends; list position
			// i is printed as serial i+1. Inserting an entry mid-list shifts every later serial
			// and changes which entries the loop below skips.
			list.add(0, maps.get("klb").toString());//卡类型代码
			list.add(1, card_version);//卡版本
			list.add(2, maps.get("officeName").toString());//签发单位中文全称
			list.add(3, maps.get("officeCode").toString());//签发机构代码
			list.add(4, maps.get("officeCertificate").toString());//发卡单位证书
			list.add(5, issueTimes);//有效期开始时间
			list.add(6, makeState);//有效期结束时间
			list.add(7, maps.get("sfzhm").toString());// 身份证号码
			list.add(8, secCode);
			list.add(9, maps.get("uid").toString()+"000000");//居民uid 
			list.add(10, maps.get("zoneCode1").toString()); //区域码
			list.add(11, "00");
			
			list.add(12, maps.get("xm").toString()); //自然人姓名
			list.add(13, maps.get("xb").toString()); //自然人性别
			list.add(14, maps.get("mzdm").toString()); //自然人民族代码
			list.add(15, csrqString); //自然人出生日期
			
			list.add(16, maps.get("sfzhm").toString()); //居民身份证号码
			list.add(17, maps.get("hjdbm").toString()); //户籍地行政区划代码
			list.add(18, maps.get("hjddz").toString()); //户籍地地址
			list.add(19, maps.get("ssjdmc").toString()); //常住居住地所属街道
			
			list.add(20, maps.get("gddh").toString()); //固定电话
			list.add(21, maps.get("yddh").toString()); //移动电话
			list.add(22, maps.get("cjrzh").toString()); //残疾人证号
			list.add(23, qfrqString); //签发日期
			
			list.add(24, maps.get("whcddm").toString()); //文化程度代码
			list.add(25, maps.get("hyzkdm").toString()); //婚姻状况代码
			list.add(26, maps.get("zzmmdm").toString()); //政治面貌代码
			list.add(27, maps.get("hkxzdm").toString()); //户口性质代码
			
			list.add(28, maps.get("lxrxm").toString()); //联系人姓名
			list.add(29, maps.get("lxrgx").toString()); //联系人关系
			list.add(30, maps.get("lxrdh").toString()); //联系人电话
			list.add(31, maps.get("jzdbm").toString()); //居住地行政区域代码
			list.add(32, maps.get("jzddz").toString()); //居住地地址
			
			list.add(33, maps.get("cjlb").toString()); //残疾类别代码
			list.add(34, maps.get("cjdj").toString()); //残疾等级
			list.add(35, maps.get("slcjdj").toString()); //视力残疾等级
			list.add(36, maps.get("tlcjdj").toString()); //听力残疾等级
			list.add(37, maps.get("yycjdj").toString()); //言语残疾等级
			list.add(38, maps.get("ztcjdj").toString()); //肢体残疾等级
			list.add(39, maps.get("zlcjdj").toString()); //智力残疾等级
			list.add(40, maps.get("jscjdj").toString()); //精神残疾等级
			
			list.add(41, klbZt); //照片
			list.add(42, maps.get("zh").toString()); //账号
			list.add(43, maps.get("khhbs").toString()); //开户行标识
			list.add(44, khsj);
			
			list.add(45, maps.get("khrxm").toString());//开户人姓名
			list.add(46, "XXXXX");
			list.add(47, "04");
			list.add(48, "01");
			
			list.add(49, maps.get("officeCertificate").toString());//发卡机构证书
			list.add(50, maps.get("tag51Data").toString());
			list.add(51, "XXXXX");
			list.add(52, maps.get("xm").toString());//姓名
			
			list.add(53, maps.get("cjrzh").toString());//残疾人证号
			list.add(54, maps.get("hjdbm").toString());//户籍地行政区划代码
			list.add(55, maps.get("ssjdmc").toString());//常住居住地所属街道
			
			list.add(56, maps.get("tag57Data").toString());
			list.add(57, maps.get("tag58Data").toString());
			list.add(58, maps.get("tag59Data").toString());
			
			list.add(59, maps.get("gxnd").toString());
			list.add(60, maps.get("gxzt").toString());
			list.add(61, maps.get("yhdc").toString());
			list.add(62, maps.get("fnjtsrqk").toString());
			list.add(63, maps.get("fnjtzfzk").toString());
			list.add(64, maps.get("nypklkzk").toString());
			list.add(65, maps.get("nyjtzfzk").toString());
			list.add(66, maps.get("jdxx").toString());
			list.add(67, maps.get("wrxyy").toString());
			list.add(68, maps.get("sfsz").toString());
			list.add(69, maps.get("sjycd").toString());
			list.add(70, maps.get("jyzt").toString());
			list.add(71, maps.get("jyxx").toString());
			list.add(72, maps.get("wjyshly").toString());
			list.add(73, maps.get("wjyyy").toString());
			list.add(74, maps.get("ndfpbf").toString());
			list.add(75, maps.get("jyfpxq").toString());
			list.add(76, maps.get("sbzt").toString());
			list.add(77, maps.get("ylbxzt").toString());
			list.add(78, maps.get("sfylbt").toString());
			list.add(79, maps.get("ybzt").toString());
			list.add(80, maps.get("sfybbt").toString());
			list.add(81, maps.get("ndjzzfgsqk").toString());
			list.add(82, maps.get("ndflbtqk").toString());
			list.add(83, maps.get("sfxstyfw").toString());
			list.add(84, maps.get("tyfwxq").toString());
			list.add(85, maps.get("sfzjgjz").toString());
			list.add(86, maps.get("sfjtys").toString());
			list.add(87, maps.get("qtjbzt").toString());
			list.add(88, maps.get("qtjbzlzt").toString());
			list.add(89, maps.get("qtjbwzlyy").toString());
			list.add(90, maps.get("ndddfwlx").toString());
			list.add(91, maps.get("wddffyy").toString());
			list.add(92, maps.get("hxyfw").toString());
			list.add(93, maps.get("ndgzzt").toString());
			list.add(94, maps.get("ndgzxqqk").toString());
			list.add(95, maps.get("ndhdqk").toString());
			list.add(96, maps.get("bncjyy").toString());
 
			//序号从1开始，跳过第47、52项
			String s = "";
			for (int i = 0; i < list.size(); i++) {
				// Compares the 1-based serial, so the two entries added at indices 46 and 51 are
				// omitted while the remaining serials keep their gaps.
				if((i+1) == 47 || (i+1) == 52){
					continue;
				}else{
					s = s+(i+1)+";"+list.get(i)+"+";
				}
			}
			
			alltMap.put("result", "200");
			alltMap.put("data", s);
			alltMap.put("resultMsg", "\u93b4\u612c\u59db");
			return alltMap;
		} catch (Exception e) {
			alltMap.put("result", "500");
			alltMap.put("resultMsg", "\u9350\u5474\u5134\u95bf\u6b12\ue1e4");
			e.printStackTrace();
			return alltMap;
		}
	}
	
	/**
	 * 生成签名原文 orgSignData 与 cardSignData。
	 * map.get("issueTimev") 为有效期开始时间（毫秒），有效期为十年。
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> signDataHandle(Map<String, Object> map){
		// Result holder: "result" is "200" with orgSignData and cardSignData on success, "-2" on
		// validation failure, and "500" on any exception.
		Map<String, Object> alltMap = new HashMap<String, Object>();
		try {
			
			// The keys are checked in this order; the first one missing decides the message, and
			// nothing is built until all thirteen are present.
			if(map.get("issueTimev") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("klb") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "klb \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("card_version") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "card_version \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("officeName") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "officeName \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("officeCode") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "officeCode \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("officeCertificate") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "officeCertificate \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("sfzhm") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "sfzhm \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("secCode") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "secCode \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("uid") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "uid \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("hjdbm") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "hjdbm \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("xm") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "xm \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("cjrzh") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "cjrzh \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			if(map.get("ssjdmc") == null){
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "ssjdmc \u9359\u509b\u669f\u6d93\u8679\u2516");
				return alltMap;
			}
			
			//有效期开始时间为 issueTimev，结束时间为其后十年
			Calendar ca = Calendar.getInstance();
			SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
			
			// Same 13-character long rule as in personDataHandle.
			String issueTimev = map.get("issueTimev").toString();
			try {
				Long.valueOf(issueTimev);
				if(issueTimev.length() != 13){
					alltMap.put("result", "-2");
					alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
					return alltMap;
				}
				
			} catch (Exception e) {
				alltMap.put("result", "-2");
				alltMap.put("resultMsg", "issueTimev \u9359\u509b\u669f\u6d93\u7c02ong\u7eeb\u8bf2\u7037\u93c3\u5815\u68ff");
				return alltMap;
			}
			Date d = new Date(Long.valueOf(issueTimev));
			String issueTimes = fm.format(d);
			ca.setTime(d);
			int parseInt = Integer.parseInt("10");
			ca.add(Calendar.YEAR, parseInt);
			// End date is ten calendar years after the start and is formatted in the default time
			// zone; for example, 20200730 becomes 20300730.
			String ExpireTime = fm.format(ca.getTime());
			
			// Prefixes a single "0": klb "9" becomes "09".
			String klb = "0" + map.get("klb").toString();		//卡类别
			String card_version = IterateAndReplaceObjectItems.transToHexString(map.get("card_version").toString());		//卡片版本
			// The office name is passed to toHexthenAppendZeros with a width argument of 90;
			// sfzhm, xm, cjrzh and ssjdmc below use 18, 100, 25 and 240.
			String officeName = IterateAndReplaceObjectItems.toHexthenAppendZeros(map.get("officeName").toString(),90);		//签发单位中文全称
			// Takes the first 8 characters, e.g. "33021100" from the demo; a shorter officeCode
			// throws and returns "500". The result then goes to appendFs with 11.
			String sdd = map.get("officeCode").toString().substring(0, 8);
			String officeCode = IterateAndReplaceObjectItems.appendFs(sdd,11);		//签发机构代码
			String officeCertificate = map.get("officeCertificate").toString();		//发卡机构证书
			String sfzhm = IterateAndReplaceObjectItems.toHexthenAppendZeros(map.get("sfzhm").toString(),18);
			String secCode = map.get("secCode").toString();
			String uid = map.get("uid").toString();
			// Appends six zeros: "111111111112222" becomes "111111111112222000000".
			uid = uid + "000000";
			
			// Keeps the first four characters and appends "00": "330211000000" becomes "330200". A
			// value shorter than four characters throws and returns "500".
			String hjdbm = map.get("hjdbm").toString().substring(0,4);
			hjdbm = hjdbm + "00";
			
			// Field order matters to whatever consumes this string: card class, version, office
			// name, office code, office certificate, start and end dates as yyyyMMdd, ID, secCode,
			// uid, region, then a fixed "00".
			String orgSignData = klb + card_version + officeName + officeCode + officeCertificate + issueTimes + ExpireTime
					+ sfzhm + secCode + uid + hjdbm + "00";
			
			String xm = IterateAndReplaceObjectItems.toHexthenAppendZeros(map.get("xm").toString(), 100);
			String cjrzh = IterateAndReplaceObjectItems.toHexthenAppendZeros(map.get("cjrzh").toString(), 25);
			// Unlike orgSignData, here the full hjdbm is passed to appendFs with 6 rather than the
			// truncated code built above.
			String hjdbms = IterateAndReplaceObjectItems.appendFs(map.get("hjdbm").toString(), 6);
			String ssjdmc = IterateAndReplaceObjectItems.toHexthenAppendZeros(map.get("ssjdmc").toString(), 240);
			
			// cardSignData concatenates the name, disability certificate number, region and street
			// fields in that order, with no separators.
			String cardSignData = xm + cjrzh + hjdbms + ssjdmc;
			
			alltMap.put("result", "200");
			alltMap.put("orgSignData", orgSignData);
			alltMap.put("cardSignData", cardSignData);
			alltMap.put("resultMsg", "\u93b4\u612c\u59db");
			return alltMap;
		} catch (Exception e) {
			
			alltMap.put("result", "500");
			alltMap.put("resultMsg", "\u9350\u5474\u5134\u95bf\u6b12\ue1e4");
			e.printStackTrace();
			return alltMap;
		}
	}
	
	
}
