/*
 * Runs a timed biofeedback session. The Engine streams sensor callbacks, and onPsychologyState
 * turns each score into a 0–100 level. That level moves a ball toward a heart, shrinks the ball
 * while it stays above 91, and credits time to one of five raw-score bands. A pausable countdown
 * of durationSeconds starts on the first -1000 from onError; other error codes and onStop pause
 * it, and a later -1000 or onStart resumes it. The session ends when the ball's width drops below
 * 2 px or the countdown finishes; both paths call calculateScore and stop the Engine.
 * onTrainingResult then stores and uploads the result, and handleUploadTestingDataResponse opens
 * the report screen.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.CountDownTimerWithPause;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.view.GifView;
import cn.talvizo.psychology.view.SpringProgressView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class YogaActivity extends
        EngineActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
        SensorEventListener {
    /**
     * Session length in seconds. The timer initialiser further down reads it; fields initialise in
     * declaration order, so that countdown is 360000 ms.
     */
    int durationSeconds = 360;
    @InjectView(R.id.help)
    ImageView helpImg;
    @InjectView(R.id.yoga_time_left)
    TextView timeText;
    int finalScore;
    @InjectView(R.id.yoga_bg)
    GifView background;
    TypedArray butterflyFrames;
    @InjectView(R.id.score)
    TextView score;
    @InjectView(R.id.yoga_butterfly)
    ImageView butterfly;
    @InjectView(R.id.yoga_ball)
    ImageView ball;
    private AnimationDrawable butterflyAnimation;
    @InjectView(R.id.yoga_heart)
    ImageView yogaHeart;
    @InjectView(R.id.yoga_image_heart)
    ImageView heartImage;
    @InjectView(R.id.yoga_heart_text)
    TextView heartText;
    /**
     * ballSize is the ball's width at first layout, and travelDistance is the pixel distance from
     * the ball's centre to the heart's centre; onWindowFocusChanged measures both once.
     */
    RelativeLayout.LayoutParams ballParams;
    int ballSize;
    int travelDistance;
    @InjectView(R.id.hrv_img)
    ImageView hrvImg;


    @InjectView(R.id.progress)
    SpringProgressView progressView;
    /**
     * The latest adjusted 0–100 level. It is shown on screen and reported to the Engine.
     */
    int currentScore = 0;

    /**
     * Time of the first back press; a second press within 2000 ms of it quits.
     */
    private long lastBackPressTime;
    long lastTickTime = 0L;
    ExceptionDialogFragment exceptionDialog = new ExceptionDialogFragment();
    Float[] sampleBuffer = {0f, 0f, 0f};
    /**
     * The level from the previous callback, which sets how far up the ball sits.
     */
    int previousScore = 0;
    /**
     * Set when the level drops below 92 while in the zone. It blocks re-entry until a level of
     * exactly 100 clears it.
     */
    boolean reachedPeak = false;
    /**
     * inZone stays true while the level is above 91. zoneStartTime is the timer's millisLeft at
     * the last such callback, so the next callback can tell how long the ball has shrunk.
     */
    boolean inZone = false;
    long zoneStartTime = 0;
    /**
     * Milliseconds spent in each raw-score band, keyed by the band's lower bound. onCreate must
     * seed all five keys, because onPsychologyState unboxes get() before adding to it.
     */
    Map<String, Integer> zoneTimes = new HashMap<>();
    /**
     * The band from the previous callback. It is null before the first callback, which the
     * lastTickTime check skips.
     */
    String currentZone;
    long lastErrorTime;
    TrainingResult result;

    MediaPlayer bgPlayer, incPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_yoga);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        background.setMovieResource(R.raw.yoga_gif_bg);
        butterflyFrames = getResources().obtainTypedArray(R.array.butterfly);
        // Builds a looping ping-pong animation of frames 0 to 61 and back down to 1, 123 frames in
        // all, so butterflyFrames needs at least 62 drawables. Traced: frames 0–2 last 126 ms. The
        // duration drops by 9 after each of frames 2–6, giving 81 ms, then rises by 9 after each
        // of frames 54–60, giving 144 ms for frame 61. On the way back it falls to 81 ms by frame
        // 54 and rises to 135 ms by frame 1.
        int duration = 126;
        int incrementFrame = 9; // milliseconds
        Log.v("YogaActivity", "duration:" + duration);
        AnimationDrawable frameAnimation = new AnimationDrawable();
        // wings speed up at the start and slow down near the end of each stroke
        for (int i = 0; i < 62; i++) {
            frameAnimation.addFrame(butterflyFrames.getDrawable(i), duration);
            if (i < 7 && i > 1)
                duration -= incrementFrame;
            else if (i > 53 && i < 61) {
                duration += incrementFrame;
            }
        }
        for (int i = 61; i > 0; i--) {
            frameAnimation.addFrame(butterflyFrames.getDrawable(i), duration);
            if (i > 54)
                duration -= incrementFrame;
            else if (i < 8 && i > 1) {
                duration += incrementFrame;
            }
        }
        frameAnimation.setOneShot(false);
        Log.v("YogaActivity", "size:" + frameAnimation.getNumberOfFrames());

        butterflyAnimation = frameAnimation;
        butterfly.setBackground(butterflyAnimation);
        butterflyAnimation.start();

        zoneTimes.put("0", 0);
        zoneTimes.put("20", 0);
        zoneTimes.put("40", 0);
        zoneTimes.put("60", 0);
        zoneTimes.put("80", 0);

        // bgPlayer loops for the whole session. incPlayer plays once per recovery, and its
        // completion callback restores bgPlayer's full volume.
        bgPlayer = MediaPlayer.create(this, R.raw.yoga_bg);
        incPlayer = MediaPlayer.create(this, R.raw.yoga_inc);
        bgPlayer.setLooping(true);
        incPlayer.setLooping(false);
        bgPlayer.start();
        incPlayer.setOnCompletionListener(this);
        helpImg.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // incPlayer restarts only after onError has requested it, so it stays silent before the
        // first recovery.
        if (!bgPlayer.isPlaying()) {
            bgPlayer.start();
        }
        if (!incPlayer.isPlaying() && incRequested) {
            incPlayer.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bgPlayer.isPlaying()) {
            bgPlayer.pause();
        }
        if (incPlayer.isPlaying()) {
            incPlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and records the time. A second press within 2000 ms
        // stops the Engine with the user-abort flag before leaving.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_USER_ABORT);
            shouldStopEngine = false;
            super.onBackPressed();
        }

    }

    /**
     * Adds three parts out of 130 and maps the sum to 0–100. Speed is (durationSeconds - time) *
     * 60 / 180: 60 at 180 s, 0 at 360 s. Band time is a weighted average of zoneTimes (weights 1,
     * 1/2 … 1/5, in seconds), turned into at most 40 points. Engine index 1 gives up to 35 points,
     * with 0 at or below 4000. Example at time 360 with all 360000 ms in band 80: averageZone =
     * 72, result2 = 40*288/(0.7*300) = 54, capped to 40. A psy of 7000 gives 17, so the score is
     * 100*57/130 = 43.
     */
    private int calculateScore(int time) {
        int psy = Engine.getInstance().getIndex(1);
        int result = (durationSeconds - time) * 60 / (durationSeconds - 180);
        Log.e("YogaActivity", "result1:" + durationSeconds + "/" + time);

        int averageZone = (zoneTimes.get("0") + zoneTimes.get("20") / 2 + zoneTimes.get("40") / 3 +
                zoneTimes.get("60") / 4 + zoneTimes.get("80") / 5) / 1000;
        Log.e("YogaActivity", "result2:" + zoneTimes.get("0") + "/" + zoneTimes.get("20") + "/" +
                zoneTimes.get("40") + "/" + zoneTimes.get("60") + "/" + zoneTimes.get("80"));
        int result2 = (int) (40 * (time - averageZone) / (0.7 * (time - 60)));
        Log.v("YogaActivity", "result3:" + time + "/" + averageZone);
        if (result2 > 40)
            result2 = 40;
        int result3 = 35 * (psy - 4000) / 6000;
        if (result3 < 0)
            result3 = 0;
        Log.v("YogaActivity", "result4:" + result + "/" + result2 + "/" + result3);

        int score = 100 * (result + result2 + result3) / 130;
        return score > 100 ? 100 : score;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout) {
            travelDistance = yogaHeart.getTop() - ball.getTop() - ball.getHeight() / 2 +
                    (yogaHeart.getHeight() / 2); //distance that ball needs to move up
            ballSize = ball.getWidth();
            firstLayout = false;
        }
    }

    @Override
    protected final void setupEngine() {
        Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindProgram("心灵瑜伽");
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 0);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
        Engine.getInstance().loadSensorFile("yoga/sensor_file.txt");
    }

    @Override
    protected final void toggleTimer() {

    }

    @Override
    protected final void resetEngineState() {
        // Pauses the countdown and shows the dialog for type 0. If the dialog is already added, it
        // only switches the dialog's movie.
        timer.pause();
        exceptionType = 0;
        if (!exceptionDialog.isAdded()) {
            exceptionDialog.show(getSupportFragmentManager(), "exception");
        } else {
            exceptionDialog.showMovie(exceptionType);
        }

    }

    @Override
    public void onBinaWave(int type, BinaWave wave) {

    }

    @Override
    public void onLightData(int value) {
    }

    @Override
    public void onError(final int code) {
        Log.e("error", "error:" + code + "_" + System.nanoTime());

        // -1000 is treated as recovery: the first one starts the timer and later ones resume it.
        // This runs before the 100 ms throttle below, so every -1000 reaches the timer.
        if (code == -1000) {
            if (timer.isPaused()) {
                timer.resume();
            } else {
                timer.start();
            }

        }
        // Calls within 100 ms of the last handled one skip the UI work. lastErrorTime is updated
        // only for calls that get past this check.
        if (System.currentTimeMillis() - lastErrorTime < 100) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other code blanks the heart rate, pauses the timer and shows the dialog. A
                // code matching none of the three keeps the previous exceptionType.
                if (code != -1000) {
                    heartText.setText("---");
                    timer.pause();
                    if (code == -19) {
                        exceptionType = 0;
                    } else if (code == ERROR_CODE_SENSOR_ERROR) {
                        exceptionType = 1;
                    } else if (code == ERROR_CODE_SENSOR_INITIALIZING) {
                        exceptionType = 2;
                    }
                    if (exceptionDialog.isAdded()) {
                        exceptionDialog.showMovie(exceptionType);
                    } else {
                        exceptionDialog.show(getSupportFragmentManager(), "exception");
                    }
                } else {
                    if (timer.isPaused()) {
                        timer.resume();
                    }
                    if (exceptionDialog.isAdded()) {
                        exceptionDialog.dismiss();
                    }
                    // On recovery the one-shot sound starts only if it is not already playing.
                    // Meanwhile the background drops to 0.6 until onCompletion raises it again.
                    if (!incPlayer.isPlaying()) {
                        incPlayer.start();
                        bgPlayer.setVolume(0.6f, 0.6f);
                        incRequested = true;
                    }
                }
            }
        });
        lastErrorTime = System.currentTimeMillis();
    }

    @Override
    public void onMusicSwitched(int type, int index, String name) {
    }

    @Override
    public void onEngineState(int type, int state, int value) {

    }

    @Override
    public void onPressureData(int time, int pressure) {
    }

    @Override
    public void onRelaxData(int time, int relax) {

    }

    @Override
    public void onPsychologyState(final int score, int quality, int status) {
        Log.d("onPsychologyState", score+"______"+quality);
        String newZone;
        // Scales the raw score by quality, then clamps the result to 0–100. For example, score 50
        // with quality 2000 gives 75*2000/2500 = 60.
        int adjustedScore = (score + 25) * quality / 2500;
        if (adjustedScore < 0) {
            adjustedScore = 0;
        } else if (adjustedScore > 100) {
            adjustedScore = 100;
        }

        // Reports the level to the Engine only when it has changed.
        if (currentScore != adjustedScore) {
            Engine.getInstance().setTrainingScore(adjustedScore, -1);
            currentScore = adjustedScore;
        }
        long currTime = timer.getMillisElapsed();
        // Credits the time since the previous callback to the band chosen at that callback, so
        // each interval counts toward the band it began in.
        if (lastTickTime != 0) {
            long timeDiff = currTime - lastTickTime;
            zoneTimes.put(currentZone, zoneTimes.get(currentZone) + (int) timeDiff);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress as a percentage of the session: 90000 ms elapsed of 360 s gives 25.
                int percentage = (int) (100 * currTime / (1000 * durationSeconds));
                progressView.setCurrentCount(percentage, currentScore);
                YogaActivity.this.score.setText(Integer.toString(currentScore));
            }
        });
        // Bands use the raw score, not the adjusted level.
        if (score < 20) {
            newZone = "0";
        } else if (score < 40) {
            newZone = "20";
        } else if (score < 60) {
            newZone = "40";
        } else if (score < 80) {
            newZone = "60";
        } else {
            newZone = "80";
        }
        currentZone = newZone;
        lastTickTime = currTime;
        // While in the zone, difference is the time since the previous callback, because
        // zoneStartTime holds that callback's millisLeft. The ball then loses
        // ballSize*difference/30000 px. With ballSize 300, a 1000 ms gap removes 10 px, so about
        // 30 s above 91 shrinks it away.
        if (inZone) {
            long difference = zoneStartTime - timer.getMillisLeft();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("YogaActivity", "-----time/ball_diameter/ball height/width:" + difference
                            + "/" + ballSize + "/" + ball.getHeight() + "/" + ball.getWidth());
                    ViewGroup.LayoutParams params = ball.getLayoutParams();
                    // Stops at 0: a negative size would be read as MATCH_PARENT or WRAP_CONTENT.
                    params.width = params.height = Math.max(0, ball.getWidth() - ((int) (ballSize * difference / (30000))));
                    ball.setLayoutParams(params);
                    Log.v("YogaActivity", ".....ball height/width:" + ball.getHeight() + "/" + ball.getWidth());
                }
            });
        }
        // Dropping below 92 after being in the zone sets reachedPeak, which keeps inZone false. A
        // level of 100 clears it only after the check, so re-entry happens on the next callback
        // above 91.
        if (adjustedScore < 92 && inZone) {
            reachedPeak = true;
        }
        if (adjustedScore > 91 && !reachedPeak) {
            inZone = true;
            zoneStartTime = timer.getMillisLeft();

        } else {
            inZone = false;
        }
        if (adjustedScore == 100) {
            reachedPeak = false;
        }
        // At 80 or below the ball returns to ballSize, undoing any shrinking.
        if (adjustedScore <= 80) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("YogaActivity", "-----ball height/width:" + ball.getHeight() + "/" + ball.getWidth());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ball.getLayoutParams();
                    params.height = ballSize;
                    params.width = ballSize;
                    ball.setLayoutParams(params);
                    Log.v("YogaActivity", ".....ball height/width:" + ball.getHeight() + "/" + ball.getWidth());
                }
            });
        }
        Log.v("YogaActivity", "ball:" + adjustedScore + "/" + currentScore + "/" + previousScore);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Places the ball in proportion to previousScore. At 0 its centre is at the
                // measured starting point, travelDistance above the heart's centre; at 100 it sits
                // on the heart's centre, and at 50 it is halfway.
                ballParams = (RelativeLayout.LayoutParams) ball.getLayoutParams();
                ballParams.topMargin = yogaHeart.getTop() + (yogaHeart.getHeight() / 2) - (ball.getHeight() / 2) -
                        (travelDistance - travelDistance * previousScore / 100);
                ball.setLayoutParams(ballParams);
            }
        });
        previousScore = currentScore;
        // A width below 2 px ends the session before the countdown does.
        if (ball.getWidth() < 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ball.setVisibility(View.INVISIBLE);
                }
            });
            long finalTime = timer.getMillisElapsed();
            // Raised to at least 61 s so that calculateScore's divisor, time - 60, stays positive.
            if (finalTime <= 60000) {
                finalTime = 61000;
            }
            finalScore = calculateScore((int) (finalTime / 1000));
            // The Engine receives the final score times 100, the same scaling onFinish uses, which
            // matches the /100 reads in handleUploadTestingDataResponse.
            Engine.getInstance().setTrainingScore(adjustedScore, finalScore * 100);
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
            timer.cancelTick();
        }

    }

    @Override
    public void onHrvData(int time, HrvValue hrv, HrvPower power) {
        Log.v("YogaActivity", "-------------------------------------");
    }

    @Override
    public void onHeartRateData(int time, final int heartRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value arrives scaled by 100, so 7200 is shown as 72.
                heartText.setText(Integer.toString(heartRate / 100));
            }
        });
    }


    @Override
    public void onPsychologyChart(int index, int count, int status) {
    }


    @Override
    public void onHRVValidation(int type, int value, int status) {
    }

    @Override
    public void onBattery(int percent) {
    }


    @Override
    public void onTrainingResult(TrainingResult r) {
        if (r != null) {
            // The result's score is scaled by 100. Its percentage gives a level code, used 1-based
            // to pick the suggestion string.
            UploadTestingDataRequest request = GetTestResultRequestUtils.buildTestingDataRequest(r,
                    getResources().getStringArray(R.array.train_suggest_txt)[Integer.valueOf(GetLevelUtils.getLevelCodeByPercent(r.getScore() / 100)) - 1]);


            String json = new Gson().toJson(GetTestResultRequestUtils.cachedResult);
            Log.d("YogaActivity", " xadax.result:  " + json);
            this.result = r;
//            -----------------保存数据-----------
            TestingResult testingResult = new TestingResult();
            // Saved as not uploaded under type 1 before the request is sent, so the record stays
            // on the device if the upload fails. The start time arrives in seconds.
            testingResult.setIsUpload(false);
            testingResult.setTestingTime(new Date(r.getStartTime() * 1000L));
            testingResult.setData(json);
            testingResult.setTestType(1);
            Log.d("YogaActivity", "xadax.onTrainingResult:   ---> " + testingResult);
            DatabaseManager.getInstance(this).insertTestingResult(testingResult);
            request.request();
            showLoadingDialog(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restores the full background volume that onError lowered to 0.6 while the one-shot sound
        // played.
        bgPlayer.setVolume(1, 1);

    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        dismissLoadingDialog();
        // Success needs both a SUCCESS result and error code 200. Then the first type-1 record the
        // database returns is marked uploaded. Either way, the report screen opens with values
        // divided by 100 and this activity finishes.
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            TestingResult t =
                    DatabaseManager.getInstance(this).getTestingResultsByType(1).get(0);
            t.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(t);
        } else {
            ToastUtils.showShortToast(this, response.errorMessage);
        }
        Intent intent = new Intent(this, TrainReportActivity.class);
        intent.putExtra("score", this.result.getScore() / 100);
        intent.putExtra("stress_index", this.result.getStress() / 100);
        intent.putExtra("heart_rate", this.result.getHeartRate() / 100);
        intent.putExtra("show_stress", true);
        intent.putExtra("from",  1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgPlayer != null) {
            bgPlayer.release();
        }
        if (incPlayer != null) {
            incPlayer.release();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("linkUrl", "file:///android_asset/help/fastdestress.html");
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the countdown stops while the activity is hidden and continues
        // from where it was.
        if (timer.isPaused()) {
            timer.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(timer.isRunning()) {
            timer.pause();
        }
    }

    /**
     * Counts down durationSeconds. onTick shows minutes and seconds, so 125000 ms appears as
     * 02:05.
     */
    CountDownTimerWithPause timer = new CountDownTimerWithPause(durationSeconds * 1000) {
        @Override
        public final void onTick(long millisUntilFinished) {
            int seconds = (int) (millisUntilFinished % 60000 / 1000);
            int minutes = (int) (millisUntilFinished / 60000);
            timeText.setText(String.format(
                    "%02d:%02d",
                    minutes, seconds));
        }

        @Override
        public final void onFinish() {
            // Reaching the full length scores with time = durationSeconds, so the speed part of
            // calculateScore is 0.
            finalScore = calculateScore(durationSeconds) * 100;
            Engine.getInstance().setTrainingScore(currentScore, finalScore);
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
        }
    };
    boolean firstLayout = true;
    /**
     * Set on the first recovery; it lets onResume restart the one-shot sound.
     */
    boolean incRequested = false;
    /**
     * The GIF the exception dialog shows: 0 no sensor found (-19), 1 disconnected (-1001),
     * 2 initialising (-1002).
     */
    int exceptionType;
}
