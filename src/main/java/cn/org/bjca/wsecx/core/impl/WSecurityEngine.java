/*
 * Abstract base for the security engine that subclasses complete with device discovery, connection
 * and setEnv. bacaInterface and config are never assigned in this class. It reads them to keep
 * config's login and locked flags and to build each helper interface lazily, once, from the
 * references held at first load. Methods that need the device throw code 1010 while bacaInterface
 * is null, and the state queries return false instead.
 */
package cn.org.bjca.wsecx.core.impl;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.BJCABLEWirelessInterface;
import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.WSecXCertContainerInterface;
import cn.org.bjca.wsecx.outter.WSecXCounterSignerInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class WSecurityEngine implements IWSecurityEngine {

	protected BJCAWirelessInterface bacaInterface = null;

	protected BJCABLEWirelessInterface bleInterface = null;

	private WSecXAppInterface appInterface = null;

	private WSecXCertContainerInterface containerInterface = null;

	private WSecXDevicePinInterface devicePinInterface = null;

	private WSecXDataInterface dataInterface = null;

	private WSecXCounterSignerInterface counterSignerInterface = null;

	protected ContainerConfig config;

	protected abstract void loadContext();

	/**
	 * The login flag is cleared before the device call, so it stays false even if finalizeEnv
	 * fails. A null config throws NullPointerException here.
	 */
	@Override
	public boolean finalizeEvn() {
		if (bacaInterface == null) {
			throw new WSecurityEngineException(
					1010, "请先执行 init 初始化");
		}

		config.setLogin(false);

		return bacaInterface.finalizeEnv();
	}

	@Override
	public abstract List<Map<String, String>> findDevices();

	@Override
	public abstract Vector<String> getContainerList();

	@Override
	public abstract String getDeviceInfo(int typeGetDeviceInfo);

	/**
	 * Reads the BJCAENVSN record through the engine from WSecurityEnginePackage rather than
	 * through this instance, and decodes it as UTF-8. A null record or a decoding error is caught
	 * and yields the empty string.
	 */
	public String getEnvsn() {
		WSecXDataInterface container = WSecurityEnginePackage.getConstainer()
				.loadWSecXDataInterface();
		byte[] envSnByte = container.readData("BJCAENVSN");
		String sanitizationId = "";
		try {
			sanitizationId = new String(envSnByte, 0, envSnByte.length,
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sanitizationId;
	}

	@Override
	public boolean isLocked() {
		if (config == null || bacaInterface == null) {
			return false;
		}
		return config.isLocked();
	}

	/**
	 * Any exception from fetching the container list or from getEnvsn returns false regardless of
	 * the stored flag. Otherwise config's container alias is refreshed from getEnvsn before the
	 * flag is returned.
	 */
	@Override
	public boolean isLogin() {
		if (config == null) {
			return false;
		}

		if (bacaInterface == null) {
			return false;
		}

        int size = 0;
        try {
            List containerList = bacaInterface.getContainerList();
            if(containerList != null)
            {
                size = containerList.size();
            }
            config.setContainerAlias(getEnvsn());
        }
        catch(Exception e)
        {
            return false;
        }
        
		return config.isLogin();
	}

	/**
	 * Each helper is built once and cached. The counter-signer and device-PIN helpers store the
	 * references passed here, so loading them before bacaInterface is set leaves them holding
	 * null.
	 */
	@Override
	public WSecXAppInterface loadWSecXAppInterface() {
		if (appInterface == null) {
			appInterface = new WSecXAppInterfaceImpl(bacaInterface,
					config);
		}
		return appInterface;
	}

	@Override
	public WSecXCertContainerInterface loadWSecXCertContainerInterface() {

		if (containerInterface == null) {
			containerInterface = new WSecXCertContainerInterfaceImpl(
					bacaInterface, config);
		}
		return containerInterface;
	}

	@Override
	public WSecXCounterSignerInterface loadWSecXCounterSignerInterface() {
		if (counterSignerInterface == null) {
			counterSignerInterface = new WSecXCounterSignerInterfaceImpl(
					bacaInterface, config);
		}
		return counterSignerInterface;
	}

	@Override
	public WSecXDataInterface loadWSecXDataInterface() {
		if (dataInterface == null) {
			dataInterface = new WSecXDataInterfaceImpl(bacaInterface,
					config);
		}
		return dataInterface;

	}

	@Override
	public WSecXDevicePinInterface loadWSecXDevicePinInterface() {
		if (devicePinInterface == null) {
			devicePinInterface = new WSecXDevicePinInterfaceImpl(
					bacaInterface, config);
		}
		return devicePinInterface;
	}

	/**
	 * A null pin returns 1020 rather than throwing. Result 0 sets the login flag and 1009 sets
	 * locked. Negatives are remapped: -1 also locks and returns 1009, -2 returns 1008, and -5
	 * returns 1006. Positive codes other than 1009 pass through without touching config.
	 */
	@Override
	public int login(String pin) {
		if (pin == null) {
			return 1020;
		}
		if (config == null) {
			throw new WSecurityEngineException(
                    1020,
					"login ContainerConfig 为空");

		}
		if (bacaInterface == null) {
			throw new WSecurityEngineException(
					1010, "请先执行 setEnv 初始化");
		}
		int ret = bacaInterface.login(pin);
		if (ret == 0) {
			config.setLogin(true);
		} else if (ret == 1009) {
			config.setLocked(true);
		}
		// map negative device results to engine error codes
		if (ret < 0) {
			if (ret == -1) {
				config.setLocked(true);
				return 1009;
			} else if (ret == -2) {
				return 1008;
			}else {
				return 1006;
			}
		}
		return ret;
	}

	/**
	 * As in finalizeEvn, the flag is cleared before the device result is known.
	 */
	@Override
	public boolean logout() {
		if (bacaInterface == null) {
			throw new WSecurityEngineException(
					1010, "请先执行 init 初始化");
		}
		config.setLogin(false);
		return bacaInterface.logout();
	}

	@Override
	public abstract void register(Context context,
			BluetoothKeyListener blueToothStatusListener);

	@Override
	public abstract void setContainerName(String containerNanme);

	@Override
	public abstract int setEnv(Context context);

	@Override
	public abstract int connectDevice(String label, String hashPass);

	@Override
	public abstract boolean disconnectDevice();

}
