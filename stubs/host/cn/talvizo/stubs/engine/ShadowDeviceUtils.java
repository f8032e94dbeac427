package cn.talvizo.stubs.engine;

import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.engine.DeviceUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for DeviceUtils' natives in libmood-regulation (not loadable here), as a Robolectric
 * shadow: what the sensor told in its INFO frame, kept by MoodRegulation.
 */
@Implements(DeviceUtils.class)
public class ShadowDeviceUtils {

    /** The stand-in library's version. */
    @Implementation
    protected static int getVersion() {
        return 1;
    }

    /** 32 bytes: the serial number in ASCII, [30] the software and [31] the hardware version. */
    @Implementation
    protected byte[] getDeviceId() {
        return MoodRegulation.get().deviceId();
    }

    @Implementation
    protected String getSerialNumber() throws EngineSensorException {
        String serial = MoodRegulation.get().serial();
        if (serial == null) {
            throw new EngineSensorException("no sensor has told its serial number");
        }
        return serial;
    }
}
