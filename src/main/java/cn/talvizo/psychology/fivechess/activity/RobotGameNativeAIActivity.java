/*
 * Runs a five-in-a-row game in which a human plays black (id 1) and moves first, against an
 * on-device AI playing white (id 2). A biosensor engine scores the player's state while they play,
 * and that score paces the game. Game reports moves, turn changes and wins to gameHandler on the
 * UI thread. Each new move sends a piece image flying across a window overlay to its cell, and
 * only when it lands is ComputerHandler, on its own looper thread, asked for the AI's reply.
 * Psychology scores rescale the remaining flight time. The engine's training result is saved,
 * uploaded, and the upload response opens the report screen.
 */
package cn.talvizo.psychology.fivechess.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.psychology.ExceptionDialogFragment;
import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.fivechess.game.Coordinate;
import cn.talvizo.psychology.fivechess.game.Game;
import cn.talvizo.psychology.fivechess.game.GameView;
import cn.talvizo.psychology.fivechess.game.Player;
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
import cn.talvizo.psychology.utils.CountDownTimerWithPause;
import cn.talvizo.psychology.utils.DownloadTestingDataUtils;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.GetTestResultRequestUtils;
import cn.talvizo.psychology.utils.ToastUtils;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class RobotGameNativeAIActivity extends RobotBaseActivity implements View.OnClickListener, SensorEventListener {

    @InjectView(R.id.black_chess)
    ImageView blackChess;
    @InjectView(R.id.chess_board)
    ImageView chessBoard;

    /**
     * Screen position of the game view, read once on the first move and reused for every later
     * flight target.
     */
    int[] boardLocation;
    /**
     * Target of the current flight, kept in fields so that a speed change in onPsychologyState can
     * aim new animators at the same cell.
     */
    float targetX;
    float targetY;
    @InjectView(R.id.yoga_heart_text)
    TextView heartText;

    private TextView blackNameText;
    private TextView blackWinText;
    private ImageView blackActiveIcon;

    private TextView whiteNameText;
    private TextView whiteWinText;
    private ImageView whiteActiveIcon;

    GameView gameView;
    Game game;

    Player humanPlayer;
    Player computerPlayer;
    Handler computerHandler;
    AI ai;

    /**
     * The piece image that flies over the board; it is created in onWindowFocusChanged, so it
     * exists only after the window first gains focus.
     */
    ImageView movingChess;
    MediaPlayer bgMusic;
    MediaPlayer startSound;
    MediaPlayer incSound;

    private ViewGroup overlayLayout;
    /**
     * Time of the last error callback handled, used to drop callbacks that arrive less than 200 ms
     * apart.
     */
    long lastErrorTime;
    /**
     * One dialog instance is reused for all sensor errors: it is shown once, then only told which
     * movie to play while it stays added.
     */
    ExceptionDialogFragment exceptionDialog = new ExceptionDialogFragment();

    @Override
    protected final void initGame() {
        gameView = (GameView) findViewById(R.id.game_view);

        blackNameText = (TextView) findViewById(R.id.black_name);
        blackWinText = (TextView) findViewById(R.id.black_win);
        blackActiveIcon = (ImageView) findViewById(R.id.black_active);

        whiteNameText = (TextView) findViewById(R.id.white_name);
        whiteWinText = (TextView) findViewById(R.id.white_win);
        whiteActiveIcon = (ImageView) findViewById(R.id.white_active);

        /**
         * Start game
         */
        humanPlayer = new Player(getString(R.string.me), 1);
        // The ids 1 and 2 are what Game.getActiveId, updateTurnIndicator and the win message's
        // arg1 are compared against, and setBlackToMove makes id 1, the human, move first.
        computerPlayer = new Player(getString(R.string.computer), 2);

        // game is given gameHandler, whose message codes 1, 2 and 0 drive the rest of the
        // activity.
        game = new Game(gameHandler, humanPlayer, computerPlayer);
        game.clear();
        game.setBlackToMove();

        gameView.setGame(game);
        updateTurnIndicator(game);
        updateWinTexts(humanPlayer, computerPlayer);

        // AI replies are computed on this thread's looper, not on the UI thread; onDestroy quits
        // the looper.
        HandlerThread handlerThread = new HandlerThread("computerAi");
        handlerThread.start();
        this.ai = AI.getInstance();
        this.ai.start();

        computerHandler = new ComputerHandler(handlerThread.getLooper());

        bgMusic = MediaPlayer.create(this, R.raw.chess_bg);
        bgMusic.setVolume(0.4f, 0.4f);
        bgMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                bgMusic.setVolume(1f, 1f);
            }
        });

        startSound = MediaPlayer.create(this, R.raw.start);

        incSound = MediaPlayer.create(this, R.raw.inc);

        // Background music loops for the whole session, while incSound plays once as the game
        // opens.
        bgMusic.setLooping(true);
        bgMusic.start();
        incSound.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!bgMusic.isPlaying()) {
            bgMusic.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bgMusic.isPlaying()) {
            bgMusic.pause();
        }
        if (incSound.isPlaying()) {
            incSound.pause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times, so the overlay and the flying piece are built only the
        // first time.
        if (overlayLayout != null) {
            return;
        }
        // The overlay is added to the decor view, above the whole layout, so the piece can be
        // positioned anywhere over the window.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(params);
        linearLayout.setId(Integer.MAX_VALUE);
        linearLayout.setBackgroundResource(android.R.color.transparent);
        decor.addView(linearLayout);
        overlayLayout = linearLayout;

        ImageView chess = new ImageView(this);
        chess.setImageResource(R.drawable.black_large);
        chess.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
        movingChess = chess;

        int[] location = new int[2];
        chessBoard.getLocationInWindow(location);

        // The margins set after adding to the overlay put the piece's resting spot at the board's
        // top-left corner in window coordinates; each landing later returns it there.
        overlayLayout.addView(movingChess);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = location[0];
        layoutParams.topMargin = location[1];
        movingChess.setLayoutParams(layoutParams);
    }

    private void updateTurnIndicator(Game _game) {
        // Id 1 is black, so the black icon marks the human's turn and the white icon marks every
        // other case.
        if (_game.getActiveId() == 1) {
            blackActiveIcon.setVisibility(ImageView.VISIBLE);
            whiteActiveIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            blackActiveIcon.setVisibility(ImageView.INVISIBLE);
            whiteActiveIcon.setVisibility(ImageView.VISIBLE);
        }
    }

    final void updateWinTexts(Player black, Player white) {
        blackWinText.setText(black.getWinsText());
        whiteWinText.setText(white.getWinsText());
    }

    /**
     * Starts as an empty set, so the first cancel in gameHandler has nothing to stop.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator xAnimator;
    ObjectAnimator yAnimator;
    TrainingResult trainingResult;
    // 倒数计时
    @InjectView(R.id.timer_text)
    TextView timerTxt; // 倒数计时的textview
    /**
     * Counts down one minute; it is started again each time a piece lands and paused by stopTimer
     * or a sensor error.
     */
    CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(60 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds within the current minute, e.g. 45300 ms left gives 45300 %
            // 60000 / 1000 = 45.
            int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
            timerTxt.setText(String.valueOf(seconds));
        }

        @Override
        public void onFinish() {
            if (score.get() >= 80) {
            } else if (score.get() >= 60) {
            } else if (score.get() >= 40) {
            } else {
                score.get();
            }
        }

    };
    /**
     * Latest psychology score, starting at 40, the value at which the speed scaling in
     * onPsychologyState leaves flight time unchanged. It is atomic because it is set in the engine
     * callback and read again in the runnable that callback posts to the UI thread.
     */
    AtomicInteger score = new AtomicInteger(40);

    /**
     * Bound to the thread that creates the activity. Code 1 means a piece was added, 2 a turn
     * change, and 0 a win with the winner's id in arg1.
     */
    private Handler gameHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(logTag, "refresh action=" + msg.what);
            switch (msg.what) {
                case 1:
                    Log.v("ChessGame", "Add Chess " + game.getActiveId());
                    if (game.getActiveId() == computerPlayer.getId()) {
                        // When the turn has just passed to the computer, the last move was the
                        // human's, so it is copied into the AI as ROLE_PLAYER before the computer
                        // is asked to reply.
                        ai.placeChess(ChessMapRating.ROLE_PLAYER, game.getMoves().getLast().x, game.getMoves().getLast().y);
                    }
                    updateTurnIndicator(game);
                    if (boardLocation == null) {
                        boardLocation = new int[2];
                        gameView.getLocationOnScreen(boardLocation);
                    }
                    // The target is the last move's column and row times the cell size plus the
                    // board's screen offset, e.g. column 3 with cell size 40 and the board at x
                    // 100 gives 3 * 40 + 100 = 220.
                    targetX = game.getMoves().getLast().x * gameView.getChessSize() + boardLocation[0];
                    targetY = game.getMoves().getLast().y * gameView.getChessSize() + boardLocation[1];
                    // Final copies let the landing listener compare against this flight's target
                    // even after targetX and targetY are overwritten.
                    final float xTarget = targetX;
                    final float yTarget = targetY;
                    xAnimator = ObjectAnimator.ofFloat(movingChess, "x", xTarget);
                    xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The listener runs on every frame, but only the frame whose x equals
                            // the target counts as a landing.
                            if (((Float) animation.getAnimatedValue()).floatValue() == xTarget) {
                                Log.v("Chess", "Get There");
                                gameView.refresh();
                                // Only after the human's piece lands is the AI asked to move, so
                                // the player sees the flight finish before the reply comes.
                                if (game.getActiveId() == computerPlayer.getId()) {
                                    computerHandler.sendEmptyMessage(0);
                                }

                                // The piece is returned to the board's corner, ready for the next
                                // flight.
                                chessBoard.getLocationInWindow(boardPosition);
                                movingChess.setX(boardPosition[0]);
                                movingChess.setY(boardPosition[1]);
                                startSound.start();
                                countDownTimer.start();
                            }
                        }
                    });

                    yAnimator = ObjectAnimator.ofFloat(movingChess, "y", yTarget);

                    // A new set of this flight's two animators, any earlier flight stopped.
                    animatorSet.cancel();
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(xAnimator, yAnimator);
                    // A full minute per flight at the neutral score; onPsychologyState stretches
                    // or shortens what is left of it.
                    animatorSet.setDuration(60000);
                    animatorSet.start();
                    break;
                case 2:
                    Log.v("ChessGame", "Active Change " + game.getActiveId());
                    updateTurnIndicator(game);
                    break;

                case 0:
                    // arg1 of 1 is the human's win and 2 is the computer's. The win is counted as
                    // soon as the dialog is shown, not when a button is pressed.
                    if (msg.arg1 == 1) {
                        //黑棋胜,重新开始
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                RobotGameNativeAIActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("黑方胜！");
                        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restarting the AI together with the game keeps both boards empty
                                // at the same time.
                                game.restart();
                                ai.start();
                                gameView.refresh();
                            }
                        });
                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                        humanPlayer.addWin();
                    } else if (msg.arg1 == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                RobotGameNativeAIActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("白方胜！");
                        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                game.restart();
                                ai.start();
                                gameView.refresh();
                            }
                        });
                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                        computerPlayer.addWin();
                    }
                    // The win texts are refreshed for both outcomes, and also for an arg1 that
                    // matches neither, in which case no win is added.
                    updateWinTexts(humanPlayer, computerPlayer);
                    break;
            }

        }
    };
    /**
     * Reused buffer for the board position that the landed piece is reset to.
     */
    int[] boardPosition = new int[2];

    @Override
    protected void onDestroy() {
        // Quitting the looper ends the AI thread, which would otherwise keep looping after the
        // activity is gone.
        computerHandler.getLooper().quit();
        super.onDestroy();
    }

    class ComputerHandler extends Handler {

        public ComputerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v("Chess", "Computer message");
            // Ratings of candidate cells from the AI; an empty array is taken to mean no move is
            // left, and it ends the game.
            ChessMapRating[] scores = ai.getChessMapScores();

            if (scores.length == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RobotGameNativeAIActivity.this);
                builder.setCancelable(false);
                builder.setMessage("游戏结束");
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        game.restart();
                        ai.start();
                        gameView.refresh();
                    }
                });
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
                // A game with no move left is counted as a human win.
                humanPlayer.addWin();
            } else {
                // If the first rating has ROLE_PLAYER, the computer makes no move for this request.
                if (scores[0].role == ChessMapRating.ROLE_PLAYER) {
                    return;
                }
                // Picks the highest score, keeping the earliest index on ties, e.g. scores 5, 9, 9
                // give index 1.
                int maxIdx = 0;
                for (int i = 1; i < scores.length; i++) {
                    if (scores[i].score > scores[maxIdx].score) {
                        maxIdx = i;
                    }
                }
                // The AI is told about its own move as ROLE_AI before the game records it, so the
                // AI and the game hold the same board.
                ai.placeChess(ChessMapRating.ROLE_AI, scores[maxIdx].x, scores[maxIdx].y);
                Coordinate newChess = new Coordinate(scores[maxIdx].x, scores[maxIdx].y);
                game.placePiece(newChess, computerPlayer);
                gameView.refresh();
            }
        }

    }

    // DATA COLLECTING =====================================================================

    @Override
    protected final void configureEngine() {
        // Sets the engine mode, makes this activity the receiver of the engine callbacks below,
        // names the program and loads its sensor file.
        Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindProgram("五子棋");
        Engine.getInstance().loadSensorFile("5chess/sensor_file.txt");
    }

    @Override
    protected final void onTrainingStart() {
    }

    @Override
    public void onBattery(int battery) {}

    @Override
    protected final void stopTimer() {
        // Pausing rather than cancelling lets onError's recovery path resume the countdown where
        // it stopped.
        countDownTimer.pause();
    }

    @Override
    public void onError(final int error) {
        Log.e("error", "error:" + error + "_" + System.nanoTime());
        // Throttle: a callback within 200 ms of the previous one is ignored, whatever its code.
        if (System.currentTimeMillis() - lastErrorTime < 200) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // -1000 is the only code treated as recovery: it resumes the timer and closes the
                // dialog, while every other code pauses the timer and shows the dialog.
                if (error != -1000) {
                    heartText.setText("---");
                    countDownTimer.pause();
                    // Codes other than -19, -1001 and -1002 leave errorType at its previous value.
                    if (error == -19) {
                        errorType = 0;
                    }
                    if (error == -1001) {
                        errorType = 1;
                    }
                    if (error == -1002) {
                        errorType = 2;
                    }
                    if (exceptionDialog.isAdded()) {
                        exceptionDialog.showMovie(errorType);
                    } else {
                        exceptionDialog.show(getSupportFragmentManager(), "exception");
                    }
                } else {
                    if (countDownTimer.isPaused()) {
                        countDownTimer.resume();
                    }
                    if (exceptionDialog.isAdded()) {
                        exceptionDialog.dismiss();
                    }
                }
            }
        });
        // This is set once the runnable has been posted, not when the UI thread runs it, so the
        // throttle counts from the call.
        lastErrorTime = System.currentTimeMillis();
    }

    @Override
    public void onBinaWave(int code, BinaWave wave) {

    }

    @Override
    public void onRelaxData(int code, int relax) {

    }

    @Override
    public void onPressureData(int code, int pressure) {

    }

    @Override
    public void onHrvData(int stamp, HrvValue hrv, HrvPower power) {

    }

    @Override
    public void onLightData(int light) {

    }

    @Override
    public void onMusicSwitched(int number, int second, String category) {

    }

    @Override
    public void onEngineState(int state, int args1, int args2) {

    }

    @Override
    public void onPsychologyState(int stress, int score, int comprehensiveValue) {
        // The parameter score shadows the field, so the field is reached through this.
        Log.d(logTag, "score:" + this.score.get() + "x :" + movingChess.getX());
        int currentScore = this.score.get();
        // Sums the two inputs and scales the total by 100/250 with integer division, e.g. score 60
        // and stress 40 give 100 * 100 / 250 = 40.
        int newScore = (score + stress) * 100 / 250;
        if (currentScore != newScore) {
            // The engine is told only when the score changes, with -1 always passed as the second
            // argument.
            Engine.getInstance().setTrainingScore(newScore, -1);
        }
        this.score.set(newScore);
        // A score of zero or below leaves the flight as it is, and so does a callback that arrives
        // before the first flight exists.
        if (this.score.get() > 0 && xAnimator != null) {
            //=========机器人速度变化
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a piece still in flight changes speed; a landed one stays put.
                    if (!animatorSet.isRunning()) {
                        return;
                    }
                    // The remaining play time is scaled by 40 / score, e.g. a score of 20 doubles
                    // it, so the piece takes twice as long to finish, and a score of 80 halves it;
                    // a score of 40 leaves the time unchanged. The score > 0 check above keeps
                    // this from dividing by zero. The times are the set's: an animator in a set
                    // counts its play time from another origin.
                    long duration = (animatorSet.getDuration() - animatorSet.getCurrentPlayTime())
                            * 40 / RobotGameNativeAIActivity.this.score.get();
                    Log.d("usertrack", "duration :" + duration);
                    // The running animators are replaced by new ones aimed at the same target (the
                    // x one a copy that keeps the landing listener), in a set of their own, so the
                    // piece continues from where it is with the new duration.
                    animatorSet.cancel();
                    animatorSet = new AnimatorSet();
                    xAnimator = xAnimator.clone();
                    yAnimator = ObjectAnimator.ofFloat(movingChess, "y", targetY);
                    animatorSet.setDuration(duration);
                    animatorSet.playTogether(xAnimator, yAnimator);
                    animatorSet.start();
                }
            });
        }
    }

    @Override
    public void onHeartRateData(int hrData, final int heartRate) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Posted to the UI thread because the text view may only be changed there; the
                // value is divided by 100 with integer division, e.g. 7250 shows as 72.
                heartText.setText(Integer.toString(heartRate / 100));
            }
        });

    }

    @Override
    public void onPsychologyChart(int stress, int comparedValue, int comprehensiveValue) {

    }

    @Override
    public void onHRVValidation(int status, int hrvData, int validSeconds) {

    }

    @Override
    public void onTrainingResult(TrainingResult result) {
        // The level code from the score divided by 100 is reduced by one to index the advice
        // array, e.g. level 3 picks the third entry.
        String advice = getResources().getStringArray(R.array.train_suggest_txt)[Integer.valueOf(
                GetLevelUtils.getLevelCodeByPercent(result.getScore() / 100)) - 1];
        UploadTestingDataRequest request = GetTestResultRequestUtils.buildTestingDataRequest(result, advice);
        Gson gson = new Gson();
        // The request's cached copy is stored, in milliseconds and scaled as it is sent, as the
        // other screens store theirs.
        String resultJson = gson.toJson(GetTestResultRequestUtils.cachedResult);
        Log.d("TAG", "result:" + resultJson);
        // Kept for the report that is built when the upload response arrives.
        trainingResult = result;
        TestingResult testingResult = new TestingResult();
        // The result is stored, marked as not uploaded, before the upload is sent, so it stays on
        // the device whatever the upload outcome. Start time is in seconds, hence the factor of
        // 1000.
        testingResult.setIsUpload(false);
        testingResult.setTestingTime(new Date(result.getStartTime() * 1000L));
        testingResult.setData(resultJson);
        DatabaseManager.getInstance(this).insertTestingResult(testingResult);

        // The response arrives through the Otto subscriber below, which closes this loading
        // dialog.
        request.request();
        showLoadingDialog(true);
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {

        dismissLoadingDialog();

        // A failed upload only shows a toast; the report still opens.
        if (response.result != BaseResponse.Result.SUCCESS || response.errorCode != 200) {
            ToastUtils.showShortToast(this, response.errorMessage);
        }

        Intent i = new Intent(this, TrainReportActivity.class);
        // Depends on onTrainingResult having stored trainingResult before this response arrives.
        int result = (int) DownloadTestingDataUtils.calcComprehensiveScore(trainingResult.getStress(), trainingResult.getScore());
        i.putExtra("score", result);
        i.putExtra("percent", response.data);
        i.putExtra("from", 7);
        startActivity(i);
        finish();
    }
}
