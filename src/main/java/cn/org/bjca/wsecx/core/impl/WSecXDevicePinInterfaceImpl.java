/*
 * Checks PIN and container arguments, then forwards each call to wirelessInterface and returns its
 * integer result. A null required argument throws WSecurityEngineException with code 1020.
 */
package cn.org.bjca.wsecx.core.impl;

import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

public class WSecXDevicePinInterfaceImpl implements WSecXDevicePinInterface{

	private BJCAWirelessInterface wirelessInterface;
	private ContainerConfig config;
	public WSecXDevicePinInterfaceImpl(BJCAWirelessInterface wirelessInterface,
									   ContainerConfig config) {
		this.wirelessInterface = wirelessInterface;
		this.config = config;
	}
	@Override
	public int deleteContainer(String containerName) {

		if(containerName == null){
			throw new WSecurityEngineException(1020, "deleteContainer参数输入为空");
		}
		
		return wirelessInterface.deleteContainer(containerName);
	}

	/**
	 * Only userPin and retryNum are validated, in that order, so retryNum 0 throws 1020 before the
	 * device type is read. With type 1 or 2 the result is 1 and adminPin and label are never
	 * passed on.
	 */
	@Override
	public int initDevice(String adminPin, String label, String userPin,
			int retryNum) {
		int ret = 0;
		if(userPin == null){
			throw new WSecurityEngineException(1020, label+"initDevice参数输入为空 userPin"+userPin);
		}
		if(retryNum < 1){
			throw new WSecurityEngineException(1020, "initDevice参数错误retryNum："+retryNum);

		}
		// device types 1 and 2 need no initialization here
		if (config.getDeviceType() == 1) {
			ret = 1;

		} else if (config.getDeviceType() == 2) {
			ret = 1;
		} else {
			ret = wirelessInterface.initDevice(adminPin, label, userPin, retryNum);
		}
		return ret;
	}

	@Override
	public int modifyAdminPin(String oldAdminPin, String adminPin) {
		int ret = 0;
		if ((oldAdminPin == null)||(adminPin == null)){
			throw new WSecurityEngineException(1020, "modifyAdminPin参数输入为空");

		}

		ret = wirelessInterface.modifyAdminPin(oldAdminPin, adminPin);
		return ret;
	}

	/**
	 * The device call keeps the new-then-old order, so callers must pass the new PIN first.
	 */
	@Override
	public int modifyUserPin(String newPin, String oldPin) {
		int ret = 0;
		if ((oldPin == null)||(newPin == null)){
			throw new WSecurityEngineException(1020, "modifyUserPin参数输入为空");

		}
		ret = wirelessInterface.modifyUserPin(newPin, oldPin);
		return ret;
	}

	/**
	 * Unlike WSecurityEngine.login, the result is returned unchanged and config's locked flag is
	 * not updated.
	 */
	@Override
	public int unLockDevice(String adminPin, String userPin) {
		
		int ret = 0;
		if ((adminPin == null)||(userPin == null)){
			throw new WSecurityEngineException(1020, "unLockDevice参数输入为空 userPin"+userPin);

		}
		
		ret = wirelessInterface.unLockDevice(adminPin, userPin);
		return ret;

	}

}
