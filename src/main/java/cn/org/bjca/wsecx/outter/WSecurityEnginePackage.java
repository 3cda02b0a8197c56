package cn.org.bjca.wsecx.outter;

import android.content.Context;

import cn.org.bjca.wsecx.core.impl.SoftWSecurityEngine;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine in use, chosen by factory id. "SoftWirelessImpl" is the soft container; key
 * devices (Bluetooth, OTG, SIM, SD, TEE) have no engine in this build, so their ids give 1002.
 */
public class WSecurityEnginePackage {
    private static IWSecurityEngine engine;
    private static String factoryID;

    /**
     * 1 when the engine is set up on the context, 1002 for a factory id without an engine. isCheck
     * is kept for the callers; the soft engine has nothing to check.
     */
    public static int init(Context context, String factoryID, boolean isCheck) {
        if (!"SoftWirelessImpl".equals(factoryID)) {
            return 1002;
        }
        IWSecurityEngine soft = new SoftWSecurityEngine();
        int ret = soft.setEnv(context);
        engine = soft;
        WSecurityEnginePackage.factoryID = factoryID;
        return ret;
    }

    public static IWSecurityEngine getConstainer() {
        if (engine == null) {
            throw new WSecurityEngineException(1010, "init first");
        }
        return engine;
    }

    public static String getFactoryID() {
        return factoryID;
    }

    /** The devices the engine finds; the soft engine finds none. */
    public static List<ConnectionDevice> findDevices() {
        List<ConnectionDevice> devices = new ArrayList<>();
        for (Map<String, String> found : getConstainer().findDevices()) {
            devices.add(new ConnectionDevice(factoryID, found.get("id"), found.get("alias")));
        }
        return devices;
    }

    public static int connect(ConnectionDevice device, boolean isContinue, boolean isUnique) {
        return getConstainer().connectDevice(device.getConnectionID(), null);
    }
}
