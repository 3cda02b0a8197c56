/*
 * Holds static fields for a shared lock, a Device reference and an app key.
 */
package com.ta.utdid2.device;

public class DeviceInfo {
    static final Object lock = new Object();
    private static Device device;
    static String appKey = "APP_KEY_PLACEHOLDER";

    public DeviceInfo() {
    }
}
