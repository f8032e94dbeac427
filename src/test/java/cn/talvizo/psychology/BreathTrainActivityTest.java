/*
 * Drives breath training's timed stages by stepping the main looper in 50 ms slices with native
 * graphics. The tests check which stage is marked, the prompt text, and when the seventh stage
 * closes the screen.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import cn.talvizo.psychology.utils.AnimPresenter;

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
        // Small steps let frames be drawn along the way, since the ring only advances as it is
        // drawn.
        while (SystemClock.uptimeMillis() < uptime) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theStagesRunFromTheStartAndTheSeventhEndsTheTrainingWithItsToast() {
        Host.device();
        BreathTrainActivity screen = Robolectric.setupActivity(BreathTrainActivity.class);
        screen.tvStart.performClick();
        // One second after start, the start button is hidden, stage one is marked and the prompt
        // reads inhale.
        advanceTo(SystemClock.uptimeMillis() + 1000);
        assertEquals(View.INVISIBLE, screen.tvStart.getVisibility());
        assertTrue(screen.tvTimeOne.isActivated());
        assertEquals(screen.getString(R.string.breath_train_inhale_txt), screen.tvBreathText.getText().toString());

        screen.tvTimeSeven.performClick();
        long jumped = SystemClock.uptimeMillis();
        // Picking stage seven moves the mark off stage one.
        assertTrue(screen.tvTimeSeven.isActivated());
        assertFalse(screen.tvTimeOne.isActivated());
        // three cycles of 5 s in, 5 s out and two holds of 0.5 s
        advanceTo(jumped + 32000);
        // Three cycles of 11 s each end at 33 s, so the screen is still open at 32 s and has
        // finished by 36 s.
        assertFalse(screen.isFinishing());
        advanceTo(jumped + 36000);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.breath_train_finish_txt), ShadowToast.getTextOfLatestToast());
    }

    private static void stepUntil(BreathTrainActivity screen, String text) {
        // The loop has no limit, so the given text must appear at some point.
        while (!text.equals(screen.tvBreathText.getText().toString())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void aStagePickedWhileBreathingOutAndRedrawnInAHoldRunsItsThreeFullCycles() {
        Host.device();
        BreathTrainActivity screen = Robolectric.setupActivity(BreathTrainActivity.class);
        String exhale = screen.getString(R.string.breath_train_exhale_txt);
        screen.tvStart.performClick();
        stepUntil(screen, exhale);
        screen.tvTimeSeven.performClick();
        long jumped = SystemClock.uptimeMillis();
        // Waits for the next exhale after the pick, then for the empty hold.
        stepUntil(screen, exhale);
        stepUntil(screen, ""); // the hold at empty, where the screen is drawn once more
        // Forces a redraw during the hold; the picked stage must still run its full 33 s from the
        // pick.
        screen.rpbBreath.invalidate();
        advanceTo(jumped + 32000);
        assertFalse(screen.isFinishing());
        advanceTo(jumped + 36000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoppedRingCanBeDrawnAndAStoppedAnimationStartedAgain() {
        Host.device();
        BreathTrainActivity screen = Robolectric.setupActivity(BreathTrainActivity.class);
        // There are no assertions: the test passes if drawing a stopped ring, and stopping,
        // restarting and stopping the presenter again, throw nothing.
        screen.rpbBreath.stop();
        screen.rpbBreath.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        screen.animPresenter.stop();
        screen.animPresenter.start(AnimPresenter.breathFrames, 90);
        screen.animPresenter.stop();
    }
}
