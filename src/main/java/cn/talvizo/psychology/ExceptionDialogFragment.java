/*
 * Shows a full-screen dialog that cannot be cancelled and that plays one of several GIF animations
 * to report an abnormal state. Key presses go first to an optional KeyDownCallBack. Leaving takes
 * two back presses within two seconds, which stops the Engine with its exception flag, clears its
 * listener and finishes the host activity. showMovie only works after onCreateDialog has built the
 * GIF view and before onDestroy clears it. enableHint must come before showMovie(1) to select the
 * hint variant.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.view.GifView;

import java.lang.ref.WeakReference;

public class ExceptionDialogFragment extends DialogFragment implements View.OnClickListener {

    GifView gifView;
    /**
     * Picks which disconnect animation showMovie(1) plays. Only enableHint changes it, and only to
     * true.
     */
    private boolean hintEnabled;
    /**
     * The host activity is held through a weak reference so the double-back exit can finish it.
     */
    WeakReference<Activity> activityRef;

    public ExceptionDialogFragment() {
        hintEnabled = false;
    }

    public void onAttach(Activity activity) {
        Log.e("ExceptionDialogFragment", "onAttach: ---> ");
        // The activity is wrapped first, and the same object is then passed on to the framework's
        // onAttach.
        activityRef = new WeakReference<>(activity);
        if (activityRef != null)
            super.onAttach(activityRef.get());
    }

    /**
     * When set, its return value replaces the Dialog's own onKeyDown for every key code.
     */
    KeyDownCallBack keyDownCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.dialog) {
            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                if (keyDownCallBack != null) return keyDownCallBack.onKeyDown(keyCode, event);
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public void onBackPressed() {
                //在这个界面 连按两次返回才退出游戏/测试
                long currentTimeMillis = System.currentTimeMillis();
                // lastBackPressTime starts at 0, so the first press always shows the toast. For
                // example, a press at t then a second at t+1500 ms exits, while a second at t+2500
                // ms shows the toast again and restarts the window from t+2500.
                if (currentTimeMillis - lastBackPressTime > 2000) {
                    ToastUtils.showShortToast(getActivity(), "再按一次退出检测");
                    lastBackPressTime = currentTimeMillis;
                } else {
                    //退出
                    Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_EXCEPTION);
                    Engine.getInstance().setListener(null);
                    if (activityRef != null)
                        activityRef.get().finish();
                }
            }
        };

        // The inflated view becomes the whole dialog content, and its GIF view is kept for
        // showMovie.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.exception_layout, null);
        rootView.findViewById(R.id.layout).setOnClickListener(this);
        gifView = (GifView) rootView.findViewById(R.id.exception);
        dialog.setContentView(rootView);
        // With both flags off, neither back-key cancel nor an outside touch dismisses the dialog,
        // so the double-press path above is the way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Codes 0 to 3 each select one raw GIF resource, and any other code leaves the current movie
     * playing.
     */
    public final void showMovie(int movie) {
        switch (movie) {
            case 0:
                gifView.setMovieResource(R.raw.bt_exception);
                break;

            case 1:
                if (!hintEnabled)
                    gifView.setMovieResource(R.raw.disconnect);
                else
                    gifView.setMovieResource(R.raw.disconnect_hint);
                break;

            case 2:
                gifView.setMovieResource(R.raw.engine_init);
                break;

            case 3:
                gifView.setMovieResource(R.raw.game_exit_hint);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ExceptionDialogFragment", "onResume: ---> ");
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // The window is made full screen and then sized to the whole display. If anything fails,
            // the dialog keeps its default size.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window is sized to the default display's pixel metrics as read at resume time.
            WindowManager w = getActivity().getWindowManager();
            Display display = w.getDefaultDisplay();
            display.getMetrics(dm);
            getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        Log.e("ExceptionDialogFragment", "onDestroy: ---> ");
        // After this, any showMovie call throws a NullPointerException because gifView is null.
        gifView = null;
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, a window still shaped portrait gets its width and height swapped.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            android.view.WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // For example, a 1080x1920 window becomes 1920x1080. A window that is already wider
            // than tall is left alone.
            if (lp.width < lp.height) {
                getDialog().getWindow().setLayout(lp.height, lp.width);
            }
        }
    }

    /**
     * Only showMovie(1) calls made after this reflect the change; an animation already showing is
     * not reloaded.
     */
    public final void enableHint() {
        hintEnabled = true;
    }

    public final void setKeyDownCallBack(KeyDownCallBack listener) {
        keyDownCallBack = listener;
    }

    public interface KeyDownCallBack {
        boolean onKeyDown(int keyCode, @NonNull KeyEvent event);
    }

    /**
     * Time of the last back press that showed the exit toast, in milliseconds since the epoch.
     */
    long lastBackPressTime;

}
