/*
 * Tests MusicPlayActivity with the engine and MusicPlayer: track controls, pause, play mode,
 * environment choice, the report and stored score at a session's end, focus before binding, and
 * which choices return in a later session. Before each test, Host starts, a unique user and
 * storage path are set, and the music packs are written there. open builds the screen with a
 * sensor streaming the given RR intervals. MoodRegulation.queue feeds events to the engine, and
 * Host.run moves the session's clock. @After shuts down the screen, then Bluetooth and the engine,
 * then the database.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.psychology.bean.EnvironmentData;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.event.SensorEvent;
import cn.talvizo.psychology.mind.music.MusicPlayer;
import cn.talvizo.stubs.engine.MoodRegulation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new user for each test instance, so choices and scores stored by earlier tests stay apart.
     */
    private final String user = "listener-" + System.nanoTime();
    private ActivityController<MusicPlayActivity> music;

    @Before
    public void logIn() throws Exception {
        Host.start();
        TalvizoContext.getInstance().setUserId(user);
        // Set before musicPacks, which writes under this path.
        TalvizoContext.getInstance().setBaseUrl(app.getFilesDir() + "/cioo/psy/ms");
        Host.musicPacks();
    }

    @After
    public void release() {
        if (music != null) {
            // The screen is shut down before Bluetooth and the engine are released.
            music.pause().stop().destroy();
        }
        Host.releaseBluetooth();
        DatabaseManager.release();
    }

    /** The screen of that code opened from the main screen, with the sensor streaming those RR intervals (none: no sensor). */
    private MusicPlayActivity open(int from, int... rr) throws Exception {
        // Opening again first ends the previous screen and its Bluetooth, since bluetooth makes a
        // new service every time.
        if (music != null) {
            music.pause().stop().destroy();
            Host.releaseBluetooth();
        }
        Host.bluetooth(rr.length == 0 ? null : Host.rrFile(rr));
        Intent intent = new Intent(app, MusicPlayActivity.class).putExtra("from", from).putExtra("reload", false);
        music = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
        // 3 s of looper time lets the session start and its first track show.
        Host.run(3000);
        return music.get();
    }

    private static void chooseEnvironment(MusicPlayActivity screen, String name) throws Exception {
        screen.environmentSetting.performClick();
        Host.run(500);
        RecyclerView list = screen.environmentDialog.getDialog().findViewById(R.id.mode);
        // Only laid-out children are searched; if no name matches, nothing is clicked and the
        // selection stays as it was.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.mode_name)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        Host.run(500);
    }

    private static String selectedEnvironment(MusicPlayActivity screen) {
        for (EnvironmentData environment : screen.environmentList) {
            if (environment.isSelected) {
                return environment.name;
            }
        }
        return null;
    }

    @Test
    public void aBrainRelaxSessionPlaysItsTracksUnderTheControlsAndReportsItsSavedUploadedScore() throws Exception {
        MusicPlayActivity screen = open(4, 800, 1000);
        assertEquals("月光", screen.musicName.getText().toString());
        assertTrue(screen.startOrPause.isActivated());
        screen.next.performClick();
        // The wave animates while the next track loads and stops once the name has changed 500 ms
        // later.
        assertTrue(screen.wvNext.isAnimating());
        Host.run(500);
        assertEquals("星空", screen.musicName.getText().toString());
        assertFalse(screen.wvNext.isAnimating());
        screen.back.performClick();
        Host.run(500);
        assertEquals("月光", screen.musicName.getText().toString());
        // the track ends and the engine goes on to the next by itself: back leads to the first again
        MoodRegulation.queue(SensorEvent.MUSICS, 1, 0, 0, "星空");
        Host.run(500);
        screen.back.performClick();
        Host.run(500);
        assertEquals("月光", screen.musicName.getText().toString());

        screen.startOrPause.performClick();
        Host.run(1000);
        String paused = screen.currentTime.getText().toString();
        Host.run(3000);
        // The current time stays the same over 3 s, so pausing stops the playback clock, not just
        // the button.
        assertEquals(paused, screen.currentTime.getText().toString());
        screen.startOrPause.performClick();
        screen.playMode.performClick();
        assertTrue(screen.playMode.isSelected());
        // One click of play mode makes mind value 10 equal 1.
        assertEquals(1, Engine.getInstance().readMindValue(10));
        chooseEnvironment(screen, "雨声");
        assertEquals("雨声", selectedEnvironment(screen));

        // 25 minutes in 100 ms steps lets the session end and open its report.
        Host.run(25 * 60_000);
        Intent report = Host.nextStarted();
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(4, report.getIntExtra("from", 0));
        // beats of 800 and 1000 ms: stress 11.9, so 88; heart rate 66.7, physical stress 23.8
        assertEquals(88, report.getIntExtra("score", -1));
        // 23 against a physical stress of 23.8 means the report drops the fraction.
        assertEquals(23, report.getIntExtra("PSI", -1));
        // The stored result of type 4 must end up marked uploaded; waitFor gives the upload up to
        // 60 s.
        Host.waitFor(() -> DatabaseManager.getInstance(app).getTestingResultsByType(4).get(0).getIsUpload());
    }

    @Test
    public void theScreenTakesTheFocusBeforeItsServiceIsBound() throws Exception {
        Host.bluetooth(null);
        // With UartService unbindable, focus arrives while no service is bound, and the tips text
        // must still show.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UartService.class));
        music = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent(app, MusicPlayActivity.class).putExtra("from", 4).putExtra("reload", false)).setup();
        music.windowFocusChanged(true);
        assertEquals(View.VISIBLE, music.get().btTipsTxt.getVisibility());
    }

    @Test
    public void thePlayerClosesWhilePausedWithMusicQueued() throws Exception {
        MusicPlayer player = new MusicPlayer();
        player.acquire(44100, 1, 16);
        player.pause();
        player.write(new byte[64]);
        Thread.sleep(200);
        // close runs on its own thread, so a hang shows as a live thread after 5 s instead of
        // blocking the whole run.
        Thread closing = new Thread(player::close);
        closing.start();
        closing.join(5000);
        assertFalse(closing.isAlive());
    }

    @Test
    public void theChosenEnvironmentAndPlayModeComeBackInTheNextSessionOfTheSameModeOnly() throws Exception {
        MusicPlayActivity relax = open(4);
        String first = selectedEnvironment(relax);
        // The default must differ from the chosen environment, or the check in the next session
        // would prove nothing.
        assertFalse("雨声".equals(first));
        chooseEnvironment(relax, "雨声");
        relax.playMode.performClick();
        // Two clicks leave mind value 10 at 2, the value the next mode-4 session must restore.
        relax.playMode.performClick();

        assertEquals("雨声", selectedEnvironment(open(4)));
        assertEquals(2, Engine.getInstance().readMindValue(10));
        // Mode 5 opens with the same environment as mode 4's default and value 0, so saved choices
        // belong to one mode only.
        assertEquals(first, selectedEnvironment(open(5)));
        assertEquals(0, Engine.getInstance().readMindValue(10));
    }
}
