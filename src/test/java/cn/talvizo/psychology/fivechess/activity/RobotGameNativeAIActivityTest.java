/*
 * Robolectric tests of RobotGameNativeAIActivity, a five-in-a-row game against the computer. They
 * cover board taps, the computer's answers, a win, the change in flight speed that follows a
 * psychology score, and how a finished training result is kept. Each test starts Host and its
 * simulated bluetooth before building the activity and tears both down afterwards. run() advances
 * the main looper in 200 ms steps with short real sleeps so the computer's thread gets time, and
 * it re-focuses the screen each round.
 */
package cn.talvizo.psychology.fivechess.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.talvizo.psychology.Host;
import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.fivechess.game.Coordinate;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.request.PlatformHistoryDataRequest;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RobotGameNativeAIActivityTest {

    /**
     * Assigned in each test; release() needs it set, so every test must build the activity.
     */
    private ActivityController<RobotGameNativeAIActivity> screen;

    @Before
    public void setUp() {
        Host.start();
        Host.bluetooth();
    }

    @After
    public void release() {
        screen.pause().stop().destroy();
        Host.releaseBluetooth();
    }

    @Test
    public void theComputerAnswersEachMoveOnTheBoardAndFiveInARowWins() throws Exception {
        screen = Robolectric.buildActivity(RobotGameNativeAIActivity.class).setup();
        RobotGameNativeAIActivity chess = screen.get();
        // The player's last five moves (2,5), (3,6), (4,7), (5,8) and (6,9) form a diagonal, so
        // the eighth move wins and gets no answer, which is why answers has one entry fewer.
        int[][] moves = {{5, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 8}, {3, 6}, {2, 5}, {6, 9}};
        int[][] answers = {{4, 4}, {3, 7}, {4, 8}, {3, 8}, {5, 7}, {2, 6}, {1, 4}};
        for (int turn = 0; turn < moves.length; turn++) {
            int[] move = moves[turn];
            // Before turn n both sides have placed n pieces each, so the board holds 2n moves when
            // the player may tap.
            int made = 2 * turn;
            // The tap is made only once movingChess is set, the move count matches and the active
            // id is 1, the player's turn.
            run(() -> chess.movingChess != null && chess.game.getMoves().size() == made && chess.game.getActiveId() == 1);
            tap(chess, move[0], move[1]);
            if (turn < answers.length) {
                run(() -> chess.game.getMoves().size() == made + 2);
                // The computer's answer is the last move and is stored on the board as piece 2.
                Coordinate answer = chess.game.getMoves().getLast();
                assertEquals(answers[turn][0] + "," + answers[turn][1], answer.x + "," + answer.y);
                assertEquals(2, chess.game.getPiece(answer.x, answer.y));
            }
        }
        TextView blackWins = chess.findViewById(R.id.black_win);
        // The player's win is counted in the black_win label; the test waits for it, then expects
        // a showing AlertDialog and white still at zero.
        run(() -> blackWins.getText().toString().equals("1"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", ((TextView) chess.findViewById(R.id.white_win)).getText().toString());
    }

    @Test
    public void aScoreAboveFortySpeedsTheFlyingPieceUpInASetOfItsOwn() throws Exception {
        // Frames advance with the clock here, so the flying piece's animation actually runs.
        Host.framesAsTheClockRuns();
        screen = Robolectric.buildActivity(RobotGameNativeAIActivity.class).setup();
        RobotGameNativeAIActivity chess = screen.get();
        run(() -> chess.movingChess != null);
        tap(chess, 5, 5);
        // The state report arrives 100 ms into the flight, so the speed-up applies to a piece that
        // is already moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // stress 90 and score 60 make 60: the rest of the flight takes two thirds of its time
        chess.onPsychologyState(90, 60, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The real sleep gives the background thread time before the looper advances again.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // still in flight, so the computer has not been asked to answer yet
        assertEquals(1, chess.game.getMoves().size());
        // The speed-up builds its own set of two animations rather than changing the running one.
        assertEquals(2, chess.animatorSet.getChildAnimations().size());
        run(() -> chess.game.getMoves().size() == 2);
    }

    @Test
    public void aFinishedGameIsKeptInMillisecondsAsTheUploadOfKeptResultsReadsIt() throws Exception {
        screen = Robolectric.buildActivity(RobotGameNativeAIActivity.class).setup();
        TrainingResult result = new TrainingResult();
        // The start time is given in seconds; the kept row's time is the same value times 1000,
        // that is 1_700_000_000_000 ms.
        result.setStartTime(1_700_000_000L);
        result.setScore(6000);
        result.setSensorData(new String[9]);
        screen.get().onTrainingResult(result);
        for (TestingResult kept : DatabaseManager.getInstance(screen.get()).queryTestingResults()) {
            if (kept.getTestingTime().getTime() == 1_700_000_000_000L) {
                // Parsing the kept JSON with parseTrainingResult and false must give back the
                // millisecond start time, so keeping and uploading agree on units.
                assertEquals(1_700_000_000_000L, PlatformHistoryDataRequest.parseTrainingResult(new JSONObject(kept.getData()), false).getStartTime());
                return;
            }
        }
        // Reached only when no kept row has that millisecond time.
        fail("not kept");
    }

    /** A tap on that cell of the board. */
    private static void tap(RobotGameNativeAIActivity chess, int x, int y) {
        // Taps the centre of cell (x, y): with a cell size of 80, cell (5,5) is hit at 440,440;
        // the up event follows 50 ms later at the same point.
        float size = chess.gameView.getChessSize();
        long now = SystemClock.uptimeMillis();
        chess.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (x + 0.5f) * size, (y + 0.5f) * size, 0));
        chess.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (x + 0.5f) * size, (y + 0.5f) * size, 0));
    }

    /** The device runs, its clock and the computer's thread, until done holds. */
    private void run(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 200 ms, 600 s of device time, before the wait fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 3000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
            Host.focus(screen);
        }
    }
}
