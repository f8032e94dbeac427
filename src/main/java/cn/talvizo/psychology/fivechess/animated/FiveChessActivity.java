/*
 * Runs a timed five-in-a-row game against the AI singleton, while Engine sensor callbacks feed a
 * psychology score into the board and into how the computer picks its moves. Each move goes
 * through placeChess. It flips the side to move, records the move in lastMove and hands it to the
 * AI. A non-negative AI result ends the round through finishTraining, which blends the averaged
 * score with the Engine index and stops the Engine. A one-minute countdown, frozen by the paused
 * flag, lets aiMove choose a cell when time runs out. Once the Engine reports its TrainingResult,
 * the result is saved locally and uploaded, and the upload response opens the training report.
 */
package cn.talvizo.psychology.fivechess.animated;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.EngineActivity;
import cn.talvizo.psychology.ExceptionDialogFragment;
import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.BinaWave;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.HrvPower;
import cn.talvizo.psychology.mind.engine.HrvValue;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.mind.event.SensorEventListener;
import cn.talvizo.psychology.mind.game.chess.AI;
import cn.talvizo.psychology.mind.game.chess.ChessMapRating;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataResponse;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.ToastUtils;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * Shared mutable state (role, turnCount, remainingSeconds, paused and the score sums) is written
 * both from Engine callbacks and from UI-thread runnables; only the view updates are posted with
 * runOnUiThread.
 */
public class FiveChessActivity extends EngineActivity implements View.OnClickListener, SensorEventListener {
    @InjectView(R.id.fc_canvas)
    ChessGameView chessGameView;
    /**
     * Time of the last back press; a second press within two seconds quits
     */
    private long lastBackPressTime;
    @InjectView(R.id.fc_clock_txt)
    TextView clockTv;
    @InjectView(R.id.fc_heart_tx)
    TextView heartTv;
    @InjectView(R.id.fc_board)
    ImageView boardView;

    /**
     * Set in onTrainingResult and read when the upload response arrives, so a response must not
     * come before a result has been stored.
     */
    TrainingResult trainingResult;

    /**
     * Checked by every countdown tick; pauseGame sets it, and resumeGame, startTimer and stopTimer
     * clear it.
     */
    boolean paused;
    MediaPlayer bgMusicPlayer;
    MediaPlayer startSoundPlayer;
    MediaPlayer incSoundPlayer;
    MediaPlayer clockSoundPlayer;
    @InjectView(R.id.fc_chess_progress)
    ProgressBar progressBar;
    @InjectView(R.id.fc_psy_score)
    TextView psyScoreTv;
    private Timer timer;
    @InjectView(R.id.fc_start_guide)
    TextView startGuideTv;
    /**
     * Holds the last AI placement result; a value of 0 or more ends the round, and aiMove sets 1
     * when no rated cells remain.
     */
    int placeResult;
    @InjectView(R.id.fc_table)
    ImageView tableView;
    /**
     * record last move
     */
    private int[] lastMove = new int[3];

    /**
     * Running sum and count of the clamped psychology scores; finishTraining averages them,
     * dividing by at least 1.
     */
    private int psyScoreSum = 0;
    private int scoreCount = 0;

    AI ai = AI.getInstance();

    /**
     * Seconds left in the current countdown, reset to 60 by startTimer and lowered by one per
     * shown tick.
     */
    int remainingSeconds = 60;
    /**
     * Latest psychology score, clamped to 0..100; it drives the progress bar and the move offset
     * in aiMove.
     */
    int psyScore = 0;

    private final static int PLAYER_BLACK = 0;
    private final static int PLAYER_WHITE = 1;
    /**
     * Side whose move comes next; placeChess flips it on every placement.
     */
    private int role = PLAYER_BLACK;

    /**
     * Counts full rounds: nextTurn raises it only while black is to move.
     */
    private int turnCount = 0;

    ExceptionDialogFragment exceptionDialog = new ExceptionDialogFragment();
    /**
     * onError ignores any call within 100 ms of the last handled one.
     */
    long lastErrorTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("FiveChessActivity", "onCreate");

