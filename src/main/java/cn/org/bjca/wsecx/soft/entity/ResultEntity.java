/*
 * Carries an int result code with a message, a device ID and a user name. The fields are
 * package-private, and resultCode reads 0 until it is set.
 */
package cn.org.bjca.wsecx.soft.entity;

/**
 * 错误码实体类 <br>
 */
public class ResultEntity {
	int resultCode;
	String message;
	String deviceID;
	String userName;

	public String getDeviceID() {
		return deviceID;
	}

	public String getMessage() {
		return message;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
