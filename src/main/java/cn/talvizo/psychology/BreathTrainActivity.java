/*
 * Runs a guided breathing session: background music, a frame animation and a round progress bar
 * whose phase callbacks switch the inhale and exhale prompts. Tapping start or one of seven
 * duration buttons calls selectDuration, which passes 2000 to 5000 in steps of 500 to the progress
 * bar and sets stage to the next index. Each finished cycle then advances to the next duration,
 * and the activity closes after the seventh. onPause and onResume pause and resume all three
 * players together, and leaving requires two back presses within 2 seconds.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.breath.present.MusicPresenter;
import cn.talvizo.psychology.breath.view.RoundProgressBar;
import cn.talvizo.psychology.utils.AnimPresenter;
import cn.talvizo.psychology.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.JudgeExit;

public class BreathTrainActivity extends BaseActivity implements RoundProgressBar.OnProgressListener {

    MusicPresenter musicPresenter;
    AnimPresenter animPresenter;

    @BindView(R.id.ivView) ImageView ivView;
    @BindView(R.id.rpbBreath) RoundProgressBar rpbBreath;

    @BindView(R.id.tvStart) TextView tvStart;
    @BindView(R.id.tvTime1) TextView tvTimeOne;
    @BindView(R.id.tvTime2) TextView tvTimeTwo;
    @BindView(R.id.tvTime3) TextView tvTimeThree;
    @BindView(R.id.tvTime4) TextView tvTimeFour;
    @BindView(R.id.tvTime5) TextView tvTimeFive;
    @BindView(R.id.tvTime6) TextView tvTimeSix;
    @BindView(R.id.tvTime7) TextView tvTimeSeven;

    @BindView(R.id.tv_breath_text) TextView tvBreathText;

    Toolbar toolbar;

    /**
     * Index of the duration to play after the current cycle: 0 before any start, 1..7 after
     * selectDuration. Reaching 7 ends the session.
     */
    private int stage = 0;
    /**
     * Set in onPause so onResume resumes the players only after a real pause. selectDuration
     * clears it because starting restarts everything.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for the whole session while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath_train);
        // Binds the @BindView fields and @OnClick methods. It has to follow setContentView, or the
        // views are not there yet.
        ButterKnife.bind(this);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.breath_train_title_txt);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        musicPresenter = new MusicPresenter(this);
        // Music starts on create, before any duration is picked.
        musicPresenter.start();

        animPresenter = new AnimPresenter(this);
        animPresenter.configView(ivView);

        rpbBreath.setOnProgressListener(this);

        // Show the first frame once the image view has been laid out
        ivView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                animPresenter.showFirstFrame();
                // The listener removes itself so the first frame is drawn once, not on every later
                // layout pass.
                ivView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set true on every start and cleared only in onDestroy.
        JudgeExit.setIsExit(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after create, paused is still false, so nothing is resumed twice;
        // music already started in onCreate.
        if(paused) {
            animPresenter.resume();
            rpbBreath.resume();
            musicPresenter.start();
            paused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        animPresenter.pause();
        musicPresenter.pause();
        rpbBreath.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animPresenter.stop();
        rpbBreath.stop();
        musicPresenter.stop();
        JudgeExit.setIsExit(false);
    }

    /**
     * volatile because the Timer thread clears it while onBackPressed reads it on the UI thread.
     */
    volatile boolean exitPending;
    @Override
    public void onBackPressed() {
        // The first press opens a 2-second window and a second press inside it finishes. The toast
        // shows on both presses. Each opening press schedules a new Timer.
        if(exitPending) {
            finish();
        } else {
            exitPending = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
        Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
    }
    @OnClick void startTrain() {
        tvStart.setVisibility(View.INVISIBLE);
        selectDuration(0);
        // selectDuration(0) already highlighted the first button. This reset clears it and the
        // last line restores it, so only the first button ends up highlighted.
        resetTimeHighlights();
        tvTimeOne.setEnabled(true);
        tvTimeTwo.setEnabled(true);
        tvTimeThree.setEnabled(true);
        tvTimeFour.setEnabled(true);
        tvTimeFive.setEnabled(true);
        tvTimeSix.setEnabled(true);
        tvTimeSeven.setEnabled(true);
        tvTimeOne.setActivated(true);
    }

    private void resetTimeHighlights() {
        tvTimeOne.setActivated(false);
        tvTimeTwo.setActivated(false);
        tvTimeThree.setActivated(false);
        tvTimeFour.setActivated(false);
        tvTimeFive.setActivated(false);
        tvTimeSix.setActivated(false);
        tvTimeSeven.setActivated(false);
    }

    @OnClick void playOne() {selectDuration(0);}
    @OnClick void playTwo() {selectDuration(1);}
    @OnClick void playThree() {selectDuration(2);}
    @OnClick void playFour() {selectDuration(3);}
    @OnClick void playFive() {selectDuration(4);}
    @OnClick void playSix() {selectDuration(5);}
    @OnClick void playSeven() {selectDuration(6);}

    /**
     * Example: index 2 uses breathDelays[2] for the animation, starts the bar with 3000,
     * highlights the third button and sets stage to 3. When that cycle ends, onCycleFinished calls
     * selectDuration(3), which uses 3500.
     */
    private void selectDuration(int index) {
        MyLog.debug("P.D:BreathTrainActivity", "changeDuration index:" + index);
        animPresenter.start(AnimPresenter.breathFrames, AnimPresenter.breathDelays[index]);
        // All highlights are cleared before the switch marks the chosen button, so exactly one
        // stays lit.
        resetTimeHighlights();
        tvStart.setActivated(true);
        tvStart.setText(R.string.breath_train_pause_txt);
        paused = false;
        switch (index) {
            case 0:
                rpbBreath.start(2000);
                tvTimeOne.setActivated(true);
                break;
            case 1:
                rpbBreath.start(2500);
                tvTimeTwo.setActivated(true);
                break;
            case 2:
                rpbBreath.start(3000);
                tvTimeThree.setActivated(true);
                break;
            case 3:
                rpbBreath.start(3500);
                tvTimeFour.setActivated(true);
                break;
            case 4:
                rpbBreath.start(4000);
                tvTimeFive.setActivated(true);
                break;
            case 5:
                rpbBreath.start(4500);
                tvTimeSix.setActivated(true);
                break;
            case 6:
                rpbBreath.start(5000);
                tvTimeSeven.setActivated(true);
                break;
        }
        // Stored one ahead so onCycleFinished can pass it straight back as the next index.
        stage = index + 1;
    }


    /**
     * onProgressUpdate and onReversed set the inhale and exhale prompts; onMaxReached and
     * onMinReached blank the text between the two phases.
     */
    @Override
    public final void onProgressUpdate() {
        MyLog.debug("P.D:BreathTrainActivity", "onPositiveStart :");
        tvBreathText.setText(R.string.breath_train_inhale_txt);
    }

    @Override
    public final void onMaxReached() {
        MyLog.debug("P.D:BreathTrainActivity", "onPositiveEnd :");
        tvBreathText.setText("");
    }

    @Override
    public final void onReversed() {
        MyLog.debug("P.D:BreathTrainActivity", "onNegativeStart :");
        tvBreathText.setText(R.string.breath_train_exhale_txt);
    }

    @Override
    public final void onMinReached() {
        MyLog.debug("P.D:BreathTrainActivity", "onNegativeEnd :");
        tvBreathText.setText("");
    }

    @Override
    public final void onCycleFinished() {
        MyLog.debug("P.D:BreathTrainActivity", "onEnd :");
        // After index 6, with 5000, stage is 7, so the end of that seventh cycle shows the finish
        // toast and closes. Any lower stage starts the next duration.
        if (stage >= 7) {
            Toast.makeText(this, R.string.breath_train_finish_txt, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            selectDuration(stage);
        }
    }
}
