/*
 * Tests the screens that need a heart sensor, running under Robolectric. NoDeviceActivity waits
 * for a sensor before it opens its target, and TestingActivity turns a streamed RR file into a
 * heart rate on screen. Each test sets up Bluetooth through Host and moves the main looper with
 * Host.run. It then checks which activity the application was asked to start, or what text is
 * shown.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        // Runs after every test, even one that fails part way, so a sensor, service or engine left
        // running cannot feed the next test.
        Host.releaseBluetooth();
    }

    @Test
    public void noDeviceScreenWaitsForTheSensorThenOpensItsTarget() throws Exception {
        // There is no sensor yet, so the screen must keep waiting through 20 s of looper time
        // without finishing or starting anything.
        Host.bluetooth(null);
        NoDeviceActivity screen = Robolectric.buildActivity(NoDeviceActivity.class, new Intent().putExtra("target", 0)).setup().get();
        Host.run(20000);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // services found, but no sensor answers the handshake: nothing opens
        screen.onServicesDiscovered(null, BluetoothGatt.GATT_SUCCESS);
        Host.run(2000);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The sensor is switched on only now. This shows that the missing sensor, not a timeout,
        // held the target back, and that the sensor's arrival alone leads to TestingActivity for
        // target 0.
        Host.sensor(Host.rrFile(800));
        Host.run(20000);
        assertEquals(TestingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skippingInTheCountdownsLastSecondOpensThePlayerOnce() throws Exception {
        Host.bluetooth(null);
        NoDeviceActivity screen = Robolectric.buildActivity(NoDeviceActivity.class,
                new Intent().putExtra("target", 4).putExtra("skip", true)).setup().get();
        // At 6.5 s the click lands in the countdown's last second. The next second covers the
        // moment the countdown would open the player itself, and the second null check shows the
        // player was started only once.
        Host.run(6500);
        screen.findViewById(R.id.skip).performClick();
        Host.run(1000);
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoRrFilesGiveTwoHeartRates() throws Exception {
        // The expected rates follow 60000 / interval: 600 ms gives 100 and 1000 ms gives 60.
        assertEquals(app.getString(R.string.heart_rate, 100), heartRateShown(Host.rrFile(600)));
        assertEquals(app.getString(R.string.heart_rate, 60), heartRateShown(Host.rrFile(1000)));
    }

    @Test
    public void anotherSensorIsConnectedOnceTheUserChoosesIt() throws Exception {
        Host.start();
        // The stored address is set before the sensor streams, and the screen is expected to offer
        // the sensor in the "choose_device" dialog. After the positive button is pressed, the
        // sensor's 750 ms beats show as 80.
        TalvizoContext.getInstance().setDeviceAddress("C1:00:5E:00:99:99");
        Host.bluetooth(Host.rrFile(750));
        ActivityController<TestingActivity> testing = Robolectric.buildActivity(TestingActivity.class).setup();
        Host.run(10000);
        DialogFragment chooser = (DialogFragment) testing.get().getSupportFragmentManager().findFragmentByTag("choose_device");
        ((AlertDialog) chooser.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(10000);
        assertEquals(app.getString(R.string.heart_rate, 80), ((TextView) testing.get().findViewById(R.id.heart_rate)).getText().toString());
        testing.pause().stop().destroy();
    }

    /** The heart rate the stress test shows after 15 s with the sensor streaming that file. */
    private String heartRateShown(String rrFile) throws InterruptedException {
        Host.start();
        Host.bluetooth(rrFile);
        ActivityController<TestingActivity> testing = Robolectric.buildActivity(TestingActivity.class).setup();
        Host.run(15000);
        String shown = ((TextView) testing.get().findViewById(R.id.heart_rate)).getText().toString();
        testing.pause().stop().destroy();
        // Releasing here as well lets the second call in twoRrFilesGiveTwoHeartRates start with no
        // sensor and no service.
        Host.releaseBluetooth();
        return shown;
    }
}
