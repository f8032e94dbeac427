package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        Host.releaseBluetooth();
    }

    @Test
    public void noDeviceScreenWaitsForTheSensorThenOpensItsTarget() throws IOException {
        Host.bluetooth(null);
        NoDeviceActivity screen = Robolectric.buildActivity(NoDeviceActivity.class, new Intent().putExtra("target", 0)).setup().get();
        run(20000);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        Host.sensor(rrFile(800));
        run(20000);
        assertEquals(TestingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoRrFilesGiveTwoHeartRates() throws IOException {
        assertEquals(app.getString(R.string.heart_rate, 100), heartRateShown(rrFile(600)));
        assertEquals(app.getString(R.string.heart_rate, 60), heartRateShown(rrFile(1000)));
    }

    /** The heart rate the stress test shows after 15 s with the sensor streaming that file. */
    private String heartRateShown(String rrFile) {
        Host.start();
        Host.bluetooth(rrFile);
        ActivityController<TestingActivity> testing = Robolectric.buildActivity(TestingActivity.class).setup();
        run(15000);
        String shown = ((TextView) testing.get().findViewById(R.id.heart_rate)).getText().toString();
        testing.pause().stop().destroy();
        Host.releaseBluetooth();
        return shown;
    }

    private String rrFile(int rr) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), (rr + "\n").getBytes());
        return file.getPath();
    }

    /** The main looper runs on for that long, giving the engine's threads real time too. */
    private static void run(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