        setContentView(R.layout.activity_five_chess);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        chessGameView.setVisibility(View.VISIBLE);
        chessGameView.setParentActivity(this);
        chessGameView.setPsyScore(0);
        // Matches the 60 seconds that startTimer counts down from.
        clockTv.setText(String.format("%02d:%02d", 1, 0));
        heartTv.setText("--");

        progressBar.setMax(100);

        bgMusicPlayer = MediaPlayer.create(this, R.raw.chess_bg);
        // Background music starts at 40% volume and is raised to full volume by the completion
        // listener.
        bgMusicPlayer.setVolume(0.4f, 0.4f);
        bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bgMusicPlayer.setVolume(1f, 1f);
            }
        });
        startSoundPlayer = MediaPlayer.create(this, R.raw.start);
        clockSoundPlayer = MediaPlayer.create(this, R.raw.clock);
        incSoundPlayer = MediaPlayer.create(this, R.raw.inc);

        bgMusicPlayer.setLooping(true);
        bgMusicPlayer.start();

        incSoundPlayer.start();

        // -1 in all three slots marks that no move has been made yet.
        lastMove[0] = -1;
        lastMove[1] = -1;
        lastMove[2] = -1;

        // Paired with ai.stop in onDestroy and in the insufficient-time path of onTrainingResult.
        ai.start();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10,000 ms shows the toast; a press at 11,500 ms (1,500 ms
        // later) quits, while a press at 12,500 ms (2,500 ms later) only shows the toast again and
        // restarts the two-second window.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_USER_ABORT);
            // The engine was just stopped with the user-abort flag, so the stop flag inherited
            // from EngineActivity is cleared before leaving.
            shouldStopEngine = false;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Cancelling any earlier Timer keeps a single countdown running. Ticks fire at once and then
     * every 1000 ms on the Timer thread, and each tick's work is posted to the UI thread.
     */
    public final void startTimer() {
        Log.v("FiveChessActivity", "startTimer()");
        remainingSeconds = 60;
        paused = false;
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A paused tick returns before the decrement, so the clock stays frozen
                        // rather than skipping seconds.
                        if (paused) {
                            return;
                        }

                        // Example: 60 shows 01:00 and 9 shows 00:09. Values 60 down to 0 are
                        // shown, so time runs out on the 61st tick.
                        int min = remainingSeconds / 60;
                        int second = remainingSeconds % 60;
                        clockTv.setText(String.format("%02d:%02d", min, second));
                        // At zero the countdown stops, the board view is reset, and aiMove places
                        // a stone for the side that ran out of time.
                        if (remainingSeconds <= 0) {
                            stopTimer();
                            chessGameView.reset();
                            aiMove();
                        }
                        // The clock sound plays on each of the last ticks, from 15 down to 0.
                        if (remainingSeconds < 16) {
                            clockSoundPlayer.start();
                        }
                        remainingSeconds--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Freezes the countdown through the flag and suspends the board view; the Timer itself keeps
     * running.
     */
    public final void pauseGame() {
        paused = true;
        chessGameView.suspend();
    }

    public final void resumeGame() {
        paused = false;
        chessGameView.resume();
    }

    /**
     * Nulling the timer lets startTimer and onDestroy call this again without effect.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        paused = false;
    }

    /**
     * Example: with turnCount 0 and black to move, this returns 1; called again while white is to
     * move, it still returns 1.
     */
    public final int nextTurn() {
        if (role == PLAYER_BLACK) {
            ++turnCount;
        }
        return turnCount;
    }

    /**
     * Stops the countdown, flips the side, records the move and passes it to the AI. A
     * non-negative result ends the training; otherwise the view's startTurn receives the side that
     * just moved, not the updated field.
     */
    public final void placeChess(int x, int y) {
        // This local copy keeps the mover's side, because the field is flipped just below.
        int role = this.role;
        Log.v("FiveChessActivity", "placeChess() role: " + role);
        stopTimer();
        if (role == PLAYER_WHITE)
            this.role = PLAYER_BLACK;
        else {
            this.role = PLAYER_WHITE;
        }
        lastMove[0] = role;
        lastMove[1] = x;
        lastMove[2] = y;

        placeResult = ai.placeChess(role, x, y);
        startSoundPlayer.start();
        if (placeResult >= 0) {
            finishTraining();
        } else
            chessGameView.startTurn(role);
    }

    public final int getRole() {
        return role;
    }

    /**
     * Returns the live array, so callers see later moves written into it.
     */
    public final int[] getLastMove() {
        return lastMove;
    }

    final void finishTraining() {
        chessGameView.stop();
        int totalAvailableChess = 0;
        // Counts the cells of the 11 by 11 map that hold ROLE_PLAYER. This count is the divisor in
        // the score formula below.
        for (int i = 0; i < AI.CHESS_COLUMNS; i++) {
            for (int j = 0; j < AI.CHESS_COLUMNS; j++) {
                if (ai.getChessMap()[i][j] == ChessMapRating.ROLE_PLAYER) {
                    ++totalAvailableChess;
                }
            }
        }

        // the first term is computed in integer arithmetic before being weighted (0 while no score
        // has come)
        double psyScore = psyScoreSum / Math.max(scoreCount, 1) * turnCount / totalAvailableChess * 0.7 + Engine.getInstance().getIndex(1) * 0.3 / 100.0;
        // Example: a sum of 300 over 5 scores gives 60; 60 × 10 turns = 600, divided by 20 player
        // cells = 30, times 0.7 = 21.0. An index of 50 adds 50 × 0.3 / 100 = 0.15, and 21.15 × 1.2
        // = 25.38.
        psyScore *= 1.2;
        // Truncated and clamped to 0..100, then scaled by 100 into the 0..10000 range; in the
        // example, 25.38 becomes 2500.
        int trainingScore = Math.max(0, Math.min((int) psyScore, 100)) * 100;

        //设置成绩  课程训练
        Engine.getInstance().setTrainingScore(trainingScore, trainingScore);
        // Stopping with the OVER flag is what later brings onTrainingResult.
        Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ai.stop();
        // The countdown ends with the screen (a tick already posted finds the game paused), and
        // the sounds are released.
        stopTimer();
        pauseGame();
        // After release these players must not be touched again, which is why stopTimer runs
        // first.
        bgMusicPlayer.release();
        startSoundPlayer.release();
        clockSoundPlayer.release();
        incSoundPlayer.release();
    }

    @Override
    public void onError(final int errorCode) {
        Log.e("error", "error:" + errorCode + "_" + System.nanoTime());
        if (System.currentTimeMillis() - lastErrorTime < 100) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode != -1000) {
                    heartTv.setText("---");
                    pauseGame();
                    if (errorCode == -19) {
                        state = 0;
                    } else if (errorCode == -1001) {
                        state = 1;
                    } else if (errorCode == -1002) {
                        state = 2;
                    }
                    // The first error shows the dialog; later errors just switch the movie of the
                    // dialog already on screen.
                    if (!exceptionDialog.isAdded()) {
                        exceptionDialog.show(getSupportFragmentManager(), "exception");
                    } else {
                        exceptionDialog.showMovie(state);
                    }
                } else {
                    resumeGame();
                    if (exceptionDialog.isAdded()) {
                        exceptionDialog.dismiss();
                    }
                }
            }
        });
        lastErrorTime = System.currentTimeMillis();
    }

    @Override
    public void onHeartRateData(int time, final int heartRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rate arrives scaled by 100; for example, 7250 shows as "72" through integer
                // division.
                heartTv.setText(Integer.toString(heartRate / 100));
            }
        });
    }

    @Override
    public void onPsychologyState(int data1, int data2, int data3) {
        Log.d("FiveChessActivity", "onPsychologyState() data1:" + data1 + " data2:" + data2);

        // Example: 120 + 80 = 200 gives 200 × 100 / 250 = 80; a sum of 400 gives 160, which is
        // capped to 100; any negative sum gives 0.
        psyScore = Math.max(0, (data1 + data2) * 100 / 250);
        psyScore = Math.min(psyScore, 100);
        Log.d("FiveChessActivity", "onPsychologyState() score:" + psyScore);

        ++scoreCount;
        psyScoreSum += psyScore;
        chessGameView.setPsyScore(psyScore);

        // Passes -1 as the second score, while finishTraining passes the final score in both
        // places.
        Engine.getInstance().setTrainingScore(psyScore, -1);
        updatePsyScore();
    }

    @Override
    public void onTrainingResult(TrainingResult result) {
        // A null result means too little time was recorded. The AI and countdown stop before the
        // dialog; "继续" (continue) only closes it, and "退出" (quit) finishes the activity.
        if (result == null) {
            String strTitle = getResources().getString(R.string.insufficent_time);
            final AlertDialog.Builder customizeDialog =
                    new AlertDialog.Builder(this);
            customizeDialog.setCancelable(false);
            customizeDialog.setMessage(strTitle);
            ai.stop();
            stopTimer();
            customizeDialog.setPositiveButton("继续",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            customizeDialog.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            FiveChessActivity.this.finish();
                        }
                    });
            customizeDialog.show();
            return;
        }

        // The level code is used 1-based to index the suggestion array, so it must be at least 1
        // and no larger than the array length.
        int levelCode = Integer.valueOf(GetLevelUtils.getLevelCodeByPercent(result.getScore() / 100));
        final UploadTestingDataRequest request = GetTestResultRequestUtils.buildTestingDataRequest(result, getResources().getStringArray(R.array.train_suggest_txt)[levelCode - 1]);
        // Serializes the static cachedResult from GetTestResultRequestUtils, read right after the
        // request is built.
        String resultString = new Gson().toJson(GetTestResultRequestUtils.cachedResult);
        Log.d("TAG", "result:" + resultString);

        trainingResult = result;
        // The start time is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic. For example, 1,500,000,000 × 1000 would overflow an int.
        Log.v("FiveChessActivity", "start_time:" + new Date(result.getStartTime() * 1000L) + " in 1970 seconds: " + result.getStartTime());
        TestingResult r = new TestingResult();
        r.setIsUpload(false);
        r.setTestingTime(new Date(result.getStartTime() * 1000L));
        r.setData(resultString);
        // The result is stored as not uploaded before the network request, so a local record
        // remains even if the upload fails.
        DatabaseManager.getInstance(this).insertTestingResult(r);

        request.request();
        // The loading dialog stays up until handleUploadTestingDataResponse dismisses it.
        showLoadingDialog(true);
    }

    /**
     * Posts to the UI thread; the bar's maximum of 100 matches the clamped score range.
     */
    public final void updatePsyScore() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (psyScore <= 100) {
                    if (psyScore <= 80) {
                        if (psyScore <= 60) {
                            if (psyScore <= 40) {

                            } else {

                            }
                        } else {

                        }
                    } else {

                    }
                } else {

                }
                progressBar.setProgress(psyScore);
                psyScoreTv.setText(Integer.toString(psyScore));
            }
        });
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        dismissLoadingDialog();
        if (response.result != BaseResponse.Result.SUCCESS || response.errorCode != 200) {
            ToastUtils.showShortToast(this, response.errorMessage);
        }
        Intent intent = new Intent(this, TrainReportActivity.class);
        intent.putExtra("score", trainingResult.getScore() / 100);
        intent.putExtra("stress_index", trainingResult.getStress() / 100);
        intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
        intent.putExtra("show_stress", false);
        intent.putExtra("from", 7);
        startActivity(intent);
        finish();
    }

    /**
     * These listener callbacks carry data this screen does not use.
     */
    @Override
    public void onBattery(int battery) {

    }

    @Override
    public void onHrvData(int time, HrvValue hrvValue, HrvPower hrvPower) {

    }

    @Override
    public void onHRVValidation(int step, int price, int index) {

    }

    @Override
    public void onLightData(int light) {

    }

    @Override
    public void onMusicSwitched(int id, int trackIndex, String path) {

    }

    @Override
    public void onPressureData(int time, int pressure) {

    }

    @Override
    public void onRelaxData(int time, int relax) {

    }

    @Override
    public void onBinaWave(int channel, BinaWave binaWave) {

    }

    @Override
    public void onPsychologyChart(int flag, int pressure, int index) {

    }

    @Override
    public void onEngineState(int state, int step, int error) {

    }

    @Override
    protected final void setupEngine() {
        Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 0);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
        Engine.getInstance().setMindProgram("五子棋");
        Engine.getInstance().loadSensorFile("5chess/sensor_file.txt");
    }

    @Override
    protected final void toggleTimer() {
        resumeGame();
    }

    @Override
    protected final void resetEngineState() {
        state = 0;
        if (!exceptionDialog.isAdded()) {
            exceptionDialog.show(getSupportFragmentManager(), "exception");
        } else {
            exceptionDialog.showMovie(state);
        }
        pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.start();
        }
        // While an exception dialog is showing, the game stays paused until onError receives
        // -1000.
        if (!exceptionDialog.isAdded()) {
            resumeGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.pause();
        }
        if (incSoundPlayer.isPlaying()) {
            incSoundPlayer.pause();
        }
        pauseGame();
    }

    /**
     * Sorts the rated cells from best to worst and moves from the view's target cell by offset = 5
     * - psyScore / 20. Example: a score of 70 gives offset 2, so a target at index 4 of 10 picks
     * index 6. A score of 100 gives offset 0, which picks the target itself.
     */
    private void aiMove() {
        ChessMapRating[] chessMapRatings = ai.getChessMapScores();
        // With no rated cells left, the round ends at once instead of placing a stone.
        if (chessMapRatings.length == 0) {
            placeResult = 1;
            finishTraining();
            return;
        }

        // Arrays.sort on objects is stable, so cells with equal scores keep the AI's order.
        Arrays.sort(chessMapRatings, new Comparator<ChessMapRating>() {
            @Override
            public int compare(ChessMapRating c0, ChessMapRating c1) {
                if (c0.score < c1.score) {
                    return 1;
                } else if (c0.score == c1.score) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        int offset = 5;
        offset -= psyScore / 20;
        // Index 0 holds the target x and index 1 the target y.
        int[] last = chessGameView.getTargetChess();
        int index = 0;
        boolean isFound = false;
        while (index < chessMapRatings.length) {
            if (chessMapRatings[index].x != last[0] || chessMapRatings[index].y != last[1]) {
                ++index;
                continue;
            }
            // If the shifted index would pass the end, isFound stays false and the fallbacks below
            // choose.
            if (index + offset < chessMapRatings.length) {
                index += offset;
                isFound = true;
            }
            break;
        }

        int x = 0;
        int y = 0;
        if (isFound) {
            x = chessMapRatings[index].x;
            y = chessMapRatings[index].y;
        }

        if (!isFound) {
            // offset < 5 holds exactly when psyScore is at least 20; then the offset-th best cell
            // is used directly.
            if (offset < 5 && offset < chessMapRatings.length) {
                x = chessMapRatings[offset].x;
                y = chessMapRatings[offset].y;
            } else {
                int[][] originalMap = ai.getChessMap();
                int tryCount = 0;
                ChessMapRating rate = new ChessMapRating();
                // pick a random empty cell that is not among the rated cells
                while (tryCount < 100) {
                    Random rnd = new Random();
                    int x0 = rnd.nextInt(AI.CHESS_COLUMNS);
                    int y0 = rnd.nextInt(AI.CHESS_COLUMNS);
                    if (originalMap[x0][y0] == ChessMapRating.ROLE_FREE) {
                        rate.x = x0;
                        rate.y = y0;
                        int i = 0;
                        while (i < chessMapRatings.length) {
                            if (chessMapRatings[i].x != x0 || chessMapRatings[i].y != y0) {
                                ++i;
                                continue;
                            }

                            break;
                        }
                        // Reaching the end means the free cell is not among the rated cells, so it
                        // is accepted.
                        if (i >= chessMapRatings.length)
                            break;
                    }
                    ++tryCount;
                }

                // When the random search runs out, the first cell holding ROLE_FREE in row-major
                // order is used.
                if (tryCount + 1 >= 100) {
                    isFound = false;
                    for (int i = 0; i < AI.CHESS_COLUMNS; i++) {
                        for (int j = 0; j < AI.CHESS_COLUMNS; j++) {
                            if (originalMap[i][j] == ChessMapRating.ROLE_FREE) {
                                rate.x = i;
                                rate.y = j;
                                isFound = true;
                                break;
                            }

                        }
                        if (isFound) {
                            break;
                        }
                    }
                }
                x = rate.x;
                y = rate.y;
            }
        }

        // The chosen cell is placed for the side currently to move, through the same path as any
        // other move.
        placeChess(x, y);
    }
}
