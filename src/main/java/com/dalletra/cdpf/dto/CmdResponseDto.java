/*
 * Holds one APDU reply as hex strings, filled by the send methods; both fields stay null if
 * transmission threw.
 */
package com.dalletra.cdpf.dto;

/*
 * APDU 响应对象
 * responseData: 响应数据
 * responseStatus: 状态字 SW1SW2
 * */
public class CmdResponseDto {
	
	public String responseData;
	public String responseStatus;
	
	public String getResponseData() {
		return responseData;
	}
	public String getResponseStatus() {
		return responseStatus;
	}
	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}
	
	
}
