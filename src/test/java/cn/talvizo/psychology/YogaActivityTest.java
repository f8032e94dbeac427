/*
 * Robolectric tests that run full YogaActivity sessions against a simulated heart sensor streaming
 * fixed RR intervals. They check the report intent the session starts, the result saved in the
 * database and the copy uploaded to the platform server. session() drives the device clock in
 * one-second steps until a report starts and records how long that took. release() tears down the
 * activity, the sensor and the database after each test, so the next test starts fresh.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.utils.Constants;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class YogaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A name unique to each run, so the server lookup in uploads() sees only this test's data.
     */
    private final String user = "yogi-" + System.nanoTime();
    private ActivityController<YogaActivity> yoga;
    /**
     * Device milliseconds from the window gaining focus to the report being started, set by
     * session().
     */
    private long took;

    @Before
    public void logIn() {
        Host.start();
        // The user id is set before any session, so the saved and uploaded result belongs to this
        // run's user.
        TalvizoContext.getInstance().setUserId(user);
    }

    @After
    public void release() {
        // yoga is assigned only in session(), which every test calls before this runs.
        yoga.pause().stop().destroy();
        Host.releaseBluetooth();
        DatabaseManager.release();
    }

    /** A session, its window in focus, with the sensor streaming those RR intervals: the report it opens. */
    private Intent session(int... rr) throws Exception {
        Host.bluetooth(Host.rrFile(rr));
        // The session proceeds only with its window focused, so focus is granted right after
        // setup.
        yoga = Robolectric.buildActivity(YogaActivity.class).setup().windowFocusChanged(true);
        long start = SystemClock.uptimeMillis();
        Intent report = null;
        // Steps the device one second at a time and stops at the first started activity or after
        // 400,000 ms, which leaves room for a full six-minute session; report stays null if
        // nothing starts.
        while (report == null && SystemClock.uptimeMillis() - start < 400_000) {
            Host.run(1000);
            report = shadowOf(app).getNextStartedActivity();
        }
        took = SystemClock.uptimeMillis() - start;
        return report;
    }

    @Test
    public void aSessionOnSteadyBeatsRunsItsSixMinutesAndReportsTheSavedAndUploadedScore() throws Exception {
        Intent report = session(1000);
        // Steady 1000 ms beats must run past the full 360,000 ms session instead of ending early.
        assertTrue(took > 360_000);
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        // A from value of 1 marks the report as coming from yoga, the case that shows the stress
        // panel on the report screen.
        assertEquals(1, report.getIntExtra("from", 0));
        // no variability: stress 57, psychology 21, all the time in the lowest bands
        assertEquals(26, report.getIntExtra("score", -1));
        assertEquals(57, report.getIntExtra("stress_index", -1));
        // The saved result of type 1 must be flagged as uploaded and must carry the same score in
        // its JSON data.
        TestingResult saved = DatabaseManager.getInstance(app).getTestingResultsByType(1).get(0);
        assertTrue(saved.getIsUpload());
        assertEquals(26, new JSONObject(saved.getData()).getInt("score"));
        // The server's newest upload under the yoga program name carries the same score of 26.
        assertEquals(26, uploads("心灵瑜伽").getJSONObject(0).getJSONObject("data").getInt("score"));
    }

    @Test
    public void calmBeatsHoldTheTopScoreUntilTheBallIsGoneAndEndTheSessionEarly() throws Exception {
        Intent report = session(800, 1000);
        // Alternating 800 and 1000 ms beats end the session before 90,000 ms instead of after the
        // full six minutes.
        assertTrue(took < 90_000);
        // The ball is hidden by the time the session ends early.
        assertEquals(View.INVISIBLE, yoga.get().ball.getVisibility());
        assertEquals(100, report.getIntExtra("score", -1));
    }

    /** What the server holds of the user's uploads of that program, newest first. */
    private JSONArray uploads(String program) throws Exception {
        // Posts the user id and the URL-encoded program name as a form body to the platform host's
        // list endpoint, then returns the data array of the JSON reply.
        HttpURLConnection list = (HttpURLConnection) new URL(Constants.platformHost + "/uploaddata/1.0/getUploadDataListAll").openConnection();
        list.setDoOutput(true);
        list.getOutputStream().write(("userId=" + user + "&programName=" + URLEncoder.encode(program, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(IOUtils.toString(list.getInputStream(), StandardCharsets.UTF_8)).getJSONArray("data");
    }
}
