package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Breath training's ring runs as it is drawn, frame by frame, so it runs where graphics are real (and needs no server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BreathTrainActivityTest {

    private static void advanceTo(long uptime) {
        while (SystemClock.uptimeMillis() < uptime) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theStagesRunFromTheStartAndTheSeventhEndsTheTrainingWithItsToast() {
        Host.device();
        BreathTrainActivity screen = Robolectric.setupActivity(BreathTrainActivity.class);
        screen.tvStart.performClick();
        advanceTo(SystemClock.uptimeMillis() + 1000);
        assertEquals(View.INVISIBLE, screen.tvStart.getVisibility());
        assertTrue(screen.tvTimeOne.isActivated());
        assertEquals(screen.getString(R.string.breath_train_inhale_txt), screen.tvBreathText.getText().toString());

        screen.tvTimeSeven.performClick();
        long jumped = SystemClock.uptimeMillis();
        assertTrue(screen.tvTimeSeven.isActivated());
        assertFalse(screen.tvTimeOne.isActivated());
        // three cycles of 5 s in, 5 s out and two holds of 0.5 s
        advanceTo(jumped + 32000);
        assertFalse(screen.isFinishing());
        advanceTo(jumped + 36000);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.breath_train_finish_txt), ShadowToast.getTextOfLatestToast());
    }
}
