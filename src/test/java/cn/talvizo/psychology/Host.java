package cn.talvizo.psychology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.talvizo.stubs.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that the start and the tests share: what the device and the world around the
 * app give it under Robolectric.
 */
public final class Host {

    private Host() {
    }

    /**
     * The stand-in server runs, and every sound of the app plays (for a second) as on a device.
     * Each test's application starts as in a new process: the app's process-wide context is its own.
     */
    public static StubServer start() {
        Application app = RuntimeEnvironment.getApplication();
        if (TalvizoContext.getInstance().getContext() != app) {
            try {
                Field instance = TalvizoContext.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            app.onCreate();
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return StubServer.start();
    }

    /** Runs the main looper, giving the app's network threads real time, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not get there in 10 s");
        }
    }
}
