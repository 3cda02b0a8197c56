/*
 * Stand-in for the device-id SDK's Device type (com.ta.utdid2.device); DeviceInfo only declares a
 * field of it.
 */
package com.ta.utdid2.device;

public class Device {
}
