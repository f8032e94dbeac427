/*
 * Shows a fixed image and, when the "skip" extra is true, a countdown label that opens
 * MusicPlayActivity once it runs out or as soon as it is tapped; otherwise the label is hidden.
 * The "target" extra is passed to the player as "from", and toggleTimer uses the same value to
 * pick a testing, yoga or music screen before closing. The Handler exists only while the countdown
 * is in use, so every place that cancels the tick first checks it for null.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import roboguice.inject.InjectView;

public class NoDeviceActivity extends EngineActivity implements View.OnClickListener {

    @InjectView(R.id.img)
    ImageView imageView;
    @InjectView(R.id.skip)
    TextView skipTxt;
    /**
     * Read from the "target" extra, and -1 when the extra is absent; passed on as "from" and used
     * by toggleTimer to choose the next screen.
     */
    int target;

    /**
     * Starts at 6 and the label shows each value down to 0. The first tick is posted at once, so
     * the label reads 6 at 0 s, 5 at 1 s and 0 at 6 s, and the player opens at about 7 s.
     */
    int countdown = 6;
    boolean skipEnabled;
    // Counts down once per second on the skip label, then opens the music player
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown >= 0) {
                skipTxt.setText(countdown + "S 跳转");
                countdown--;
                handler.postDelayed(this, 1000L);
            } else {
                // Reached on the tick after 0 is shown, when countdown has dropped to -1. finish()
                // closes this screen after the launch, so back from the player doesn't return to
                // it.
                Intent intent = new Intent(NoDeviceActivity.this, MusicPlayActivity.class);
                intent.putExtra("from", target);
                startActivity(intent);
                finish();
            }
        }
    };
    Handler handler;

    /**
     * Both engine hooks are left empty on this screen.
     */
    @Override
    protected final void setupEngine() {

    }

    @Override
    protected final void resetEngineState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_device);

        skipEnabled = getIntent().getBooleanExtra("skip", false);
        target = getIntent().getIntExtra("target", -1);
        imageView.setBackgroundResource(R.drawable.no_device);
        skipTxt.setOnClickListener(this);

        // The Handler is created only on this path. With skip false no countdown runs and the
        // label is GONE, so it can't be tapped.
        if (skipEnabled) {
            handler = new Handler();
            handler.post(countdownTask);
        } else {
            skipTxt.setVisibility(View.GONE);
        }

        shouldStopEngine = false;
        shouldStartEngine = false;
    }

    @Override
    protected final void toggleTimer() {
        // 0 opens the testing screen, 1 the yoga screen, and 4 or 5 the music player with "from"
        // set. Any other value, including the -1 default, opens nothing, and the activity finishes
        // in every case.
        switch (target) {
            case 0: {
                startActivity(new Intent(this, TestingActivity.class));
                break;
            }

            case 1: {
                startActivity(new Intent(this, YogaActivity.class));
                break;
            }

            case 4: {
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("from", target);
                startActivity(intent);
                break;
            }

            case 5: {
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("from", target);
                startActivity(intent);
                break;
            }

            default:
                break;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(countdownTask);
    }

    /**
     * Only the skip label gets this listener. It jumps straight to the player and removes the
     * pending countdown, so the countdown can't open the player again before the activity stops.
     */
    @Override
    public void onClick(View v) {
        if (handler != null)
            handler.removeCallbacks(countdownTask);
        Intent intent = new Intent(this, MusicPlayActivity.class);
        intent.putExtra("from", target);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending tick when the screen stops; nothing in this class posts it again.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
    }
}
