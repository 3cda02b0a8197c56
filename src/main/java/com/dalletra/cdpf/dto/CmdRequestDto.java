/*
 * Carries one APDU command as hex-string parts: the send methods parse CLA, INS, P1, P2 and Le in
 * base 16 and decode the data into bytes, while Lc is computed from the data rather than set.
 */
package com.dalletra.cdpf.dto;

import com.dalletra.cdpf.util.CommonUtil;

/*
 * APDU 命令请求对象，各部分均以十六进制字符串表示
 * Cla、Ins、P1、P2、Le、Lc、Data
* */
public class CmdRequestDto {

	public String claStr;
	public String insStr;
	public String p1Str;
	public String p2Str;
	public String lcStr;
	public String leStr;
	public String dataStr;
	
	
	public String getClaStr() {
		return claStr;
	}
	public String getDataStr() {
		return dataStr;
	}
	public String getInsStr() {
		return insStr;
	}
	// Lc 由数据长度（字节数）算出
	public String getLcStr() {
		// Two hex characters make one byte, so "3F00" gives 4/2 = 2; an odd length is truncated by
		// the integer division.
		if(dataStr != null){
			return CommonUtil.inttoHexString(dataStr.length()/2);
		}
		return "00";
	}
	public String getLeStr() {
		return leStr;
	}
	public String getP1Str() {
		return p1Str;
	}
	public String getP2Str() {
		return p2Str;
	}
	
	public void setClaStr(String cla) {
		this.claStr = cla;
	}
	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}
	public void setInsStr(String ins) {
		this.insStr = ins;
	}

	public void setLeStr(String leStr) {
		this.leStr = leStr;
	}
	public void setP1Str(String p1) {
		this.p1Str = p1;
	}
	public void setP2Str(String p2) {
		this.p2Str = p2;
	}
	
}
