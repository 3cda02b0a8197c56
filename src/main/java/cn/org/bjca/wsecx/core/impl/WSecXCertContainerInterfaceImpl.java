/*
 * Implements the certificate container interface with no operations; the constructor accepts a
 * backend and a config but keeps neither.
 */
package cn.org.bjca.wsecx.core.impl;

import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.outter.WSecXCertContainerInterface;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

public class WSecXCertContainerInterfaceImpl implements WSecXCertContainerInterface {
    public WSecXCertContainerInterfaceImpl(BJCAWirelessInterface wirelessInterface, ContainerConfig config) {
    }
}
