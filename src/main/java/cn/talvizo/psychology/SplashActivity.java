/*
 * Creates a storage directory under the app's internal files directory if it is missing and stores
 * its path as the base URL in the shared context. After 1.5 seconds it opens the login screen and
 * finishes itself.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

public class SplashActivity extends Activity {

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final File storagePath = new File(getFilesDir().getAbsolutePath(),"cioo/psy/ms");
        if(!storagePath.exists()){
            storagePath.mkdirs();
        }
        TalvizoContext.getInstance().setBaseUrl(storagePath.getAbsolutePath());
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                SplashActivity.this.finish();
            }
        },1500);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping every pending callback keeps the delayed login launch from running if the
            // splash is destroyed within the 1500 ms.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
