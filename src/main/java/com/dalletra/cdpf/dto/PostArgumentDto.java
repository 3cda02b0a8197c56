/*
 * Collects the values sent to the authorisation platform and the URL to send them to.
 * argumentToString builds the request body, and requestUrl is used only as the target, never in
 * the body.
 */
package com.dalletra.cdpf.dto;

/*
 * PostArgumentDto
请求平台时Post的请求参数
cardUid:卡号
orgCode：机构代码
deviceCode：设备号
psamNo: PSAM卡号
hsmHandle：授权参数
* */

public class PostArgumentDto {

	private String cardUid;

	private String orgCode;


	private String deviceCode;

	private String psamNo;

	private String cardAuthParams;

	private String requestUrl;


	/**
	 * Keys always come in this fixed order, and values are appended unencoded, so a null field
	 * appears as "null" and a value containing '&' or '=' changes how the body splits;
	 * cardAuthParams is sent under the key hsmHandle.
	 */
	public String argumentToString(){
		StringBuilder sb = new StringBuilder();
		sb.append("cardUid=");
		sb.append(this.cardUid);
		sb.append("&orgCode=");
		sb.append(this.orgCode);
		sb.append("&deviceCode=");
		sb.append(this.deviceCode);
		sb.append("&psamNo=");
		sb.append(this.psamNo);
		sb.append("&hsmHandle=");
		sb.append(this.cardAuthParams);
		return sb.toString();
	}

	public String getCardAuthParams() {
		return cardAuthParams;
	}
	public String getCardUid() {
		return cardUid;
	}
	public String getDeviceCode() {
		return deviceCode;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public String getPsamNo() {
		return psamNo;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setCardAuthParams(String cardAuthParams) {
		this.cardAuthParams = cardAuthParams;
	}
	public void setCardUid(String cardUid) {
		this.cardUid = cardUid;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public void setPsamNo(String psamNo) {
		this.psamNo = psamNo;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}



}
