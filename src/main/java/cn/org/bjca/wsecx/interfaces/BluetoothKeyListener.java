package cn.org.bjca.wsecx.interfaces;

/** Told of a Bluetooth key device's state; the soft engine has no device to report. */
public interface BluetoothKeyListener {
}
