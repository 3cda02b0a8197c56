/*
 * Talks to a user smart card and a PSAM module through CdpfApp, which sends them APDU commands. It
 * reads the card's personal-record files, checks the card's certificate chain, locks the card and
 * updates single records. The public getCardData reads EF05 first. Depending on the card type
 * found there, it takes the branch driven by the BJ arrays, or it checks certificates, asks the
 * server at checkUrl for permission and walks the files in the sZCL arrays. Each protected file is
 * selected and externally authenticated before its records are read, either offline through the
 * PSAM (CdpfUtil.cardAuth_PSAM) or online through authUrl (CdpfUtil.cardAuth_Online). The records
 * are then mapped to tag names and returned as JSON. The fields uId and authUrl are shared state:
 * the public methods set them before any authentication or MAC step reads them. Writes and locking
 * put a fresh card challenge into a MAC, computed by the PSAM or by a server, and append the MAC
 * to the command sent to the card.
 */
package com.dalletra.cdpf.core;

import android.content.Context;

import cn.org.bjca.verify.VerifySDK;
import cn.org.bjca.wsecx.soft.sm.SM3Digest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalletra.cdpf.dto.CmdRequestDto;
import com.dalletra.cdpf.dto.CmdResponseDto;
import com.dalletra.cdpf.dto.PostArgumentDto;
import com.dalletra.cdpf.util.Base64;
import com.dalletra.cdpf.util.CommonUtil;
import com.dalletra.cdpf.util.Constant;
import com.dalletra.cdpf.util.IterateAndReplaceObjectItems;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;

/**
 * 实际操作流程和业务处理类
 */
public class CdpfCore {
    /**用户卡用户id*/
    String uId = "";
    /**线上后台校验站点地址*/
    String authUrl = "";
    /**------------政府服务通用卡接口---------------**/
    /**政府服务通用卡文件路径定义*/
    String[] ccWholeFilePath = {
            "D156000137/EF05", "D156000137/EF06", "D156000137/EF07","D156000137/EF08",
            "D156000137/EF09", "D156000137/EF0A", "D156000137/EF0B","D156000137/EF0C",
            "D156000137/EF0D", "D156000137/EF0E", "D156000137/EF0F","D156000137/EF10",
            "D156000137/EF11", "D156000137/EF12", "D156000137/EF13","D156000137/EF14",
            "DF01/EF05", "DF01/EF06", "DF01/EF07","DF01/EF08",
            "DF01/EF09", "DF01/EF0A", "DF01/EF0B","DF01/EF0C"
    };
    /**政府服务通用卡文件路径定义*/
    String[] sZCLFilePath = {
            "D156000137/EF05/", "EF06/", "EF07/", "EF08/",
            "EF09/", "EF0A/", "EF0B/", "EF0C/",
            "EF0D/", "EF0E/", "EF0F/", "EF10/",
            "EF11/", "EF12/", "EF13/", "EF14/",
            "DF01/EF05", "EF06/", "EF07/", "EF08/",
            "EF09/", "EF0A/", "EF0B/", "EF0C/"
    };
    /**政府服务通用卡文件记录*/
    int[] iZCLRecCount =  {12, 12 , 4 , 5 , 8 , 0 , 4 , 0 , 2 , 1 , 1 , 0 , 7 , 0 ,0, 0 , 3 , 4 , 4 , 6 , 10 , 7 , 2 , 2 };
    /**
     * sZCLReadCardAC, like sZCLFilePath, iZCLRecCount and the other sZCL arrays, has 24 entries
     * indexed like ccWholeFilePath. sZCLFilePath is what selectFile receives, ccWholeFilePath is
     * what the fileids filter and error messages use, and iZCLRecCount is how many records are
     * read. Here "-2" (FILEFUNREAD) makes the read loop skip the file, "-1" (FILEFREEREAD) reads
     * it without external authentication, and any other value is the PSAM key reference. For
     * example, index 0 (EF05) is "-1", so it is read first, and index 5 (EF0A) is "-2" because the
     * photo is fetched after the loop.
     */
    String[] sZCLReadCardAC   = {"-1" , "4702" , "4703" , "4704" , "4705" ,"-2" , "4707" , "4708" ,"-1" , "-1" , "-1", "-2" , "-1" , "470D" ,"-2","-2", "4711" , "4712" , "4713" , "4714" , "4715" , "4716" , "4717" , "4718"};
    /**
     * Key numbers sent to the online authentication service in place of sZCLReadCardAC when
     * readAcc is ONLINE. Skipping is decided only from sZCLReadCardAC, so the values here at
     * indexes 14 and 15 are never reached in the loop. The value at index 5 ("24") is used for the
     * photo file after the loop.
     */
    String[] onLineReadCardAC = {"-1" , "20"   , "21"   , "22"   , "23"   ,"24"  , "25"   , "26"   ,"-1" , "-1" , "-1", "-2" , "-1" , "32"   ,"33" ,"34" , "46"   , "47"   , "48"   , "49"   , "50"   , "51"   , "52"   , "53"};
    /**
     * Write key references at the same 24 indexes; "-2" marks entries that have no write key,
     * matching FILEUNWRITE.
     */
    String[] sZCLWriteCardAC  = {"4801", "4802" , "4803" , "4804" , "4805" ,"4806" , "4807" , "-2"  ,"4809" , "480A" , "480B", "-2"  , "480C" , "480D" ,"480E","480F", "4811" , "4812" , "4813" , "4814" , "4815" , "4816" , "4817" , "4818"};
    /**政府服务通用卡-外部认证用MASK文件KEysID***/
    String[] siZCLUSERCARDKID = {"-1" , "02"   , "03"   , "04"   , "05"   ,"06"  , "07"   , "08"   ,"-1" , "-1" , "-1", "-2" , "-1" , "0D"   ,"0E" ,"0F" , "01"   , "02"   , "03"   , "04"   , "05"   , "06"   , "07" , "08" };
    /**-------------北京互联互通接口-----------------**/
    String[] BJUSERCARDKID = {"-1" , "01"   , "02"   , "03"   , "04"   ,"05"  , "01"   , "01"   ,"02" , "01"   , "02" , "01" , "02"};
    /**北京卡文件路径定义*/
    String[] BJWholeFilePath = {
            "D156000137/EF05", "D156000137/EF06", "D156000137/EF07","D156000137/EF08",
            "D156000137/EF09", "D156000137/EF0A",
            "DF01/EF05", "DF02/EF05"  ,  "DF02/EF06"    , "DF03/EF05"
            , "DF03/EF06", "DF04/EF05", "DF04/EF06"
    };
    /**北京卡文件路径定义*/
    String[] BJFilePath = {
            "D156000137/EF05/", "EF06/",      "EF07/",    "EF08/",
            "EF09/",      "EF0A/" ,
            "DF01/EF05",   "DF02/EF05"  ,"DF02/EF06"  , "DF03/EF05"
            ,  "DF03/EF06"  ,"DF04/EF05"    ,"DF04/EF06"
    };
    /**北京卡文件文件记录*/
    int[] BJRecCount =  {12, 12 , 4 , 5 , 8 , 1,3 ,2,4,8,4,11,5};
    /**北京卡文件文件外部认证密钥记录*/
    String[] BJReadCardAC   = {"-1" ,
            "31" , "32" , "33" , "34" , "-2" , "36" , "37" , "38" , "39" , "40" , "41" , "42"};
    /**北京卡-外部认证用FILEKey************/
    String[] BJReadCardPSAMAC   =  {"-1",
            "4819" , "481A" , "481B" , "481C" , "481D" , "481E" , "481F" , "4820" , "4821" , "4822" , "4823" , "4824"};
    /**文件需要读卡属性 -2不需要 -1 不处理*******/
    String FILEFUNREAD = "-2";
    /**文件需要写卡属性 -2不需要 -1 不处理*******/
    String FILEUNWRITE = "-2";
    /**文件需要读卡属性 -2不需要 -1 不处理*******/
    String FILEFREEREAD = "-1";

