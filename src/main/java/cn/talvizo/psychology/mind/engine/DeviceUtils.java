/*
 * Gives native queries for the library version, the device id bytes and the serial number, bound
 * to the engine handle passed in; Engine builds one for each engine instance.
 */
package cn.talvizo.psychology.mind.engine;

import cn.talvizo.psychology.mind.Exception.EngineSensorException;

public class DeviceUtils {
    public static final int DEVICE_SOFTWARE_VERSION = 30;
    public static final int DEVICE_HARDWARE_VERSION = 31;

    private int mindHandle;

    public DeviceUtils(int mindHandle) {
        this.mindHandle = mindHandle;
    }

    public static native int getVersion();

    public native byte[] getDeviceId();

    public native String getSerialNumber() throws EngineSensorException;

}
