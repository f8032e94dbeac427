/*
 * Shows a page that closes itself after ten seconds or when a broadcast with exitAction arrives,
 * and swallows key presses meanwhile; the receiver registered in onCreate is released in
 * onDestroy.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

/**
 * 收到退出广播后关闭本页面;
 *
 */
public class TestGameActivity extends Activity{

    /**
     * Public and non-final; any broadcast with this action string reaches the receiver registered
     * below.
     */
    public static String exitAction = "cn.talvizo.psychology.TestGameActivity.exit";

    private KillAppReceiver killAppReceiver;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_game);

        // Created on the UI thread, so the delayed finish runs on the main looper.
        handler = new Handler();

        killAppReceiver = new KillAppReceiver();
        IntentFilter filter = new IntentFilter(exitAction);
        registerReceiver(killAppReceiver, filter);

        // Test: 10秒后自动退出;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("TestGameActivity", " onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the pending 10-second finish only when the page is finishing anyway, so a page
        // left for a moment still closes itself.
        if (isFinishing()) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(killAppReceiver);
    }

    /**
     * Inner, non-static class, so onReceive can finish the enclosing page.
     */
    public class KillAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TestGameActivity.this.finish();
        }
    }

    // 拦截所有按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true without calling super consumes every key-down, so Activity's default key
        // handling, such as back, does not run from here.
        return true;
    }
}
