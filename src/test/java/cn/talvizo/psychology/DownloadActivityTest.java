/*
 * Robolectric tests that run DownloadActivity against the stub file server. A published file is
 * fetched into place, and the screen then opens what the caller asked for: a game, the music
 * screen or the package installer. Each test sets up the network state, the confirm dialog click
 * and the server's behaviour, such as refusing or stalling.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.talvizo.psychology.utils.FileUtils;
import cn.talvizo.psychology.utils.download.DownloadTask;
import cn.talvizo.psychology.utils.download.ResourceUtils;
import cn.talvizo.stubs.server.DownloadApi;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails part way, so a stall never carries over into the next test.
        DownloadApi.stall(false);
    }

    @Test
    public void theBeeTileDownloadsItsObbOverMobileDataWhenAllowedThenOpensTheGame() throws Exception {
        File obb = new File(FileUtils.getObbDirPath(app), "game_bee.obb");
        // Starts with no obb, so the download has to fetch it.
        obb.delete();
        // Opening tile 2 starts the download screen; its intent is taken from the application's
        // queue.
        RunModule.openFeature(Robolectric.buildActivity(Activity.class).setup().get(), 2);
        Robolectric.buildActivity(DownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Idling lets the screen show its confirm dialog, and the positive button allows the
        // download.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent game = Host.nextStarted();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // The game receives the obb path, its name and the test type that was passed in.
        assertEquals(obb.getPath(), game.getStringExtra("obb_path"));
        assertEquals("bee", game.getStringExtra("game_name"));
        assertEquals(2, game.getIntExtra("test_type", 0));
        // The file equals the published bytes, and no .tmp partial is left beside it.
        assertArrayEquals(DownloadApi.publishedFile("game_bee.obb"), Files.readAllBytes(obb.toPath()));
        assertFalse(new File(obb.getPath() + ".tmp").exists());
        // The version published for the file, 1, is saved under game_bee_version.
        assertEquals(1, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("game_bee_version", 0));
    }

    @Test
    public void onWifiTheMusicPacksOpenTheMusicScreenAndTheAppGoesToTheInstaller() throws Exception {
        // A connected Wi-Fi network is set, so no confirm dialog is clicked in this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Packs are stored under this base folder inside the app's files directory.
        TalvizoContext.getInstance().setBaseUrl(app.getFilesDir() + "/cioo/psy/ms");
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("from", 4)
                .putExtra("download_list", new ArrayList<>(Arrays.asList("bj.pk", "sleep_v.pk", "sleep_m.pk")));
        Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        Intent music = Host.nextStarted();
        assertEquals(MusicPlayActivity.class.getName(), music.getComponent().getClassName());
        assertTrue(music.getBooleanExtra("reload", false));
        assertEquals(4, music.getIntExtra("from", 0));
        // sleep_m.pk lands in mind/, and mind.pk and game/game.pk exist alongside it afterwards.
        assertArrayEquals(DownloadApi.publishedFile("sleep_m.pk"), Files.readAllBytes(new File(app.getFilesDir(), "cioo/psy/ms/mind/sleep_m.pk").toPath()));
        assertTrue(new File(app.getFilesDir(), "cioo/psy/ms/mind/mind.pk").exists());
        assertTrue(new File(app.getFilesDir(), "cioo/psy/ms/game/game.pk").exists());

        // from 8 with an apk ends by viewing the downloaded file with the package-archive type,
        // which is how the installer is opened.
        intent = new Intent(app, DownloadActivity.class).putExtra("from", 8)
                .putExtra("download_list", new ArrayList<>(Arrays.asList("psychology_jyb.apk")));
        Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        Intent install = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(DownloadApi.publishedFile("psychology_jyb.apk"), Files.readAllBytes(new File(app.getFilesDir(), "psychology_jyb.apk").toPath()));
    }

    @Test
    public void aFileTheServerRefusesIsAskedForAgainThenTheScreenSaysItFailed() throws Exception {
        byte[] yoga = DownloadApi.publishedFile("game_yoga.obb");
        // Withdrawing makes the server refuse the file; the finally block republishes it at
        // version 1 so later tests still find it.
        DownloadApi.withdraw("game_yoga.obb");
        try {
            Intent intent = new Intent(app, DownloadActivity.class).putExtra("from", 1)
                    .putExtra("download_list", new ArrayList<>(Arrays.asList("game_yoga.obb")));
            DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until the hint is filled in; it then reads download_timeout, and the
            // start/pause button is no longer activated.
            Host.waitFor(() -> activity.tvReconnectHint.getText().length() > 0);
            assertEquals(activity.getString(R.string.download_timeout), activity.tvReconnectHint.getText().toString());
            assertFalse(activity.startOrPause.isActivated());
        } finally {
            DownloadApi.publish("game_yoga.obb", 1, "", yoga);
        }
    }

    @Test
    public void deletingResourcesGoesOnPastFilesWithNoDataFolder() throws Exception {
        File obb = new File(FileUtils.getObbDirPath(app), "game_bee.obb");
        Files.write(obb.toPath(), new byte[1]);
        // bj.pk has no data folder, yet the call returns true and still deletes the obb listed
        // after it.
        assertTrue(ResourceUtils.deleteResources(app, Arrays.asList("bj.pk", "game_bee.obb")));
        assertFalse(obb.exists());
    }

    @Test
    public void aStallReconnectsAndAPausedDownloadResumesAfterThePartItHas() throws Exception {
        File obb = new File(FileUtils.getObbDirPath(app), "game_hehua.obb");
        File tmp = new File(obb.getPath() + ".tmp");
        obb.delete();
        byte[] whole = DownloadApi.publishedFile("game_hehua.obb");
        // The .tmp holds the first half, as an interrupted earlier download leaves it.
        Files.write(tmp.toPath(), Arrays.copyOf(whole, whole.length / 2));
        DownloadApi.stall(true);
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("from", 3)
                .putExtra("download_list", new ArrayList<>(Arrays.asList("game_hehua.obb")));
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> activity.downloadTask != null);
        DownloadTask stalledTask = activity.downloadTask;
        // The stalled task is replaced by a new one, and the hint shows reconnect attempt 1.
        Host.waitFor(() -> activity.downloadTask != stalledTask);
        assertEquals(activity.getString(R.string.reconnect_hint_1) + 1 + activity.getString(R.string.reconnect_hint_2), activity.tvReconnectHint.getText().toString());

        // Pausing and then lifting the stall: three seconds of real time pass, yet nothing is
        // started and the .tmp stays at half its length.
        activity.startOrPause.performClick();
        Thread.sleep(1500);
        DownloadApi.stall(false);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(whole.length / 2, tmp.length());

        // Resuming completes the file from the half already there and opens the game.
        activity.startOrPause.performClick();
        assertEquals(AppActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertArrayEquals(whole, Files.readAllBytes(obb.toPath()));
    }
}
