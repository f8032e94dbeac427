/*
 * Drives the measuring screens with a simulated sensor that streams RR intervals from a file, runs
 * the looper through a whole session, and checks the next screen, the stored row and what the
 * server received. measure wraps one full run, uploads asks the server for a user's uploads of a
 * program, and press clicks a view by its text. Each test has its own user id. After each test the
 * sensor is released, the server is started again in case the test stopped it, and the database
 * instance is released.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.stubs.server.StubServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime makes each instance's user unique, so server lists hold only this test's uploads.
     */
    private final String user = "tester-" + System.nanoTime();

    @Before
    public void logIn() {
        Host.start();
        TalvizoContext.getInstance().setUserId(user);
    }

    @After
    public void release() {
        Host.releaseBluetooth();
        StubServer.start();
        DatabaseManager.release();
    }

    @Test
    public void stressTestKeepsUploadsAndShowsTheResultOfItsBeats() throws Exception {
        // RR intervals of 1000 ms are 60 beats a minute (60000 / 1000), the heart_rate the result
        // screen must get; 301,000 ms runs the screen just over five minutes.
        Intent result = measure(TestingActivity.class, Host.rrFile(1000), 301_000);
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(60, result.getIntExtra("heart_rate", 0));
        assertTrue(DatabaseManager.getInstance(app).getTestingResultsByType(0).get(0).getIsUpload());
        // The server holds the upload's data as a JSON string, parsed here to read the heart rate
        // in exData.
        JSONObject uploaded = new JSONObject(uploads("状态检测").getJSONObject(0).getString("data"));
        assertEquals(60, uploaded.getJSONObject("exData").getInt("heart_rate"));

        // With the server down, the second run at 600 ms beats (60000 / 600 = 100 a minute) is
        // still kept, but its newest row is not marked uploaded.
        StubServer.stop();
        result = measure(TestingActivity.class, Host.rrFile(600), 301_000);
        assertEquals(100, result.getIntExtra("heart_rate", 0));
        assertFalse(DatabaseManager.getInstance(app).getTestingResultsByType(0).get(0).getIsUpload());
    }

    @Test
    public void stressTestPausesWhileTheSensorIsAwayAndClosesCleanlyJustAfterItDrops() throws Exception {
        Host.bluetooth(Host.rrFile(1000));
        ActivityController<TestingActivity> screen = Robolectric.buildActivity(TestingActivity.class).setup();
        TestingActivity testing = screen.get();
        TextView countdown = testing.findViewById(R.id.countdown);
        // The countdown runs 20 s, the sensor drops, and 2 s later its text is taken as the paused
        // value; 20 more seconds must leave it unchanged.
        Host.run(20_000);
        Host.sensorOff();
        Host.run(2_000);
        String paused = countdown.getText().toString();
        Host.run(20_000);
        assertEquals(paused, countdown.getText().toString());
        assertTrue(testing.exceptionDialog.isAdded());
        assertFalse(Engine.getInstance().getDevice().checkConnectionStatus());

        // With the sensor back, the countdown moves again and the exception dialog is removed.
        Host.sensor(Host.rrFile(1000));
        Host.run(20_000);
        assertNotEquals(paused, countdown.getText().toString());
        assertFalse(testing.exceptionDialog.isAdded());
        assertTrue(Engine.getInstance().getDevice().checkConnectionStatus());

        Host.sensorOff();
        // After a second drop the screen is finished and torn down while its dialog is up; the 2 s
        // between pause and stop let pending work run, and the media player must end in END.
        Host.waitFor(() -> testing.exceptionDialog.isAdded());
        testing.finish();
        screen.pause();
        Host.run(2_000);
        screen.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(testing.mediaPlayer).getState());
    }

    @Test
    public void stressTestStaysPausedOnABadSignalWhenTheUserLeavesAndComesBack() throws Exception {
        // 30 beats at 1000 ms give 30 s of normal signal, then 400 at 250 ms (240 a minute) give
        // the bad signal that has paused the test by 40 s.
        int[] beats = new int[430];
        Arrays.fill(beats, 0, 30, 1000);
        Arrays.fill(beats, 30, 430, 250);
        Host.bluetooth(Host.rrFile(beats));
        ActivityController<TestingActivity> screen = Robolectric.buildActivity(TestingActivity.class).setup();
        TextView countdown = screen.get().findViewById(R.id.countdown);
        Host.run(40_000);
        String paused = countdown.getText().toString();
        assertTrue(screen.get().exceptionDialog.isAdded());
        // Leaving and returning through the full lifecycle must not resume the countdown while the
        // signal stays bad.
        screen.pause().stop().start().resume();
        Host.run(20_000);
        assertEquals(paused, countdown.getText().toString());
    }

    @Test
    public void evaluationUploadsItsResultAndShowsItsLevel() throws Exception {
        // 181,000 ms is just over three minutes of the evaluation screen.
        Intent result = measure(EvaluateActivity.class, Host.rrFile(1000), 181_000);
        assertEquals(EvaluateResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, uploads("评估").length());
        assertTrue(result.hasExtra("score"));
    }

    @Test
    public void debugScreensUploadSaveQueryAndClose() throws Exception {
        View debug = Robolectric.buildActivity(TestActivity.class).setup().get().getWindow().getDecorView();
        // The debug screen's buttons are pressed by their label text; the test then waits for
        // exactly two 状态检测 uploads on the server.
        press(debug, "新上传 状态检测");
        press(debug, "旧上传 状态检测");
        press(debug, "旧本地 状态检测");
        press(debug, "查询历史");
        Host.waitFor(() -> uploadCount("状态检测") == 2);
        long saved = DatabaseManager.getInstance(app).getTestingResultsByType(0).get(0).getTestingTime().getTime();
        // The newest stored row's time must be 1,860,000 ms (31 minutes) before now, give or take
        // a minute.
        assertEquals(System.currentTimeMillis() - 1860_000, saved, 60_000);
        assertEquals("Numbers:5", ShadowToast.getTextOfLatestToast());

        TestGameActivity game = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        // The game screen must finish on its exit broadcast, and a second one must finish by
        // itself within 10 s.
        app.sendBroadcast(new Intent(TestGameActivity.exitAction));
        Host.run(100);
        assertTrue(game.isFinishing());
        game = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        Host.run(10_000);
        assertTrue(game.isFinishing());
    }

    static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing that text; with none, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private int uploadCount(String program) {
        try {
            return uploads(program).length();
        } catch (Exception e) {
            // Checked exceptions are wrapped so uploadCount can serve as a waitFor condition.
            throw new IllegalStateException(e);
        }
    }

    /** The screen run to its end with the sensor streaming that file: the screen it opens next. */
    private Intent measure(Class<? extends EngineActivity> screen, String rrFile, long millis) throws Exception {
        Host.bluetooth(rrFile);
        ActivityController<? extends EngineActivity> measuring = Robolectric.buildActivity(screen).setup();
        Host.run(millis);
        Intent next = Host.nextStarted();
        // The screen is torn down and the sensor released before returning, so the next measure
        // starts with a fresh sensor.
        measuring.pause().stop().destroy();
        Host.releaseBluetooth();
        return next;
    }

    /** What the server holds of the user's uploads of that program, newest first. */
    private JSONArray uploads(String program) throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL(Constants.platformHost + "/uploaddata/1.0/getUploadDataListAll").openConnection();
        // Writing to the output makes HttpURLConnection send a POST whose form body holds the user
        // and the UTF-8 URL-encoded program name.
        list.setDoOutput(true);
        list.getOutputStream().write(("userId=" + user + "&programName=" + URLEncoder.encode(program, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(IOUtils.toString(list.getInputStream(), StandardCharsets.UTF_8)).getJSONArray("data");
    }
}
