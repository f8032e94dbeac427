package cn.talvizo.psychology.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.utils.ActivityCollector;
import cn.talvizo.psychology.utils.CiooAuth;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.google.inject.Inject;

/**
 * The base of the app's screens: injected by RoboGuice, kept in ActivityCollector while it
 * lives, and on the UI bus (with its CiooAuth) while it is visible.
 */
public class BaseActivity extends RoboAppCompatActivity {

    /** The two layouts of the result screens. */
    public enum UiLayout {
        UiOld, UiNew
    }

    private static final String LOADING_DIALOG = "loading_dialog";
    /** Activities of the app between onStart and onStop. */
    private static int startedActivities;

    @Inject
    protected UiBus uiBus;
    @Inject
    protected CiooAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedActivities++;
        uiBus.register(this);
        uiBus.register(mAuth);
    }

    @Override
    protected void onStop() {
        uiBus.unregister(mAuth);
        uiBus.unregister(this);
        startedActivities--;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.remove(this);
        super.onDestroy();
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** Asks the user to turn Bluetooth on; the answer comes to onActivityResult with code 30. */
    public void requestBluetoothEnable() {
        startActivityForResult(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), 30);
    }

    /** Shows the loading dialog unless it is already up; callable from any thread. */
    public void showLoadingDialog(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().executePendingTransactions();
                if (!isFinishing() && getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG) == null) {
                    ProgressDialogFragment.createBuilder(BaseActivity.this, getSupportFragmentManager())
                            .setMessage(R.string.loading_dialog_message)
                            .setTag(LOADING_DIALOG)
                            .show()
                            .setCancelable(cancelable);
                }
            }
        });
    }

    /** Closes the loading dialog if it is up; callable from any thread. */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().executePendingTransactions();
                DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG);
                if (progress != null) {
                    progress.dismissAllowingStateLoss();
                }
            }
        });
    }
}
