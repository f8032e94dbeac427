/*
 * Asks for the permissions it is started with and reports the outcome to the caller through
 * startActivityForResult.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions it is started with, then closes: RESULT_OK when all were granted,
 * RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The same code serves the caller's startActivityForResult and this activity's own permission
     * request.
     */
    private static final int REQUEST_CODE = 0;

    public static void startForResult(Activity activity, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, for example a rotation while the system prompt is up, the request is
        // not sent a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial makes the whole result RESULT_CANCELED. With an empty grantResults the
        // loop does nothing and the result stays RESULT_OK.
        int result = RESULT_OK;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
