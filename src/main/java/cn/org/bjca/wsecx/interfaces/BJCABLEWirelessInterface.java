package cn.org.bjca.wsecx.interfaces;

/**
 * A key device over Bluetooth. The soft engine has none; an engine for such a device is not part
 * of this build.
 */
public interface BJCABLEWirelessInterface extends BJCAWirelessInterface {
}