    /**
     * 方法名 Verify_Pin
     * 功能描述  校验用户卡PIN密码
     */
    private boolean Verify_Pin(String sAdfName,CdpfApp app) {
        // Sends VERIFY (INS 20 in ISO 7816) with P1 and P2 at 00 and sAdfName as the command data.
        // It returns true only for status 9000, so any other status, such as a wrong or blocked
        // PIN, gives false.
        CmdRequestDto cmdRequestDto = new CmdRequestDto();
        cmdRequestDto.setClaStr("00");
        cmdRequestDto.setInsStr("20");
        cmdRequestDto.setP1Str("00");
        cmdRequestDto.setP2Str("00");
        cmdRequestDto.setDataStr(sAdfName);
        CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDto);
        String sRespData = cmdResponseDto.getResponseData();
        if("9000".equals(cmdResponseDto.getResponseStatus())){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Selects the master file 3F00 on the user card, then reads 8 bytes with READ BINARY. P1 84
     * has its top bit set, which by ISO 7816 addresses the file with short identifier 4 at offset
     * 0. Neither status is checked, so the result is whatever data the read returned, possibly
     * empty.
     */
    private String getBJCardNo(CdpfApp app){
        CmdRequestDto cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("00");
        cmdRequestDtoAddr.setInsStr("A4");
        cmdRequestDtoAddr.setP1Str("00");
        cmdRequestDtoAddr.setP2Str("00");
        cmdRequestDtoAddr.setDataStr("3f00");
        CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDtoAddr);
        String sRespSta = cmdResponseDto.getResponseStatus();
        String sRespData = cmdResponseDto.getResponseData();
        cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("00");
        cmdRequestDtoAddr.setInsStr("B0");
        cmdRequestDtoAddr.setP1Str("84");
        cmdRequestDtoAddr.setP2Str("00");
        cmdRequestDtoAddr.setLeStr("08");
        cmdResponseDto = app.sendUserCardCmd(cmdRequestDtoAddr);
        sRespSta = cmdResponseDto.getResponseStatus();
        sRespData = cmdResponseDto.getResponseData();
        return  sRespData;
    }

