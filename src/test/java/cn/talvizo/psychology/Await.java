package cn.talvizo.psychology;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The tests' wait for the network: the main looper runs while the replies take real time. */
final class Await {

    private Await() {
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("the app did not get there in five seconds");
    }

    /** The next activity the app starts, once it does. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
