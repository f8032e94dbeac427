/*
 * Robolectric tests that run the bee game's activity as the app opens it. setUp gives each test a
 * fresh user id, calls Host's start and bluetooth, and writes the game's .obb into the OBB
 * directory. openBee opens feature 2 from a bare activity and builds AppActivity from the intent
 * Host reports. play advances the main looper, and the tests then check Host's next started
 * intent, the database and the latest toast. release runs after each test and takes the activity
 * down before Host's bluetooth and the database are released.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.talvizo.psychology.Host;
import cn.talvizo.psychology.R;
import cn.talvizo.psychology.RunModule;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.TestGameActivity;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.utils.FileUtils;
import cn.talvizo.stubs.server.DownloadApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The nanoTime suffix gives each test a user id of its own.
        TalvizoContext.getInstance().setUserId("player-" + System.nanoTime());
        Host.bluetooth();
        Files.write(new File(FileUtils.getObbDirPath(app), "game_bee.obb").toPath(), DownloadApi.publishedFile("game_bee.obb"));
    }

    @After
    public void release() {
        // game is set in openBee, which every test calls first. The activity goes through pause,
        // stop and destroy before what setUp started is released.
        game.pause().stop().destroy();
        Host.releaseBluetooth();
        DatabaseManager.release();
    }

    /** The bee tile's feature with the game's .obb in place: the game, as the main screen opens it. */
    private void openBee() throws InterruptedException {
        RunModule.openFeature(Robolectric.buildActivity(Activity.class).setup().get(), 2);
        Intent intent = Host.nextStarted();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bee", intent.getStringExtra("game_name"));
        game = Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    @Test
    public void theBeeGameRunsOnTheSensorToTheReportAndTheResultIsKeptAndUploaded() throws Exception {
        openBee();
        // 1400 steps of 50 ms; the test expects the game to have ended and started the report
        // within them.
        play(70000);
        Intent report = Host.nextStarted();
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("from", 0));
        // Type 2 is the same value the report gets as its from extra.
        TestingResult kept = DatabaseManager.getInstance(app).getTestingResultsByType(2).get(0);
        assertTrue(kept.getIsUpload());
        int score = new JSONObject(kept.getData()).getInt("score");
        assertTrue(score > 0);
        // The default of -1 makes a missing score extra fail, since the kept score was already
        // checked to be above 0.
        assertEquals(score, report.getIntExtra("score", -1));
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void twoBackPressesLeaveTheGameForTheGameList() throws Exception {
        openBee();
        play(10000);
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        // The first back press only shows the toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TestGameActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(game.get().isFinishing());
    }

    /** The game runs for that long on the device's clock, its window focused as the window manager gives it. */
    private void play(long millis) throws InterruptedException {
        // Each 50 ms step idles the main looper, sleeps 2 ms of wall time, then refocuses the
        // window. So 70000 ms takes 1400 steps and about 2.8 s of sleep.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
            Host.focus(game);
        }
    }
}
