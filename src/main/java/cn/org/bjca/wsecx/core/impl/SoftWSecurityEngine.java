/*
 * Connects the engine's device calls to a software container. The constructor creates the
 * SoftWirelessImpl backend and a new ContainerConfig. Environment and container queries go to that
 * backend. The device calls return fixed answers: no devices, connect -1, disconnect false, always
 * connected.
 */
package cn.org.bjca.wsecx.core.impl;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.soft.SoftWirelessImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The engine over the soft container (SoftWirelessImpl): always at hand, with no device to find. */
public class SoftWSecurityEngine extends WSecurityEngine {
    /**
     * bacaInterface and config are not declared here, so they come from WSecurityEngine; every
     * delegating method below depends on both being set in this constructor.
     */
    public SoftWSecurityEngine() {
        bacaInterface = new SoftWirelessImpl();
        config = new ContainerConfig();
    }

    @Override
    protected void loadContext() {
    }

    @Override
    public int setEnv(Context context) {
        return bacaInterface.setEnv(context);
    }

    @Override
    public List<Map<String, String>> findDevices() {
        return new ArrayList<>();
    }

    @Override
    public int connectDevice(String label, String hashPass) {
        return -1;
    }

    @Override
    public boolean disconnectDevice() {
        return false;
    }

    @Override
    public boolean isConnect() {
        // Returns true whatever connectDevice did; connectDevice always returns -1 here because
        // the soft container has no link to open.
        return true;
    }

    @Override
    public void register(Context context, BluetoothKeyListener listener) {
    }

    @Override
    public void setContainerName(String containerName) {
        // Changes only the alias inside the current config object; a later setContainerConfig
        // replaces that whole object, and the alias set here goes with it.
        config.setContainerAlias(containerName);
    }

    @Override
    public Vector<String> getContainerList() {
        return bacaInterface.getContainerList();
    }

    @Override
    public String getDeviceInfo(int type) {
        return bacaInterface.getDeviceInfo(type);
    }

    @Override
    public ContainerConfig getContainerConfig() {
        return config;
    }

    @Override
    public void setContainerConfig(ContainerConfig config) {
        this.config = config;
    }
}
