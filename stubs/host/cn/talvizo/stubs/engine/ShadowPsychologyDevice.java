package cn.talvizo.stubs.engine;

import cn.talvizo.psychology.mind.io.PsychologyDevice;
import cn.talvizo.stubs.sensor.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

/**
 * Stand-in for PsychologyDevice's natives in libmood-regulation (not loadable here), as a
 * Robolectric shadow: received bytes go to MoodRegulation; on connect the handshake writes HELLO
 * through the device's writer and holds the link if the sensor answered with its INFO frame.
 */
@Implements(PsychologyDevice.class)
public class ShadowPsychologyDevice {

    @RealObject
    private PsychologyDevice<?> device;

    @Implementation
    protected int dataReceived(byte[] buf) {
        return MoodRegulation.get().received(buf);
    }

    @Implementation
    protected int connectionStateChange(boolean connected, int desiredState) {
        MoodRegulation library = MoodRegulation.get();
        if (connected) {
            library.expectInfo();
            try {
                device.write(Frame.encode(Frame.HELLO));
            } catch (IOException e) {
                return -1;
            }
        }
        return library.link(connected) ? desiredState : -1;
    }
}
