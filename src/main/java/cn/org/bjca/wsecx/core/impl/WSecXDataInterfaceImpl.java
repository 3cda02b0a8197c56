/*
 * Passes named-data reads, writes and deletes straight to the container backend, so every result
 * and status code comes from the backend unchanged. The config argument is accepted but not
 * stored.
 */
package cn.org.bjca.wsecx.core.impl;

import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

public class WSecXDataInterfaceImpl implements WSecXDataInterface {
    private final BJCAWirelessInterface wirelessInterface;

    public WSecXDataInterfaceImpl(BJCAWirelessInterface wirelessInterface, ContainerConfig config) {
        this.wirelessInterface = wirelessInterface;
    }

    @Override
    public byte[] readData(String name) {
        return wirelessInterface.readFile(name);
    }

    @Override
    public int writeData(String name, byte[] data) {
        return wirelessInterface.writeFile(name, data);
    }

    @Override
    public int deleteData(String name) {
        return wirelessInterface.deleteFile(name);
    }
}
