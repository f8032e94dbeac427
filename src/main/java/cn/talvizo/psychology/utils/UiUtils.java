/*
 * Small screen helpers: hiding the focused view's soft keyboard and turning dp into whole pixels.
 */
package cn.talvizo.psychology.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for the screens: the soft keyboard and dp sizes.
 */
public class UiUtils {

    /**
     * Hides the soft keyboard of the activity's focused view, if it shows one.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * dp to pixels on this screen, rounded.
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds: at density 1.5, 3 dp gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
