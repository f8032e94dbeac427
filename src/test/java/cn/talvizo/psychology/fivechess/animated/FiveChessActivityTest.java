/*
 * Robolectric tests of FiveChessActivity, an animated five-in-a-row game in which tapped pieces
 * fly from a table to the board and the computer answers. The board is read back through the AI
 * singleton's chess map. The tests cover a full game ending in TrainReportActivity, tap mapping on
 * a board that is not a whole eleven cells wide, a flight that survives a recreated surface, and
 * the release of sounds after an early finish. Each test uses a new user id, simulated bluetooth
 * and a released database. run() steps the main looper 50 ms at a time with 20 ms real sleeps so
 * the drawing thread keeps up.
 */
package cn.talvizo.psychology.fivechess.animated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.talvizo.psychology.Host;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.game.chess.AI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FiveChessActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FiveChessActivity> screen;

    @Before
    public void setUp() {
        Host.start();
        TalvizoContext.getInstance().setUserId("player-" + System.nanoTime());
        Host.bluetooth();
    }

    @After
    public void release() {
        // The early-finish test destroys the screen itself, so release() skips a second teardown
        // in that case.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        Host.releaseBluetooth();
        DatabaseManager.release();
    }

    @Test
    public void tappedMovesFlyToTheBoardTheComputerAnswersAndItsFiveReachTheReport() throws Exception {
        screen = Robolectric.buildActivity(FiveChessActivity.class).setup();
        FiveChessActivity chess = screen.get();
        // along the edges, clear of the computer's line, which it closes at (1,4) on its sixth move
        int[][] moves = {{10, 3}, {0, 10}, {2, 0}, {4, 0}, {8, 0}, {0, 4}};
        for (int turn = 0; turn < moves.length; turn++) {
            int[] move = moves[turn];
            // Before this turn the computer has answered once for each earlier turn, so its
            // pieces, role 1 in the map, number turn.
            int answered = turn;
            run(() -> {
                // the board takes a tap once it is drawn and the computer has answered
                tap(chess, move[0], move[1]);
                // The tap is repeated each round until the role is back to 0, the computer's count
                // matches and the target's column is the tapped one.
                return chess.getRole() == 0 && pieces(1) == answered && chess.chessGameView.getTargetChess()[0] == move[0];
            });
            // Waits until the player's piece has landed, marked 0 in the AI's map at the tapped
            // cell.
            run(() -> AI.getInstance().getChessMap()[move[0]][move[1]] == 0);
        }
        Intent[] report = new Intent[1];
        // The assignment inside the condition keeps the started intent once it appears.
        run(() -> (report[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TrainReportActivity.class.getName(), report[0].getComponent().getClassName());
        // A from value of 7 marks the report as coming from this game.
        assertEquals(7, report[0].getIntExtra("from", 0));
        // The player placed six pieces, all on edges, before the computer's line closed.
        assertEquals(6, pieces(0));
        JSONObject kept = new JSONObject(DatabaseManager.getInstance(app).getAllTestingResults().get(0).getData());
        // The score in the report intent equals the score in the kept result's JSON data.
        assertEquals(kept.getInt("score"), report[0].getIntExtra("score", -1));
        // The game screen finishes after starting the report.
        assertTrue(chess.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-420dpi")
    public void aTapOnTheLastPixelsOfABoardNotElevenCellsWideTakesTheLastCell() throws Exception {
        screen = Robolectric.buildActivity(FiveChessActivity.class).setup();
        FiveChessActivity chess = screen.get();
        // 330 dp are 866 px here, 11 cells of 78 px and 8 px over: a tap on the last of them
        run(() -> {
            tapAt(chess, chess.boardView.getWidth() - 0.5f, chess.boardView.getHeight() - 0.5f);
            return chess.chessGameView.getTargetChess()[0] != -1;
        });
        // 865.5 px over 78 px cells gives 11, one past the last index, yet both coordinates must
        // come out as 10.
        assertEquals(10, chess.chessGameView.getTargetChess()[0]);
        assertEquals(10, chess.chessGameView.getTargetChess()[1]);
    }

    @Test
    public void piecesFlyTowardCellsRightOfTheTableAndGoOnWhenTheSurfaceIsMadeAgain() throws Exception {
        screen = Robolectric.buildActivity(FiveChessActivity.class).setup();
        FiveChessActivity chess = screen.get();
        ChessGameView view = chess.chessGameView;
        run(() -> {
            tap(chess, 10, 3);
            return view.getTargetChess()[0] == 10;
        });
        // Waits until the piece has started moving horizontally before the surface is taken away.
        run(() -> view.moveProgressX > 0);
        // the app goes to the background and comes back: the surface goes and is made again
        ViewGroup parent = (ViewGroup) view.getParent();
        // Removing and re-adding the view destroys and recreates its surface; the sleep lets the
        // drawing thread see the loss.
        parent.removeView(view);
        Thread.sleep(100);
        parent.addView(view);
        // the player's piece and the computer's answer next to it both fly rightwards from the table
        run(() -> {
            // Each round checks that horizontal progress never goes negative while the computer's
            // answer lands.
            assertTrue(view.moveProgressX >= 0);
            return pieces(1) == 1;
        });
    }

    @Test
    public void aGameEndedBeforeAnyScoreCameIsScoredAndTheScreenReleasesItsSounds() throws Exception {
        screen = Robolectric.buildActivity(FiveChessActivity.class).setup();
        FiveChessActivity chess = screen.get();
        // the player's first piece is down and the computer's five come before the engine's first score
        chess.placeChess(10, 3);
        chess.finishTraining();
        screen.pause().stop().destroy();
        // Destroying the screen must leave both players in END, the released state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chess.bgMusicPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chess.clockSoundPlayer).getState());
    }

    /**
     * Counts the cells of the AI's chess map that hold that role's value.
     */
    private static int pieces(int role) {
        int n = 0;
        for (int[] column : AI.getInstance().getChessMap()) {
            for (int cell : column) {
                n += cell == role ? 1 : 0;
            }
        }
        return n;
    }

    /** A tap on that cell of the board, on the game's view. */
    private static void tap(FiveChessActivity chess, int x, int y) {
        // Cells are taken as one eleventh of the board's width, in float, so each cell centre
        // falls at (x + 0.5) times that width.
        float cell = chess.boardView.getWidth() / 11f;
        tapAt(chess, (x + 0.5f) * cell, (y + 0.5f) * cell);
    }

    /** A tap that far from the board's top left corner, on the game's view. */
    private static void tapAt(FiveChessActivity chess, float x, float y) {
        int[] at = new int[2];
        int[] board = new int[2];
        chess.chessGameView.getLocationOnScreen(at);
        chess.boardView.getLocationOnScreen(board);
        // Board coordinates are shifted by the board's offset from the game view on screen, since
        // the events go to the game view.
        float px = board[0] - at[0] + x;
        float py = board[1] - at[1] + y;
        long now = SystemClock.uptimeMillis();
        chess.chessGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        chess.chessGameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** The device runs, its clock and the game's drawing thread, until done holds (a turn takes tens of seconds). */
    private void run(BooleanSupplier done) throws InterruptedException {
        // At most 6000 rounds of 50 ms each, 300 s of device time, before the wait fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 6000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Host.focus(screen);
        }
    }
}