    /**
     * Reads the files listed in the 13-entry BJ arrays. BJWholeFilePath is used for filtering and
     * messages, BJFilePath for selection and BJRecCount for record counts. BJReadCardAC holds the
     * online key numbers with the same "-2"/"-1" meanings, BJReadCardPSAMAC the PSAM key
     * references and BJUSERCARDKID the card key ids. result[0] carries the code, result[1] the
     * JSON of tag to value, and result[2] a message.
     */
    private  String[] getBjCardInfo(String verifType,String cardmui,CdpfApp app){
        String[]  result = new String[3];
        /**-----------------读北京卡----------------**/
        Map<String,String> dataMap  = new HashMap<>();
        // jjj is declared outside the loop, so it still holds 13 once the loop ends, and the photo
        // branch's error code reads it.
        int jjj = 0;
        for (jjj = 0; jjj < 13; jjj++) {
            // Only index 5 (EF0A) is "-2" here, so the loop never reads the photo file; the block
            // after the loop handles it.
            if (FILEFUNREAD.equals(BJReadCardAC[jjj])) {
                continue;
            }
            // "DF01/EF05", for example, gives DFname "DF01" and EFIDname "EF05", which are used
            // later to look up tag names.
            String[] strs = BJWholeFilePath[jjj].split("/");
            String  DFname = strs[0];
            String EFIDname  = strs[1];
            /*****处理个人信息进行限制读写****/
            if(cardmui!=null&&!"".equals(cardmui)&&cardmui.indexOf(BJWholeFilePath[jjj])==-1){
                continue;
            }
            //02  认证文件选择
            if(!CdpfUtil.selectFile(BJFilePath[jjj], Constant.CARD_TYPE_USER, app)){

                result[0] = "-156000137";
                result[2]= "未找到残联应用";
                return  result;
            }
            // Files marked "-1" are read straight after selection, with no external
            // authentication.
            if(!FILEFREEREAD.equals(BJReadCardAC[jjj])){
                /********************-----------------真实发送校验随机数外部认证----------------************************/
                if("PSAM".equals(verifType)){
                    // The offline path authenticates with the card key id and PSAM key reference
                    // at the same index, "32", the current uId and the SM1 algorithm.
                    boolean bRet = CdpfUtil.cardAuth_PSAM(BJUSERCARDKID[jjj],BJReadCardPSAMAC[jjj],"32",app,uId,"SM1");
                    if(!bRet){
                        // The code is "2000" followed by the decimal index, e.g. index 3 gives
                        // "20003" and index 12 gives "200012".
                        result[0] = "2000"+jjj;
                        result[2]= "记录"+BJWholeFilePath[jjj]+"外部认证失败";
                        return  result;
                    }
                }else if("ONLINE".equals(verifType)){
                    // cardAuth_Online returns "true" on success and "false" when the server
                    // refuses. Any other text is passed back to the caller as the message with
                    // code "-5".
                    String returnValues = CdpfUtil.cardAuth_Online(authUrl,BJUSERCARDKID[jjj],BJReadCardAC[jjj],"32",app,uId,"SM1");
                    if("true".equals(returnValues)){
                    }else{
                        if("false".equals(returnValues)){                          // 服务器返回失败则直接提示记录号
                            result[0] = "2000"+jjj;
                            result[2]= "记录"+BJWholeFilePath[jjj]+"外部认证失败";
                            return  result;
                        }
                        result[0] = "-5";
                        result[2]= returnValues;
                        return  result;
                    }
                }else{
                    // Any readAcc other than PSAM or ONLINE ends the read here with code "-4" and
                    // no message.
                    result[0] = "-4";
                    return  result;
                }

            }
            // Reads records 1 to BJRecCount[jjj] in turn. READ RECORD with P2 04 takes the record
            // number from P1 under ISO 7816.
            for(int j = 1 ;j <= BJRecCount[jjj];j++){
                CmdRequestDto cmdRequestDto = new CmdRequestDto();
                cmdRequestDto.setClaStr("00");
                cmdRequestDto.setInsStr("B2");
                cmdRequestDto.setP1Str(CommonUtil.inttoHexString(j));
                cmdRequestDto.setP2Str("04");
                CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDto);
                String sRespSta = cmdResponseDto.getResponseStatus();
                String sRespData = cmdResponseDto.getResponseData();
                // Both status 9000 and status "61" (more response data available, in ISO 7816)
                // count as a successful read.
                if("9000".equals(sRespSta)||"61".equals(sRespSta)){
                    if(cardmui!=null&&!"".equals(cardmui)&&cardmui.indexOf(BJWholeFilePath[jjj])==-1){
                        continue;
                    }
                    int bserialno = j;
                    Integer serialno = Integer.valueOf(bserialno);
                    String tagHanziName = "";
                    String EngName = "";
                    // The lookup returns the map key in [0] and a type in [1]; the type decides
                    // how the hex record data is decoded below.
                    String[] hanzi = CommonUtil.getSM1TagWihtName(DFname, EFIDname, serialno);
                    tagHanziName = hanzi[0];
                    EngName = hanzi[1];
                    String data = "";
                    if("ans".equals(EngName)){
                        // Drops the first four hex characters (two bytes), strips every "FF" pair
                        // and decodes the remaining hex bytes as GB2312. If that encoding is
                        // unsupported, data stays as the stripped hex.
                        data = sRespData.substring(4,sRespData.length());
                        data = data.replace("FF","");
                        try {
                            data = new String(Hex.decode(data),"gb2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else if("cn".equals(EngName)){
                        data = sRespData.substring(4,sRespData.length());
                        try {
                            // "cn" values are turned into text only for the tags xb and jgqhdm;
                            // all other "cn" values stay as hex.
                            if("xb".equals(tagHanziName)||"jgqhdm".equals(tagHanziName)){
                                data = new String(Hex.decode(data),"gb2312");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else{
                        data = sRespData.substring(4,sRespData.length());
                    }
                    // For xb every '0' character is removed, e.g. "01" becomes "1".
                    if(tagHanziName.equals("xb")){
                        data = data.replace("0","");
                    }
                    dataMap.put(tagHanziName,data);
                }else{
                    // The failure code packs file index and record number: index 2 failing on
                    // record 3 gives (2+1)*10000+3 = 30003. result[2] is left null in this case.
                    result[0] = (jjj+1)*10000+j+"";
                    return  result ;
                }
            }
        }
        // The photo is read only when cardmui is blank or names D156000137/EF0A. A null cardmui
        // reads every file in the loop but returns no photo.
        if( cardmui!=null && ("".equals(cardmui.trim())||cardmui.indexOf("D156000137/EF0A")!=-1)){
            String EFIDname  = "D156000137/EF0A";
            // The selection result is not checked here; the authentication that follows is the
            // next check.
            CdpfUtil.selectFile(EFIDname, Constant.CARD_TYPE_USER, app);
            /********************-----------------真实发送校验随机数外部认证----------------************************/
            if("PSAM".equals(verifType)){
                // Index 5 holds the keys for the EF0A photo file.
                boolean bRet = CdpfUtil.cardAuth_PSAM(BJUSERCARDKID[5],BJReadCardPSAMAC[5],"32",app,uId,"SM1");
                if(!bRet){
                    // jjj holds 13 here after the loop, so this code is "200013".
                    result[0] = "2000"+jjj;
                    return  result;

                }
            }else if("ONLINE".equals(verifType)){
                // A literal key number "35" is used because BJReadCardAC[5] is "-2" and cannot
                // serve as a key number.
                String returnValue = CdpfUtil.cardAuth_Online(authUrl,BJUSERCARDKID[5],"35","32",app,uId,"SM1");
                if("true".equals(returnValue)){
                }else{
                    if("false".equals(returnValue)){
                        result[0] = "20005";
                        return  result;
                    }
                    result[0] = "-5";
                    result[2]= returnValue;
                    return  result;
                }
            }else{
                result[0] = "-4";
                result[2]= "verifType  传入参数有误，只能PSAM或ONLINE";
                return  result;
            }
            /************************************************************************************************/
            String retDatas  = CdpfUtil.getPicData(app);
            retDatas = retDatas.replaceAll("\\+","");
            byte[] allbytes = CommonUtil.hexStringToBytes(retDatas);
            String zpbase64 = "";
            if(allbytes!=null){
                // The bytes are Base64 encoded with flag 0, any NUL characters are removed, and
                // the result is stored under "zp".
                zpbase64 = new String(Base64.encodeToString(allbytes,0));
                zpbase64 = zpbase64.replaceAll("\0","");
                dataMap.put("zp",zpbase64);
            }
        }
        // On success result[0] is "0" and result[1] is the map serialised as a JSON object.
        result[0] = "0";
        result[1] = JSONArray.toJSONString(dataMap);
        return result;
    }
    /**
     * Passes "D156000137/EF05/" as the filter, which contains ccWholeFilePath[0], so every EF05
     * record is included. The raw "serial;hex+" text is returned with code "0", including when
     * getCardData returned one of its error strings.
     */
    private String[] getBjCardInfo_Old(CdpfApp app){
        String[]  result = new String[2];
        String cardData = getCardData(sZCLFilePath[0],0,app);
        result[0] = "0";
        result[1] = cardData;
        return  result;
    }
    /**
     * Selects sZCLFilePath[arrid] and reads iZCLRecCount[arrid] records. Each record is appended
     * as "decimal serial;hex data+", e.g. the response "0A043132" becomes "10;3132+". It returns
     * "-156000137" if selection fails, the packed error code if a read fails, and "" when the
     * count is zero (e.g. arrid 5).
     */
    private String getCardData(String cardmui,int arrid,CdpfApp app){
            /**-----------------读政府服务通用卡----------------**/
            StringBuffer sBReadICData = new StringBuffer();
            if (!CdpfUtil.selectFile(sZCLFilePath[arrid], Constant.CARD_TYPE_USER, app)) {
                return  "-156000137";
            }
            for (int j = 1; j <=  iZCLRecCount[arrid]; j++) {
                CmdRequestDto cmdRequestDto = new CmdRequestDto();
                cmdRequestDto.setClaStr("00");
                cmdRequestDto.setInsStr("B2");
                cmdRequestDto.setP1Str(CommonUtil.inttoHexString(j));
                cmdRequestDto.setP2Str("04");
                CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDto);
                String sRespSta = cmdResponseDto.getResponseStatus();
                String sRespData = cmdResponseDto.getResponseData();
                if ("9000".equals(sRespSta) || "61".equals(sRespSta)){
                    // The first response byte is read as the serial number, so "0A" becomes 10.
                    // The next byte is dropped together with it by substring(4).
                    String  bserialno1 = sRespData.substring(0,2);
                    int bserialno = Integer.parseInt(bserialno1,16);
                    String serialno = bserialno+"";
                    // The records are read either way. They are appended only when cardmui is null
                    // or empty or contains ccWholeFilePath[arrid].
                    if(cardmui==null||"".equals(cardmui)||cardmui.indexOf(ccWholeFilePath[arrid])!=-1){
                        sBReadICData.append(serialno).append(";").append(sRespData.substring(4,sRespData.length())).append("+");
                    }
                } else {
                    // For example, arrid 9 failing on record 1 returns "100001". Callers that
                    // split on "+" then see a single element.
                    return  "" + ((arrid+1) * 10000 + j);
                }
            }
        /**-----------------读政府服务通用卡 End----------------**/
       return  sBReadICData.toString();
    }

    /**
     * 获取PSAM MAC值
     */
    public  static String getPSAMMac(String asKeyVer,
                                                   String random, String SeqNo, String sData, String policeRegionCode, String applicationId, CdpfApp app) {
        // Selects DDF2/ADF1 on the PSAM, then opens a session with BF DE, whose P1 and P2 are the
        // first four characters of asKeyVer. It then asks for a MAC with 80 FA 05 00 over the
        // prefixed write data. It returns the PSAM response data, "" if either PSAM step fails, or
        // "-156000137" if the selection fails.
        if(!CdpfUtil.selectFile("DDF2/ADF1", Constant.CARD_TYPE_PSAM, app)){
            return   "-156000137";
        }
        /**************************生成PSAM MAC数据****************************/
        CmdRequestDto cmdPSAMReqDto = new CmdRequestDto();
        cmdPSAMReqDto.setClaStr("BF");
        cmdPSAMReqDto.setInsStr("DE");
        // asKeyVer must have at least four characters, or substring throws.
        cmdPSAMReqDto.setP1Str(asKeyVer.substring(0,2));
        cmdPSAMReqDto.setP2Str(asKeyVer.substring(2,4));
        // Session data is "01", applicationId, policeRegionCode and random, followed by 16 zero
        // hex characters. updateUserCardSAM passes uId and the zone factor as the two middle
        // values.
        cmdPSAMReqDto.setDataStr("01"+applicationId+policeRegionCode+random+"0000000000000000");

        CmdResponseDto cmdPSAMRespDto = app.sendCmdToPSAM(cmdPSAMReqDto);
        if ("9000".equals(cmdPSAMRespDto.getResponseStatus()) ) {
            int blockArraySize = sData.length()/32;

            cmdPSAMReqDto = new CmdRequestDto();
            cmdPSAMReqDto.setClaStr("80");
            cmdPSAMReqDto.setInsStr("FA");
            cmdPSAMReqDto.setP1Str("05");
            cmdPSAMReqDto.setP2Str("00");
            // The 32 zero hex characters (16 bytes) lead the MAC input, as the initial vector does
            // in updateUserCardOnLine.
            String sData1 = "00000000000000000000000000000000";
            // The command header "04DC", the record number SeqNo and "00" are placed before the
            // caller's data. CdpfUtil.get32BlockData then formats the result before it is
            // appended.
            sData = "04DC"+SeqNo+"00"+sData;
            String afterdeal = CdpfUtil.get32BlockData(sData);
            sData1 = sData1+afterdeal;
            cmdPSAMReqDto.setDataStr(sData1);
            cmdPSAMRespDto = app.sendCmdToPSAM(cmdPSAMReqDto);
            String sRespSta = cmdPSAMRespDto.getResponseStatus();
            // Only 9000 or "61" yields the MAC; any other status returns "".
            if (!("9000".equals(sRespSta) || "61".equals(sRespSta))) {
                return   "";
            }
            String sPSAMRespData = cmdPSAMRespDto.getResponseData();
            return  sPSAMRespData;
        }else{
            return   "";
        }
    }
    /**
     * Selects 3F00 and then 0015 on the PSAM, and reads 8 bytes with READ BINARY. Statuses are not
     * checked, so the result is the last response's data, possibly empty. An exception on any step
     * returns "".
     */
    private String getPsamNo(CdpfApp app){
        CmdResponseDto cmdResponseDto;
        try {
            CmdRequestDto cmdPSAMReqDto = new CmdRequestDto();
            cmdPSAMReqDto.setClaStr("00");
            cmdPSAMReqDto.setInsStr("A4");
            cmdPSAMReqDto.setP1Str("00");
            cmdPSAMReqDto.setP2Str("00");
            cmdPSAMReqDto.setDataStr("3F00");
            cmdResponseDto = app.sendCmdToPSAM(cmdPSAMReqDto);
            cmdPSAMReqDto = new CmdRequestDto();
            cmdPSAMReqDto.setClaStr("00");
            cmdPSAMReqDto.setInsStr("A4");
            cmdPSAMReqDto.setP1Str("00");
            cmdPSAMReqDto.setP2Str("00");
            cmdPSAMReqDto.setDataStr("0015");
            cmdResponseDto = app.sendCmdToPSAM(cmdPSAMReqDto);
            cmdPSAMReqDto = new CmdRequestDto();
            cmdPSAMReqDto.setClaStr("00");
            cmdPSAMReqDto.setInsStr("B0");
            cmdPSAMReqDto.setP1Str("00");
            cmdPSAMReqDto.setP2Str("00");
            cmdPSAMReqDto.setLeStr("08");
            cmdResponseDto = app.sendCmdToPSAM(cmdPSAMReqDto);
        } catch (Exception e) {
            System.out.println("获取PSAM卡号出错");
            e.printStackTrace();
            return  "";
        }
        return  cmdResponseDto.getResponseData();
    }

    /**
     * 权限证书验证
     * @param context
     * @return
     */
    private boolean getVerifyData(Context context,CdpfApp app){
        // Reads EF0E, EF0F and EF11 (indexes 9, 10 and 12 of ccWholeFilePath, with 1, 1 and 7
        // records). It verifies the certificate chain, the card signature over an SM3 digest and
        // the basic-data signature with VerifySDK. It returns true only when all three pass; an
        // exception posts its stack trace and returns false.
        try{
            //权限证书链验证本地数据
            String EF0E = getCardData("D156000137/EF0E", 9, app);
            String EF0F = getCardData("D156000137/EF0F", 10, app);
            String EF11 = getCardData("D156000137/EF11", 12, app);
            // Removes the first three characters and the trailing "+" of the single record, e.g.
            // "14;ABCD+" leaves "ABCD".
            EF0E = EF0E.substring(3, EF0E.length() - 1);
            EF0F = EF0F.substring(3, EF0F.length() - 1);
            String[] EF11fileString = EF11.split("\\+");
            String certData = "";
            String EF00 = "";
            String EF03 = "";
            String base = "";
            String el;
            for (int i = 0; i < EF11fileString.length; i++) {
                el = EF11fileString[i];
                String[] recordStringBuild = el.split(";");
                // Only elements with exactly one ';', i.e. "serial;data", are used.
                if (recordStringBuild.length != 2) {
                    continue;
                } else {
                    // Record 59 supplies the signature and is kept out of base. Every other
                    // record, including 57 and 58, is appended to base in file order, so records
                    // 57, 58 and 59 give base = data57 + data58.
                    if ("59".equals(recordStringBuild[0])) {
                        /**持卡人公钥证书签名*/
                        EF03 = recordStringBuild[1];
                    } else {
                        /**待验签数据*/
                        base += recordStringBuild[1];
                    }

                    if ("58".equals(recordStringBuild[0])) {
                        /**持卡人公钥证书*/
                        certData = recordStringBuild[1];

                    }
                    if ("57".equals(recordStringBuild[0])) {
                        /**待验签数据摘要*/
                        EF00 = recordStringBuild[1];
                    }

                }
            }
            /**===================================================1、计算基本用户数据摘要=============================*/
            byte[] bytes = CommonUtil.hexStringToByte(base);
            SM3Digest digest = new SM3Digest();
            digest.update(bytes, 0, bytes.length);
            byte[] hash = new byte[digest.getDigestSize()];
            // do final
            digest.doFinal(hash, 0);
            boolean authResult = false;
            // 调用SDK的方法进行证书验证
            VerifySDK verifySDK = new VerifySDK();
            //1、校验公钥证书
            boolean b = verifySDK.verifyCertificateChainPBOC(context, CommonUtil.hexStringToByte(EF0E), CommonUtil.hexStringToByte(EF0F));
            //2、校验卡应用公钥签名
            boolean b1 = verifySDK.verifyCardSignPBOC(hash, CommonUtil.hexStringToByte(EF03), CommonUtil.hexStringToByte(EF0F));
            //3、校验响应签名
            boolean b3 = verifySDK.verifyBasicDataSign(context, CommonUtil.hexStringToByte(EF00), CommonUtil.hexStringToByte(certData));
            if (b && b1 && b3) {
                authResult = true;
            }
            return authResult;

        }catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            PostArgumentDto postArgumentDto = new PostArgumentDto();
            postArgumentDto.setRequestUrl(Constant.SDK_LOG_URL);
            postArgumentDto.setPsamNo("errorInfo="+sw.toString());
            String requestResultStr = app.sendPost(postArgumentDto);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取用户卡区域公民身份号码段码值
     * @param app
     * @return
     */
    private String getZoneCode(CdpfApp app){
        // Selects EF05 and reads record 4 (P1 04, P2 04). It maps the byte after the two-byte
        // prefix, hex characters 4 to 6, through CdpfUtil.getetZoneFac. It returns "-156000137" if
        // selection fails and "-1" if the read fails.
        if (!CdpfUtil.selectFile("D156000137/EF05/",Constant.CARD_TYPE_USER, app)) {
            return   "-156000137";
        }
        CmdRequestDto cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("B2");
        cmdRequestDtoGenerRan.setP1Str("04");
        cmdRequestDtoGenerRan.setP2Str("04");
        CmdResponseDto cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        String sRespSta = cmdResponseDtoRan.getResponseStatus();
        String sRespData = cmdResponseDtoRan.getResponseData();
        if (!("9000".equals(sRespSta)||"61".equals(sRespSta))) {
            return   "-1";
        }
        String  zoneCode = CdpfUtil.getetZoneFac(sRespData.substring(4,6));
        return  zoneCode;
    }

    /**
     * 读取用户卡区域公民身份号码段码值
     * @param app
     * @return
     */
    private String getZoneCodeOnline(CdpfApp app){
        // Same steps as getZoneCode, except that the byte is mapped with
        // CdpfUtil.getetZoneFacOnLine, the mapping used for online authentication.
        if (!CdpfUtil.selectFile("D156000137/EF05/",Constant.CARD_TYPE_USER, app)) {
            return   "-156000137";
        }
        CmdRequestDto cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("B2");
        cmdRequestDtoGenerRan.setP1Str("04");
        cmdRequestDtoGenerRan.setP2Str("04");
        CmdResponseDto cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        String sRespSta = cmdResponseDtoRan.getResponseStatus();
        String sRespData = cmdResponseDtoRan.getResponseData();
        if (!("9000".equals(sRespSta)||"61".equals(sRespSta))) {
            return   "-1";
        }
        String  zoneCode = CdpfUtil.getetZoneFacOnLine(sRespData.substring(4,6));
        return  zoneCode;
    }
   /**
     * 判读是否校验PIN
     * @param fileName
     * @return
     */
    public  boolean IsVerifyPin(String fileName){
        // Only the exact strings "EF06/" to "EF0A/" need a PIN, so a full path such as
        // "D156000137/EF06" returns false.
        if ("EF06/".equals(fileName)) return true;	//必校
        if ("EF07/".equals(fileName)) return true;	//必校
        else if ("EF08/".equals(fileName)) return true;	//必校
        else if ("EF09/".equals(fileName)) return true;	//必校
        else if ("EF0A/".equals(fileName)) return true;	//必校
        return false;
    }
    /**
     * 读取卡数据
     * @param readAcc 读卡授权方式 PSAM 脱机认证  ONLINE 在线认证
     * @param fileids 文件路径过滤，为空时读取全部文件
     * @param deviceCode 设备编号
     * @param checkUrl 读卡授权校验地址
     * @param authUrl 外部认证地址
     * @param app  CdpfApp
     * @param context 上下文
     * @return
     */
    public String[] getCardData( String readAcc, String fileids, String deviceCode, String checkUrl ,String authUrl,CdpfApp app,Context context){
        // Returns the same three-slot array as getBjCardInfo. Codes are "0" for success, "-3" for
        // a bad EF05 read, "-1" for certificate failure, "-2" for server refusal, "-4" for a bad
        // readAcc, "-5" for an online error, "-156000137" for a selection failure, "2000"+index
        // for a refused authentication and (index+1)*10000+record for a failed read. authUrl is
        // stored because the private authentication steps read the field.
        this.authUrl = authUrl;
        // uId starts as the number from getBJCardNo, which the BJ path keeps. Other cards
        // overwrite it from EF05.
        this.uId = getBJCardNo(app);
        String[] result = new String[3];
        result[0] = "1";
        String cardData = getCardData(sZCLFilePath[0], 0, app);
        String cardModule[] = cardData.split("\\+");
        // A getCardData error string such as "10003" splits into one element, so it lands here
        // with the string in the message.
        if(cardModule.length <9){
            result[0] = "-3";
            result[2]= "获取EF05文件数据错误,"+cardData;
            return result;
        }
        // The card type is the data part of the second EF05 element with its zeros removed;
        // matching Constant.CARD_VERSION_BJ switches to the BJ reader.
        String cardType = cardModule[1].split(";")[1];
        cardType = IterateAndReplaceObjectItems.removeZerosThenToString(cardType);
        if(Constant.CARD_VERSION_BJ.equals(cardType))
            return  getBjCardInfo(readAcc,fileids,  app);
        // The tenth element looks like "10;..." when its serial byte is 0A. substring(3,17) then
        // takes the first 14 hex characters (7 bytes) after the prefix.
        this.uId = cardModule[9].substring(3,17);
        // The PSAM number is sent to the server with the card uid and device code.
        String sPSAMNo = getPsamNo(app);
        // The certificate check runs before the server request, so a card that fails it never
        // reaches checkUrl.
        if(!getVerifyData(context,app)){
            result[0] = "-1";
            result[2]= "证书认证失败";
            return result;
        }
        /**向服务端发送指令请求数据，返回result为0时允许读卡*/
        PostArgumentDto postArgumentDto = new PostArgumentDto();
        postArgumentDto.setRequestUrl(checkUrl);
        postArgumentDto.setCardUid(uId);
        postArgumentDto.setDeviceCode(deviceCode);
        postArgumentDto.setPsamNo(sPSAMNo);
        postArgumentDto.setOrgCode("");
        // The response JSON is read as model, then data (itself a JSON string, parsed again), then
        // result.
        String requestResultStr = app.sendPost(postArgumentDto);
        String result_user = "";
            Map<String, Object> objectMap = (Map) JSONObject.parseObject(requestResultStr);
            String model = objectMap.get("model").toString();
            Map<String, Object> modelObjs = (Map) JSONObject.parseObject(model);
            model = modelObjs.get("data").toString();
            result_user = JSONObject.parseObject(model).getString("result");
        /**-----------------读卡----------------**/
        if(result_user!=null&&"0".equals(result_user)) {
            Map<String,String> dataMap = new HashMap<>();
            String EFIDname = "";
            String serialno = "";
            String tagHanziName = "";
            String EngName = "";
            int jjj = 0;
            String sResData = "";

            // Indexes 0 to 22 are visited in order, so EF05 (index 0) is read before any file that
            // needs authentication.
            for (jjj= 0; jjj< 23; jjj++) {
                if (FILEFUNREAD.equals(sZCLReadCardAC[jjj])) {
                    continue;
                }
                /*****处理个人信息进行限制读写****/
                boolean jumpBreak = true;
                if(fileids!=null&&!"".equals(fileids)){
                    // When a filter is given, indexes 0, 10 and 12 are still selected,
                    // authenticated and read. Their records are dropped at the later filter check,
                    // but reading index 0 is what fills sResData.
                    if(jjj==0||jjj==10||jjj==12) jumpBreak = false;
                    if(jumpBreak&&fileids.indexOf(ccWholeFilePath[jjj])==-1){
                        continue;
                    }
                }
                if (!CdpfUtil.selectFile(sZCLFilePath[jjj], Constant.CARD_TYPE_USER, app)) {
                    result[0] = "-156000137";
                    result[2]= "未找到残联应用";
                    return result;
                }
                /********************-----------------真实发送校验随机数外部认证----------------************************/
                if(!FILEFREEREAD.equals(sZCLReadCardAC[jjj])){
                    if("PSAM".equals(readAcc)){
                        // sResData is the zone factor taken from EF05 record 4. Because index 0 is
                        // unauthenticated and read first, it is set before the first
                        // authentication.
                        boolean bRet = CdpfUtil.cardAuth_PSAM(siZCLUSERCARDKID[jjj],sZCLReadCardAC[jjj],sResData,app,uId,"SM4");
                        if(!bRet){
                            result[0] = "2000"+jjj;
                            result[2]= "记录"+ccWholeFilePath[jjj]+"外部认证失败";
                            return  result;
                        }
                    }else if("ONLINE".equals(readAcc)){
                        // The online path uses this.authUrl and the onLineReadCardAC key number
                        // instead of the PSAM reference.
                        String returnValue = CdpfUtil.cardAuth_Online(this.authUrl,siZCLUSERCARDKID[jjj],onLineReadCardAC[jjj],sResData,app,uId,"SM4");
                        if("true".equals(returnValue)){
                        }else{
                            if("false".equals(returnValue)){
                                result[0] = "2000"+jjj;
                                result[2]= "记录"+ccWholeFilePath[jjj]+"外部认证失败";
                                return  result;
                            }
                            result[0] = "-5";
                            result[2]= returnValue;
                            return  result;
                        }
                    }else{
                        result[0] = "-4";
                        result[2]= "verifType  传入参数有误，只能PSAM或ONLINE";
                        return  result;
                    }

                }
                /************************************************************************************************/
                for (int j = 1; j <= iZCLRecCount[jjj]; j++) {
                    CmdRequestDto cmdRequestDto = new CmdRequestDto();
                    cmdRequestDto.setClaStr("00");
                    cmdRequestDto.setInsStr("B2");
                    cmdRequestDto.setP1Str(CommonUtil.inttoHexString(j));
                    cmdRequestDto.setP2Str("04");
                    CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDto);
                    String sRespSta = cmdResponseDto.getResponseStatus();
                    String sRespData = cmdResponseDto.getResponseData();
                    if ("9000".equals(sRespSta) || "61".equals(sRespSta)) {
                        /**外部认证用字符串-检索用户基本信息文件个人识别记录*/
                        if ("D156000137/EF05/".equals(sZCLFilePath[jjj])) {
                             if (j == 4) {
                                 if("PSAM".equals(readAcc))
                                    sResData =     CdpfUtil.getetZoneFac(sRespData.substring(4,6));
                                 else if("ONLINE".equals(readAcc))
                                     sResData =     CdpfUtil.getetZoneFacOnLine(sRespData.substring(4,6));
                            }
                          }
                        // The first byte, parsed as hex, is the serial used for the tag lookup,
                        // e.g. "05" gives 5.
                        String  bserialno1 = sRespData.substring(0,2);
                        int bserialno = Integer.parseInt(bserialno1,16);
                        serialno = bserialno+"";
                        // Records of files missing from a non-empty filter are read but not
                        // stored.
                        if(fileids!=null&&!"".equals(fileids)&&fileids.indexOf(ccWholeFilePath[jjj])==-1){
                            continue;
                        }
                        // Unlike the BJ lookup, the tag here depends only on the record serial
                        // number.
                        String args[] = CommonUtil.getSM4TagWihtName(Integer.valueOf(serialno));
                        tagHanziName = args[0];
                        EngName = args[1];
                        String data = "";
                        // "ans" values go through removeZerosThenToString and "cn" values through
                        // removeFsThenToString; any other type keeps the raw hex after the
                        // two-byte prefix.
                        if("ans".equals(EngName)){
                            data = sRespData.substring(4,sRespData.length());
                            data = IterateAndReplaceObjectItems.removeZerosThenToString(data);
                        }else if("cn".equals(EngName)){
                            data = sRespData.substring(4,sRespData.length());
                            data = IterateAndReplaceObjectItems.removeFsThenToString(data);
                        }else{
                            data = sRespData.substring(4,sRespData.length());
                        }
                        if(tagHanziName.equals("xb")){
                            data = data.replace("0","");
                        }
                        // HashMap.put replaces any earlier value under the same tag, so a repeated
                        // tag keeps the last record read.
                        dataMap.put(tagHanziName,data);
                    } else {
                        // For example, index 4 failing on record 2 gives (4+1)*10000+2 = 50002.
                        result[0] = (jjj+1)*10000+j+"";
                        return  result ;
                    }
                }
            }

                // The photo is read only for a blank filter or one naming D156000137/EF0A; a null
                // filter gets no photo.
                if( fileids!=null && ("".equals(fileids.trim())||fileids.indexOf("D156000137/EF0A")!=-1)){

                    // The selection result is not checked before authentication.
                    EFIDname  = "DDF1/EF0A";
                    CdpfUtil.selectFile(EFIDname, Constant.CARD_TYPE_USER, app);
                    /********************-----------------真实发送校验随机数外部认证----------------************************/
                        if("PSAM".equals(readAcc)){
                            // Offline photo authentication uses the literal keys "06" and "4706";
                            // the online path uses the index-5 entries "06" and "24".
                            boolean bRet = CdpfUtil.cardAuth_PSAM("06","4706",sResData,app,uId,"SM4");
                            if(!bRet){
                                result[0] = "20006";
                                result[2]= "记录"+ccWholeFilePath[6]+"外部认证失败";
                                return  result;

                            }
                        }else if("ONLINE".equals(readAcc)){
                            String returnValue = CdpfUtil.cardAuth_Online(this.authUrl,siZCLUSERCARDKID[5],onLineReadCardAC[5],sResData,app,uId,"SM4");
                            if("true".equals(returnValue)){
                            }else{
                                if("false".equals(returnValue)){
                                    result[0] = "20006";
                                    result[2]= "记录"+ccWholeFilePath[6]+"外部认证失败";
                                    return  result;
                                }
                                result[0] = "-5";
                                result[2]= returnValue;
                                return  result;
                            }
                        }else{
                            result[0] = "-4";
                            result[2]= "verifType  传入参数有误，只能PSAM或ONLINE";
                            return  result;
                        }
                    /**************************************************************************/

                    String retDatas  = CdpfUtil.getPicData(app);
                    retDatas = retDatas.replaceAll("\\+","");
                    byte[] allbytes = CommonUtil.hexStringToBytes(retDatas);
                    String zpbase64 = "";
                    zpbase64  =  Base64.encodeToString(allbytes,0);
                    zpbase64 = new String(zpbase64);
                    zpbase64 = zpbase64.replaceAll("\0","");
                    dataMap.put("zp",zpbase64);

                }
                // The map is serialised as a JSON object into result[1].
                result[0] = "0";
                result[1] = JSONArray.toJSONString(dataMap);
                return result;

        }else{
            // A server result other than "0" is reported as a blacklisted card.
            result[0] = "-2";
            result[2]= "此卡已加入黑名单";
            return result;
        }
    }


    /**
     *  锁住用户卡
     */
    public boolean lockUserCard(CdpfApp app ) {
        // Locks the card offline. It gets the zone factor, uId from EF05 and an 8-byte card
        // challenge, then runs the BF DE / 80 FA PSAM sequence that getPSAMMac uses, with key
        // version 48 08 fixed. The 4-byte MAC it gets back is sent to the card with 84 1E 00 01.
        // It returns true only if the card answers 9000.
        CmdRequestDto cmdRequestDtoGenerRan = null;
        CmdResponseDto cmdResponseDtoRan = null;
        String sRespSta = "";
        String sRespData = "";
        /**获取地址卡区域信息*/
        String  zoneCode = getZoneCode(app);
        /**************************读取用户卡UID************************/
        String cardData = getCardData(sZCLFilePath[0], 0, app);
        String cardModule[] = cardData.split("\\+");
        // Needs at least ten EF05 elements; the tenth element's data supplies the 14-character
        // uId, as in getCardData.
        this.uId = cardModule[9].substring(3,17);
        /***************************取用户卡随机数**************************************/
        cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("84");
        cmdRequestDtoGenerRan.setP1Str("00");
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setLeStr("08");
        cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        sRespData = cmdResponseDtoRan.getResponseData();
        if (!CdpfUtil.selectFile("DDF2/ADF1",Constant.CARD_TYPE_PSAM,app)) {
            return   false;
        }
        CmdRequestDto cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("BF");
        cmdRequestDtoAddr.setInsStr("DE");
        cmdRequestDtoAddr.setP1Str("48");
        cmdRequestDtoAddr.setP2Str("08");
        // Session data is "01", uId, zoneCode and the card challenge, followed by 16 zero hex
        // characters.
        cmdRequestDtoAddr.setDataStr("01"+this.uId+zoneCode+sRespData+"0000000000000000");
        CmdResponseDto cmdResponseDto = app.sendCmdToPSAM(cmdRequestDtoAddr);
        if ("9000".equals(cmdResponseDto.getResponseStatus())) {

        }else{
            return   false;
        }
        cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("80");
        cmdRequestDtoAddr.setInsStr("FA");
        cmdRequestDtoAddr.setP1Str("05");
        cmdRequestDtoAddr.setP2Str("00");
        // A fixed block is used as the 80 FA 05 00 input, so no caller data enters this MAC.
        String  SDATA  = "841E000104800000000000000000000000000000000000000000000000000000";
        cmdRequestDtoAddr.setDataStr(SDATA);
        CmdResponseDto cmdResponseDtoPSAM = app.sendCmdToPSAM(cmdRequestDtoAddr);
        String  sPSAMRespData = cmdResponseDtoPSAM.getResponseData();
        sRespSta = cmdResponseDtoPSAM.getResponseStatus();
        if (!("9000".equals(sRespSta)||"61".equals(sRespSta))) {
            return   false;
        }
        // GET RESPONSE fetches 4 bytes. If it returns no data, the 80 FA response data is used as
        // the MAC instead.
        cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("00");
        cmdRequestDtoAddr.setInsStr("C0");
        cmdRequestDtoAddr.setP1Str("00");
        cmdRequestDtoAddr.setP2Str("00");
        cmdRequestDtoAddr.setLeStr("04");
        cmdResponseDtoPSAM = app.sendCmdToPSAM(cmdRequestDtoAddr);
        sRespData = cmdResponseDtoPSAM.getResponseData();
        if("".equals(sRespData)) {
            sRespData = sPSAMRespData;
        }

        // The card receives the MAC as data and must answer 9000 for the lock to count as done.
        cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("84");
        cmdRequestDtoAddr.setInsStr("1E");
        cmdRequestDtoAddr.setP1Str("00");
        cmdRequestDtoAddr.setP2Str("01");
        cmdRequestDtoAddr.setDataStr(sRespData);
        CmdResponseDto cmdResponseDto1 = app.sendUserCardCmd(cmdRequestDtoAddr);
        if ("9000".equals(cmdResponseDto1.getResponseStatus())) {
            return   true;
        } else {
            return   false;
        }
    }

    /**
     *  锁住用户卡(在线)
     */
    public boolean lockUserCardOnLine(CdpfApp app ) {
        // Online lock. The card challenge and uId are sent to Constant.LOCK_MAC_URL, and the
        // "data" string in the server's "model" object is sent to the card with 84 1E 00 01. It
        // returns true only on status 9000.
        CmdRequestDto cmdRequestDtoGenerRan = null;
        CmdResponseDto cmdResponseDtoRan = null;
        String sRespData = "";
        /**获取地址卡区域信息*/
        String  zoneCode = getZoneCodeOnline(app);
        /**************************读取用户卡UID************************/
        String cardData = getCardData(sZCLFilePath[0], 0, app);
        String cardModule[] = cardData.split("\\+");
        this.uId = cardModule[9].substring(3,17);
        /***************************取用户卡随机数**************************************/
        cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("84");
        cmdRequestDtoGenerRan.setP1Str("00");
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setLeStr("08");
        cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        sRespData = cmdResponseDtoRan.getResponseData();

        PostArgumentDto postArgumentDto = new PostArgumentDto();
        postArgumentDto.setRequestUrl(Constant.LOCK_MAC_URL);
        // Parameters are the SM4 algorithm, seed "01" plus uId, the card challenge as random,
        // partIndex 3, inDex 20 and a fixed inData block.
        String cardAuthParams = "&alg=SM4&seed=01"+this.uId+"&random="+sRespData+"&partIndex=3&inDex=20&inData=15F4C4527C7BEF6E4BCF5BBB62947CB5";
        postArgumentDto.setCardAuthParams(cardAuthParams);
        String requestResultStr = app.sendPost(postArgumentDto);
        // The response must be a JSON object with a "model" object whose "data" value is a string.
        Map<String,Object> jsonOb_map = (Map<String,Object>) JSONArray.parse(requestResultStr);
        Object model =  jsonOb_map.get("model");
        jsonOb_map = (Map<String,Object>)model;

        String data = (String) jsonOb_map.get("data");

        cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("C0");
        cmdRequestDtoGenerRan.setP1Str("00");
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setLeStr("04");
        cmdResponseDtoRan = app.sendCmdToPSAM(cmdRequestDtoGenerRan);
        sRespData = cmdResponseDtoRan.getResponseData();

        // The server's data is sent to the card unchanged as the command data.
        CmdRequestDto cmdRequestDtoAddr = new CmdRequestDto();
        cmdRequestDtoAddr.setClaStr("84");
        cmdRequestDtoAddr.setInsStr("1E");
        cmdRequestDtoAddr.setP1Str("00");
        cmdRequestDtoAddr.setP2Str("01");
        cmdRequestDtoAddr.setDataStr(data);
        CmdResponseDto cmdResponseDto = app.sendUserCardCmd(cmdRequestDtoAddr);
        if ("9000".equals(cmdResponseDto.getResponseStatus())) {
            return   true;
        } else {
            return   false;
        }
    }


    /**
     * 在线认证写用户卡
     * @param app  APP
     * @param AC  写入的文件记录号
     * @param data  未使用
     * @param authUrl 未使用
     * @return
     */
    public boolean updateUserCardOnLine(CdpfApp app ,int AC ,String data ,String authUrl) {
        // Online write of one record. It reads uId, gets the file path and key index for AC,
        // builds zero-filled record data, has the server at Constant.UPDATE_MAC_URL compute a MAC
        // over a fresh challenge, verifies the PIN when the file needs one, and sends UPDATE
        // RECORD with the MAC appended.
        CmdRequestDto cmdRequestDtoGenerRan = null;
        CmdResponseDto cmdResponseDtoRan = null;
        String sRespData = "";
        /**获取地址卡区域信息*/
        String  zoneCode = getZoneCodeOnline(app);
        /**************************读取用户卡UID************************/
        String cardData = getCardData(sZCLFilePath[0], 0, app);
        String cardModule[] = cardData.split("\\+");
        this.uId = cardModule[9].substring(3,17);
        /**判读服务器密钥取值******/
        CdpfUtil cdpfUtil = new CdpfUtil();
        /**********filePath[0]为写卡文件路径，filePath[3]为在线认证密钥索引***************/
        String[] filePath = cdpfUtil.getKeyIdAnWriteFilePath(AC);
        String ACStr = CommonUtil.inttoHexString(AC);
        String indatasValue = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            /**必须添加00 ******/
        data = CommonUtil.appendZeros(indatasValue,100);
        // The byte count is half the hex length, e.g. 200 hex characters give 100, and it is
        // turned into text with CommonUtil.inttoHexString.
        int sTemp  = data.length()/2;
        String sTemp_s = CommonUtil.inttoHexString(sTemp);
        // The record data is the record number, then the length, then the zero payload.
        data = ACStr+sTemp_s+data;
        String sMacMData = "";
        if (!CdpfUtil.selectFile(filePath[0], Constant.CARD_TYPE_USER, app)) {
            return  false;
        }
            /************************外部认证获取MAC数据****************************/
            cmdRequestDtoGenerRan = new CmdRequestDto();
            cmdRequestDtoGenerRan.setClaStr("00");
            cmdRequestDtoGenerRan.setInsStr("84");
            cmdRequestDtoGenerRan.setP1Str("00");
            cmdRequestDtoGenerRan.setP2Str("00");
            cmdRequestDtoGenerRan.setLeStr("08");
            // The 8-byte card challenge is sent as random, so the MAC from the server matches only
            // this session.
            cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
            sRespData = cmdResponseDtoRan.getResponseData();
            /********************************************************************/
            PostArgumentDto postArgumentDto = new PostArgumentDto();
            postArgumentDto.setRequestUrl(Constant.UPDATE_MAC_URL);
            /*****初始向量 + 写卡命令头 + 数据长度(含4字节MAC) + 写入数据*****/
            String dataRange = "0000000000000000000000000000000004DC"+ACStr+"00"+ CommonUtil.inttoHexString((data.length()/2+4))+data;
            String cardAuthParams = "&alg=SM4&seed=01"+this.uId+"&random="+sRespData+"&partIndex="+zoneCode+"&inDex="+filePath[3]+"&inData="+CdpfUtil.get32BlockData(dataRange);
            postArgumentDto.setCardAuthParams(cardAuthParams);
            String requestResultStr =  app.sendPost(postArgumentDto);
            // The first 8 hex characters (4 bytes) of the server reply are taken as the MAC; a
            // reply shorter than 8 characters would make substring throw.
            sMacMData = requestResultStr.substring(0,8);
        /**处理写卡数据必须增加验证场景处理可逆PIN和不可逆认证****************************/
        /**可逆PIN****/
        boolean RePResult = true;

        // The PIN is verified after the MAC is obtained and before the write; a failed PIN returns
        // false without writing.
        if(IsVerifyPin(filePath[0])){
            RePResult = Verify_Pin("313233343536", app);
            if(!RePResult) {
                return false;
           }
        }
        // The MAC is appended so the card can check the write sent with CLA 04 and INS DC.
        data = data+sMacMData;
        cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("04");
        cmdRequestDtoGenerRan.setInsStr("DC");
        cmdRequestDtoGenerRan.setP1Str(ACStr);
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setDataStr(data);
        app.sendUserCardCmd(cmdRequestDtoGenerRan);
        return  true;

    }

    /**
     * 写用户卡
     * @param AC 写入的文件记录号
     * @param data 未使用
     * @return
     */
    public  String updateUserCardSAM(CdpfApp app,int AC,String data ,String data1){
        /**获取地址卡区域信息*/
        String  zoneCode = getZoneCode(app);
        /**************************读取用户卡UID************************/
        String cardData = getCardData(sZCLFilePath[0], 0, app);
        // Offline write of one record. It reads uId and the zone factor, selects the write file,
        // builds zero-filled record data, verifies the PIN when the file needs one, and gets a MAC
        // from getPSAMMac with a fresh challenge. It then sends UPDATE RECORD with the MAC
        // appended. It returns "3000" on a PIN failure and "" otherwise, including after a failed
        // selection.
        String cardModule[] = cardData.split("\\+");
        this.uId = cardModule[9].substring(3,17);
        /**判读服务器密钥取值******/
        CdpfUtil cdpfUtil = new CdpfUtil();
        /**********filePath[0]为写卡文件路径，filePath[2]为PSAM密钥版本***************/
        String[] filePath = cdpfUtil.getKeyIdAnWriteFilePath(AC);
        // The file must be selected before the PIN check and the write.
        if (!CdpfUtil.selectFile(filePath[0], Constant.CARD_TYPE_USER, app)) {
            return  "";
        }
        String ACStr = CommonUtil.inttoHexString(AC);
        // data is the record number, then the byte count, then the padded zero payload, as in
        // updateUserCardOnLine.
        String indatasValue = CommonUtil.appendZeros("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000",100);
        String sTemp1 = CommonUtil.inttoHexString(indatasValue.length()/2);
        data = ACStr+sTemp1+indatasValue;

        /**处理写卡数据必须增加验证场景处理可逆PIN和不可逆认证****************************/
        /**可逆PIN****/
        boolean RePResult = true;

        // A failed PIN verification stops the write before any challenge or MAC is requested.
        if(IsVerifyPin(filePath[0])){
            RePResult = Verify_Pin("313233343536", app);
            if(!RePResult) {
                return  "3000";
            }
        }
        /***************************取用户卡随机数**************************************/
        CmdRequestDto cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("00");
        cmdRequestDtoGenerRan.setInsStr("84");
        cmdRequestDtoGenerRan.setP1Str("00");
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setLeStr("08");
        // The challenge is taken right before the MAC so that the PSAM session uses this random.
        CmdResponseDto cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        // filePath[2] is the PSAM key version and ACStr is passed as SeqNo. If the PSAM fails,
        // getPSAMMac returns "" and the command below is sent with no MAC.
        String sPsamMac = getPSAMMac(filePath[2],cmdResponseDtoRan.getResponseData(),ACStr,data,zoneCode,this.uId,app);
        data = data+sPsamMac;
        cmdRequestDtoGenerRan = new CmdRequestDto();
        cmdRequestDtoGenerRan.setClaStr("04");
        cmdRequestDtoGenerRan.setInsStr("DC");
        cmdRequestDtoGenerRan.setP1Str(ACStr);
        cmdRequestDtoGenerRan.setP2Str("00");
        cmdRequestDtoGenerRan.setDataStr(data);
        cmdResponseDtoRan = app.sendUserCardCmd(cmdRequestDtoGenerRan);
        // The card's status for the write is not inspected; the method returns "" here.
        return "";

    }
}
