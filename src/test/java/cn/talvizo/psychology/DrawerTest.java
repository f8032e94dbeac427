/*
 * Robolectric tests of the main screen's drawer entries: about, help, followers, platform binding,
 * version update and offline result upload. Each test builds on MainScreenTest's logged-in main
 * screen and the stub server. After each test, Bluetooth and the database are released.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.utils.Util;
import cn.talvizo.stubs.sensor.Sensor;
import cn.talvizo.stubs.server.AccountApi;
import cn.talvizo.stubs.server.DownloadApi;
import cn.talvizo.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        Host.releaseBluetooth();
        DatabaseManager.release();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a list, laid out on a screen. */
    private static RecyclerView rows(android.app.Activity activity, int id) {
        // An exact 360 by 640 measure and layout makes the RecyclerView create its visible rows,
        // so getChildAt works. Call it again after the data changes to get the rebound rows.
        RecyclerView rows = activity.findViewById(id);
        rows.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 360, 640);
        return rows;
    }

    @Test
    public void aboutShowsTheConnectedSensorWhoseFirstBatteryReportActivatedIt() throws Exception {
        // Opens a main screen with a simulated sensor, then waits until the connect button hides
        // and the server records the sensor as activated.
        NewMainActivity main = MainScreenTest.mainScreen(Sensor.DEFAULT_FILE);
        Host.waitFor(() -> main.findViewById(R.id.connect_bt).getVisibility() == View.INVISIBLE);
        Host.waitFor(() -> Sensor.SERIAL.equals(AccountApi.activatedDevice(TalvizoContext.getInstance().getUserId())));

        main.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        // The about screen is told a sensor is connected and shows its serial, hardware version
        // 2.7 and a software version that begins with "V ".
        assertTrue(about.getBooleanExtra("isBtConnect", false));
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(Sensor.SERIAL, text(screen, R.id.hardware_serial_id));
        assertEquals("2.7", text(screen, R.id.hardware_version));
        assertTrue(text(screen, R.id.hardware_soft_version_id).startsWith("V "));
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        NewMainActivity main = MainScreenTest.mainScreen(null);
        // Help in the menu opens a web screen that loads the bundled page; HelpActivity with from
        // 0 loads the same page.
        shadowOf(main).clickMenuItem(R.id.help);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Host.waitFor(() -> shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/help/help.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("from", 0)).setup().get();
        assertEquals("file:///android_asset/help/help.html", shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl());
    }

    @Test
    public void aFollowerRequestIsApprovedThenRemoved() throws Exception {
        MainScreenTest.mainScreen(null);
        AccountApi.askToFollow(TalvizoContext.getInstance().getUserId(), "小明");
        MyFollowersActivity followers = Robolectric.buildActivity(MyFollowersActivity.class).setup().get();
        // The request reaches the list asynchronously, so the test waits for its size.
        Host.waitFor(() -> followers.followerInfos.size() == 1);
        RecyclerView list = rows(followers, R.id.my_followers);
        // A pending follower shows the name followed by the follower_request text.
        assertEquals("小明" + app.getString(R.string.follower_request), text(followers, R.id.follower_name));

        list.getChildAt(0).findViewById(R.id.follower_approve).performClick();
        // Type 1 marks the follower as approved; removing it then empties the list.
        Host.waitFor(() -> followers.followerInfos.get(0).type == 1);
        // Rows are laid out again to pick up the rebinding that followed the approval.
        rows(followers, R.id.my_followers).getChildAt(0).findViewById(R.id.follower_remove).performClick();
        Host.waitFor(() -> followers.followerInfos.isEmpty());
    }

    @Test
    public void platformsOfThePhoneAreBoundAndUnbound() throws Exception {
        MainScreenTest.mainScreen(null);
        // Binding needs the SDK token and the phone, and both arrive after login.
        Host.waitFor(() -> TalvizoContext.getInstance().getSdkToken() != null && TalvizoContext.getInstance().getUserPhone() != null);
        String phone = TalvizoContext.getInstance().getUserPhone();
        BindPlatformActivity binding = Robolectric.buildActivity(BindPlatformActivity.class,
                new Intent().putExtra("serial_number", Sensor.SERIAL)).setup().get();
        // Opening the binding screen leaves the phone unchanged.
        assertEquals(phone, TalvizoContext.getInstance().getUserPhone());
        Host.waitFor(() -> rows(binding, R.id.rl_bind_platform).getChildCount() == 2);
        // Tapping the first platform's icon binds it and tapping again unbinds it, and each step
        // is confirmed by a toast.
        rows(binding, R.id.rl_bind_platform).getChildAt(0).findViewById(R.id.iv_bind_platform).performClick();
        Host.waitFor(() -> app.getString(R.string.bind_device_result_ok).equals(ShadowToast.getTextOfLatestToast()));
        rows(binding, R.id.rl_bind_platform).getChildAt(0).findViewById(R.id.iv_bind_platform).performClick();
        Host.waitFor(() -> app.getString(R.string.unbind_device_result_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionOnTheServerBringsUpTheUpdateDialogAndTheSameOneDoesNot() throws Exception {
        NewMainActivity main = MainScreenTest.mainScreen(null);
        main.findViewById(R.id.version_update).performClick();
        // With the version as published, the check answers with the new_version toast.
        Host.waitFor(() -> app.getString(R.string.new_version).equals(ShadowToast.getTextOfLatestToast()));
        byte[] apk = DownloadApi.publishedFile("psychology_jyb.apk");
        // Publishing version 2 makes the next check show a dialog with a download button; version
        // 1 is restored in finally.
        DownloadApi.publish("psychology_jyb.apk", 2, "", apk);
        try {
            main.findViewById(R.id.version_update).performClick();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_download) != null);
        } finally {
            DownloadApi.publish("psychology_jyb.apk", 1, "", apk);
        }
    }

    @Test
    public void resultsKeptWhileTheServerWasDownAreUploadedAfterAuthorisationAndMarked() throws Exception {
        MainScreenTest.logIn(null);
        // Two results ten minutes apart (600 000 ms), each 300 000 ms long, are saved locally
        // before the server goes down.
        for (long start : new long[]{1_500_000_000_000L, 1_500_000_600_000L}) {
            TrainingResult result = new TrainingResult();
            result.setProgramName(TestingResult.PSY_PROGRAM_NAME_NAMES[0]);
            result.setStartTime(start);
            result.setEndTime(start + 300_000);
            result.setSensorData(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"});
            DatabaseManager.getInstance(app).insertTestingResult(new TestingResult(null, new Date(start), null, 0, false, Util.Gsons.toJson(result)));
        }
        // With the server stopped, the main screen never gets an SDK token.
        StubServer.stop();
        ActivityController<NewMainActivity> down = Robolectric.buildActivity(NewMainActivity.class).setup();
        // Gives the screen three seconds of wall-clock time (3 000 000 000 ns) to try and fail.
        long later = System.nanoTime() + 3_000_000_000L;
        Host.waitFor(() -> System.nanoTime() > later);
        assertNull(TalvizoContext.getInstance().getSdkToken());
        // Both results are still returned by the pending query.
        assertEquals(2, DatabaseManager.getInstance(app).queryTestingResults().size());
        // The first main screen is destroyed before the server starts again.
        down.pause().stop().destroy();

        Host.start();
        Robolectric.buildActivity(NewMainActivity.class).setup();
        // With the server back, a new main screen uploads the results. The pending query empties
        // while all rows remain, so uploaded results are marked, not deleted.
        Host.waitFor(() -> DatabaseManager.getInstance(app).queryTestingResults().isEmpty());
        assertEquals(2, DatabaseManager.getInstance(app).getAllTestingResults().size());
    }
}
