/*
 * Robolectric tests that open TrainReportActivity with a score, a "from" value, a heart rate of 72
 * and a stress index of 40. They check the cup, the score text and bar, the stress panel, the
 * suggestion text, the medal voice and the path that shares the report to the gallery. A music
 * report (from 4) and a yoga report (from 1) differ: only the yoga one shows the stress panel and
 * adds yoga advice to its suggestion.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** The share decodes the saved picture for the gallery, which takes real graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainReportActivityTest {

    /**
     * Builds the report through create, start and resume with heart rate 72 and stress index 40
     * fixed, so only the score and from vary between cases; Host.device() runs first on every
     * call.
     */
    private static TrainReportActivity report(int score, int from) {
        Host.device();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainReportActivity.class)
                .putExtra("score", score).putExtra("from", from).putExtra("heart_rate", 72).putExtra("stress_index", 40);
        return Robolectric.buildActivity(TrainReportActivity.class, intent).setup().get();
    }

    /**
     * Turns the code point stored at that level of the emoj integer array into a string, the
     * prefix the screen puts before each suggestion.
     */
    private static String emoji(int level) {
        return new String(Character.toChars(RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.emoj)[level]));
    }

    @Test
    public void aMusicReportShowsTheGoldMedalItsVoiceTheScoreAndTheSuggestion() {
        TrainReportActivity screen = report(85, 4);
        // Gold is the pair activated and selected, both true; the lower results in the next test
        // use one flag each or neither.
        assertTrue(screen.cupImg.isActivated() && screen.cupImg.isSelected());
        assertEquals("综合得分：85", screen.scoreTxt.getText().toString());
        assertEquals(85, screen.scoreProgress.getProgress());
        // A from value of 4 hides the stress panel, and its suggestion comes from
        // brain_relax_suggest_before rather than from the yoga advice.
        assertEquals(View.GONE, screen.stressLayout.getVisibility());
        String[] before = screen.getResources().getStringArray(R.array.brain_relax_suggest_before);
        // A score of 85 maps to suggestion level 3, the highest of the four levels these tests
        // reach.
        assertEquals(emoji(3) + before[3], screen.suggestion.getText().toString());

        // The voice starts after a delay, so 900 ms of main-looper time pass before its data
        // source (the raw resource as an android.resource URI) and its playing state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(DataSource.toDataSource("android.resource://" + screen.getPackageName() + "/" + R.raw.medal_gold_voice),
                shadowOf(screen.mediaPlayer).getDataSource());
        assertTrue(screen.mediaPlayer.isPlaying());
    }

    @Test
    public void lowerScoresGiveSilverCopperOrEncouragementAndAYogaReportAddsItsStressAndAdvice() {
        // Each row reads score, activated flag, selected flag and suggestion level: 70 gives
        // activated only at level 2, 55 selected only at level 1, 30 neither at level 0.
        int[][] cases = {{70, 1, 0, 2}, {55, 0, 1, 1}, {30, 0, 0, 0}}; // score, activated, selected, level
        for (int[] c : cases) {
            TrainReportActivity screen = report(c[0], 1);
            assertEquals(c[1] == 1, screen.cupImg.isActivated());
            assertEquals(c[2] == 1, screen.cupImg.isSelected());
            assertEquals(View.VISIBLE, screen.stressLayout.getVisibility());
            assertEquals("40", screen.stressScore.getText().toString());
            Resources res = screen.getResources();
            // A yoga report joins the level's training suggestion and its yoga advice with a blank
            // line, after the same emoji prefix.
            assertEquals(emoji(c[3]) + res.getStringArray(R.array.train_suggest_txt)[c[3]] + "\n\n"
                    + res.getStringArray(R.array.train_suggest_yoga)[c[3]], screen.suggestion.getText().toString());
        }
    }

    @Test
    public void shareSavesTheLabelledReportAsAPicture() throws Exception {
        TrainReportActivity screen = report(85, 4);
        assertTrue(screen.toolbar.getMenu().performIdentifierAction(R.id.share, 0));
        // Idling the looper lets the menu action's dialog fragment commit, so it can be found
        // under the tag "share".
        shadowOf(Looper.getMainLooper()).idle();
        MergeDialogFragment share = (MergeDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("share");
        share.getDialog().findViewById(R.id.share_gallery).performClick();
        // Saving finishes asynchronously, so the test waits for a toast before comparing its text.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.save_image_ok), ShadowToast.getTextOfLatestToast());
        // Exactly one IMG_-prefixed PNG must land in the app's files directory, so a missing save
        // and a repeated save both fail.
        File[] saved = screen.getFilesDir().listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
    }
}
