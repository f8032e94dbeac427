/*
 * Three-minute evaluation screen built on EngineActivity: it sets up the engine for the evaluation
 * program, counts down while the sensor session runs, and shows the heart rate. When the engine
 * delivers a training result, the stress level picks a suggestion text, an upload request is sent
 * and a loading dialog is shown. The upload response, received through an Otto subscription, opens
 * EvaluateResultActivity with a combined score and finishes. A handler changes the sky background
 * every 3 seconds until onDestroy removes it.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.CountDownTimerWithPause;
import cn.talvizo.psychology.utils.DownloadTestingDataUtils;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.MathUtils;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.view.GifView;

import com.squareup.otto.Subscribe;

import java.util.Random;

import roboguice.inject.InjectView;

public class EvaluateActivity extends EngineActivity implements SensorEventListener {

    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.starry_sky) RelativeLayout starSky;
    @InjectView(R.id.river) GifView river;
    @InjectView(R.id.countdown) TextView countDown;
    @InjectView(R.id.heart_rate) TextView heartRateTxt;

    Handler handler;
    /**
     * 180 * 1000 ms is a three-minute session.
     */
    CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(180 * 1000) {
        @Override
        public final void onTick(long millisUntilFinished) {
            // For example, 125000 ms left gives minute = 2 and second = (125000 % 60000) / 1000 =
            // 5, shown as "02:05".
            int second = (int) ((millisUntilFinished % 60000) / 1000);
            int minute = (int) (millisUntilFinished / 60000);
            countDown.setText(String.format("%02d:%02d", minute, second));
        }

        @Override
        public final void onFinish() {
            countDown.setText("00:00");
            // When the countdown runs out, the engine is stopped with the finish flag OVER. The
            // base class stopEngine uses USER_ABORT.
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
        }
    };
    TrainingResult trainingResult;
    Runnable updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        handler = new Handler();
        toolbar.setTitle(R.string.evaluate);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        time.setText(R.string.evaluate_time);
        final TypedArray skyArray = getResources().obtainTypedArray(R.array.sky);
        final Random random = new Random();
        // Switch the sky background to a random image every 3 seconds
        updateTask = new Runnable() {
            @Override
            public void run() {
                // nextInt(12) picks one of the entries at indexes 0 to 11 of R.array.sky.
                starSky.setBackgroundResource(skyArray.getResourceId(random.nextInt(12), 0));
                // Reposting itself makes a loop that runs until onDestroy removes the callback.
                handler.postDelayed(this, 3000);
            }
        };
        handler.post(updateTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            ToastUtils.showShortToast(this, "帮助");
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("from", 0);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected final void setupEngine() {
        Engine.getInstance().setEngineType(4);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindProgram("评估");
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 1);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
        Engine.getInstance().loadSensorFile("evaluate/sensor_file.txt");
    }

    @Override
    protected final void toggleTimer() {
        // After a disconnect the timer is paused, so a reconnect resumes it with the time that was
        // left; otherwise it is started.
        if (countDownTimer.isPaused()) {
            countDownTimer.resume();
            return;
        }
        countDownTimer.start();
    }

    @Override
    protected final void resetEngineState() {
        // Pausing rather than cancelling keeps the remaining time for toggleTimer to resume.
        state = 0;
        countDownTimer.pause();
    }

    @Override
    public void onError(int errorCode) {
        Log.e("error", "error:" + errorCode);
    }

    @Override
    public void onEngineState(int state, int progressTop, int progressBottom) {

    }

    @Override
    public void onHRVValidation(int state, int validation, int hrv) {

    }

    @Override
    public void onMusicSwitched(int musicId, int duration, String musicName) {

    }

    @Override
    public void onLightData(int index) {

    }

    @Override
    public void onBinaWave(int leftHeight, BinaWave binaWave) {

    }

    @Override
    public void onTrainingResult(TrainingResult result) {
        if (result == null) {
            return;
        }
        trainingResult = result;
        // The level code is parsed as an integer and is 1-based, so level - 1 indexes suggest_txt;
        // the chosen text goes into the upload request with the result.
        int level = Integer.valueOf(GetLevelUtils.getLevelCodeByPercent(result.getStress() / 100));
        GetTestResultRequestUtils.buildUploadRequest2(result, getResources().getStringArray(R.array.suggest_txt)[level - 1]).request();
        // The loading dialog stays until handleUploadTestingDataResponse dismisses it.
        showLoadingDialog(true);
    }

    @Override
    public void onPsychologyChart(int focusValue, int focusPosition, int bottomPoint) {

    }

    @Override
    public void onPsychologyState(int connectStatus, int signalStatus, int muscleStatus) {

    }

    @Override
    public void onHeartRateData(int key, int value) {
        // value / 100 is integer division, so 7250 becomes 72 before rounding.
        final float rate = MathUtils.round(value / 100, 0);
        // Engine callbacks can arrive off the UI thread, so the text view is updated through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartRateTxt.setText(String.format(getString(R.string.heart_rate), (int)rate));
            }
        });
    }

    @Override
    public void onHrvData(int curTime, HrvValue hrvValue, HrvPower hrvPower) {

    }

    @Override
    public void onRelaxData(int key, int value) {

    }

    @Override
    public void onPressureData(int time, int stress) {

    }

    @Override
    public void onBattery(int value) {

    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        dismissLoadingDialog();
        Intent intent = new Intent(this, EvaluateResultActivity.class);
        // The combined score uses the result stored by onTrainingResult, from its stress and
        // score.
        intent.putExtra("score", (int) DownloadTestingDataUtils.calcComprehensiveScore(trainingResult.getStress(), trainingResult.getScore()));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The sky loop and the countdown ticks are stopped before super.onDestroy releases the
        // worker, stops the engine and unbinds.
        handler.removeCallbacks(updateTask);
        countDownTimer.cancelTick();
        countDownTimer = null;
        super.onDestroy();
    }
}
