/*
 * The single engine handed out by WSecurityEnginePackage. It covers device discovery and
 * connection, the choice of container through ContainerConfig, PIN session state, and the
 * factories for each operation interface.
 */
package cn.org.bjca.wsecx.outter;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/** A security engine over one container (soft or a key device) and the interfaces it gives. */
public interface IWSecurityEngine {
    int setEnv(Context context);

    boolean finalizeEvn();

    void register(Context context, BluetoothKeyListener listener);

    List<Map<String, String>> findDevices();

    int connectDevice(String label, String hashPass);

    boolean disconnectDevice();

    boolean isConnect();

    /**
     * SoftWSecurityEngine stores this name as the current ContainerConfig's alias.
     */
    void setContainerName(String containerName);

    Vector<String> getContainerList();

    String getDeviceInfo(int type);

    ContainerConfig getContainerConfig();

    void setContainerConfig(ContainerConfig config);

    int login(String pin);

    boolean logout();

    boolean isLogin();

    boolean isLocked();

    WSecXAppInterface loadWSecXAppInterface();

    WSecXCertContainerInterface loadWSecXCertContainerInterface();

    WSecXCounterSignerInterface loadWSecXCounterSignerInterface();

    WSecXDataInterface loadWSecXDataInterface();

    WSecXDevicePinInterface loadWSecXDevicePinInterface();
}
