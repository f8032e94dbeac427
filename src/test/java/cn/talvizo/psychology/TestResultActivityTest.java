/*
 * Opens the result screen with heart-rate, stress and HRV extras, chooses the share menu and then
 * the gallery option in the dialog it shows. The test passes when a toast confirms the save and
 * one PNG lands in the app's files directory.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawn pictures need Robolectric's native graphics (a sandbox of its own, so no stand-in server here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resultScreenSavesItsPictureToTheGallery() throws Exception {
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class,
                new Intent().putExtra("heart_rate", 72).putExtra("stress_index", 40).putExtra("hrvValidation", 90)).setup().get();
        shadowOf(result).clickMenuItem(R.id.share);
        // 100 ms lets the share dialog show before its option is looked up by text.
        Host.run(100);
        TestingActivityTest.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.share_to_gallery));
        Host.waitFor(() -> app.getString(R.string.save_image_ok).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one PNG is expected, so nothing else in the files directory may end in .png.
        assertEquals(1, result.getFilesDir().listFiles((dir, name) -> name.endsWith(".png")).length);
    }
}
