/*
 * Checks the history screen, whose pager shows one list of past sessions per page, against
 * sessions kept in the phone's database by keep and sessions sent to the server by upload. Each
 * test logs in as a fresh user, and release drops the database instance after each test. The tests
 * build the activity and wait for the server's sessions to merge into both the list and the
 * database. They then lay out the list so its rows exist, and click a row to check which screen
 * opens with which extra.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.RequestManager;
import cn.talvizo.psychology.network.request.PlatformHistoryDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;
import cn.talvizo.psychology.utils.DateUtils;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.Util;

import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewHistoryDataActivityTest {

    private static final long DAY = 24 * 3600 * 1000L;
    /** Two days ago, on a whole second, as the engine's start times are. */
    private final long start = (System.currentTimeMillis() - 2 * DAY) / 1000 * 1000;

    @Before
    public void logIn() {
        Host.start();
        // A nanoTime suffix gives each test its own user, so uploads left on the server by another
        // test never match this one's queries.
        TalvizoContext.getInstance().setUserId("history-" + System.nanoTime());
    }

    @After
    public void release() {
        DatabaseManager.release();
    }

    /** A finished session kept on the phone as the test and training screens keep it. */
    private static void keep(String program, long start, int score) {
        TrainingResult result = new TrainingResult();
        result.setProgramName(program);
        result.setStartTime(start);
        // Kept sessions last five minutes (300,000 ms) and uploaded ones ten, yet the first test
        // expects a kept and an uploaded session with the same start to show as one row.
        result.setEndTime(start + 300_000);
        result.setFinishFlag(1);
        result.setScore(score);
        result.setMentalStressIndex(score);
        // The session's start becomes its testing time, and the whole TrainingResult is stored as
        // JSON.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertTestingResult(new TestingResult(
                null, new Date(start), null, TestingResult.programs.get(program), false, Util.Gsons.toJson(result)));
    }

    /** A session uploaded to the platform, as the app's upload request sends it. */
    private static void upload(String program, long start, int score) throws Exception {
        UploadTestingDataRequest2 request = new UploadTestingDataRequest2();
        request.equipment = "TEST";
        request.userId = TalvizoContext.getInstance().getUserId();
        request.projectName = program;
        request.startTime = DateUtils.formatDateTime(start, true);
        request.endTime = DateUtils.formatDateTime(start + 600_000, true);
        request.finishMark = "1";
        request.extraJson = "{\"result\":\"正常\"}";
        request.endScore = score;
        request.msi = score;
        RequestFuture<JSONObject> reply = RequestFuture.newFuture();
        // getInstance is called only for its effect, its return value unused, before the static
        // add runs.
        RequestManager.getInstance(RuntimeEnvironment.getApplication());
        RequestManager.add(request.getSyncRequest(reply, reply), "upload");
        // The future completes on another thread, so the test waits on it rather than blocking in
        // get; an errorCode of 200 in the reply counts as success.
        Host.waitFor(reply::isDone);
        assertEquals(200, reply.get().getInt("errorCode"));
    }

    private static View page(NewHistoryDataActivity activity, int position) {
        // Pages are found by a tag equal to their position, so a page the pager has not created
        // yet gives null.
        return ((ViewPager) activity.findViewById(R.id.view_pager)).findViewWithTag(position);
    }

    private static RecyclerView rows(View page) {
        return page.findViewById(R.id.history_data_list);
    }

    @Test
    public void theTestPageShowsLocalAndServerSessionsOnceAndARowOpensItsResult() throws Exception {
        // One session exists both locally and on the server with the same start, and an older one
        // exists only on the server; the page must show two rows, not three.
        keep("状态检测", start, 40);
        upload("状态检测", start, 40);
        upload("状态检测", start - DAY, 70);

        NewHistoryDataActivity activity = Robolectric.buildActivity(NewHistoryDataActivity.class).setup().get();
        RecyclerView rows = rows(page(activity, 0));
        // Server sessions arrive asynchronously, so the test waits until the adapter holds both
        // rows.
        Host.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        List<TestingResult> stored = DatabaseManager.getInstance(activity).getTestingResultsByType(0);
        // The server-only session has been written to the database too, and the second stored row
        // carries the uploaded flag.
        assertEquals(2, stored.size());
        assertEquals(true, stored.get(1).getIsUpload());
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.no_data).getVisibility());

        // Without a layout pass the RecyclerView has no child views; measuring with 0 specs
        // (unspecified) and laying it out in a 360 by 640 box creates the visible rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 360, 640);
        View newest = rows.getChildAt(0);
        // The first child is the newest session; its time text is the formatted minute of start
        // without its first five characters.
        assertEquals(DateUtils.formatMinute(new Date(start)).substring(5), ((TextView) newest.findViewById(R.id.time)).getText().toString());
        newest.performClick();
        Intent result = Host.nextStarted();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the kept session's score, 40, as its MSI extra.
        assertEquals(40, result.getIntExtra("MSI", 0));

        activity.finish();
        // A second visit lists two rows without any waiting, so the merged sessions are read back
        // from the database with no new duplicates.
        NewHistoryDataActivity again = Robolectric.buildActivity(NewHistoryDataActivity.class).setup().get();
        assertEquals(2, rows(page(again, 0)).getAdapter().getItemCount());
    }

    @Test
    public void aPageVisitedWhileItsServerSessionsComeKeepsItsOwnSessions() throws Exception {
        // Three sessions belong to page 0 (one kept, two only on the server) and two to the
        // training page, both kept locally.
        keep("状态检测", start, 40);
        upload("状态检测", start - DAY, 50);
        upload("状态检测", start - 2 * DAY, 60);
        keep("心灵瑜伽", start - 3 * DAY, 85);
        keep("心灵瑜伽", start - 4 * DAY, 86);
        // The training program's sync time is set to now; only the test page's sessions still have
        // to come from the server.
        SPUtil.setDataSyncTimeNow(RuntimeEnvironment.getApplication(), "心灵瑜伽");

        // the pages are swiped before the test page's sessions come from the server
        ActivityController<NewHistoryDataActivity> screen = Robolectric.buildActivity(NewHistoryDataActivity.class).create().start().postCreate(null).resume();
        // The controller is driven step by step so the swipes to page 1 and back happen after
        // resume but before visible, while the server's reply is still pending.
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        screen.visible();
        // The test waits on the database, not the list, then expects page 0 to hold exactly its
        // three sessions and none of the training page's two.
        Host.waitFor(() -> DatabaseManager.getInstance(screen.get()).getTestingResultsByType(0).size() == 3);
        assertEquals(3, rows(page(screen.get(), 0)).getAdapter().getItemCount());
    }

    @Test
    public void aServerSessionKeepsItsSensorData() throws Exception {
        JSONObject data = new JSONObject().put("score", 80);
        for (int i = 1; i <= 9; i++) {
            data.put("sensorData" + i, "values " + i);
        }
        // Times go in as seconds since the epoch; sensorData9 lands at index 8, so the one-based
        // fields fill a zero-based array.
        TrainingResult result = PlatformHistoryDataRequest.parseTrainingResult(new JSONObject().put("programName", "心灵瑜伽")
                .put("startTime", start / 1000).put("endTime", start / 1000 + 600).put("data", data), true);
        assertEquals("values 9", result.getSensorData()[8]);
    }

    @Test
    public void aTrainingRowOpensItsReportAndAnEmptyPageShowsNoData() throws Exception {
        // One training session is kept; page 1 lists it, and page 2, with nothing kept, shows its
        // no-data view.
        keep("心灵瑜伽", start, 85);
        NewHistoryDataActivity activity = Robolectric.buildActivity(NewHistoryDataActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView rows = rows(page(activity, 1));
        Host.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.no_data).getVisibility());

        rows.measure(0, 0);
        rows.layout(0, 0, 360, 640);
        // The row's result text is the kept score, 85.
        assertEquals("85", ((TextView) rows.getChildAt(0).findViewById(R.id.result)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent report = Host.nextStarted();
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing from extra would fail the check for 1.
        assertEquals(1, report.getIntExtra("from", 0));
    }
}
