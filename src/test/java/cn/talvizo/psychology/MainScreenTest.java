/*
 * Tests the main screen a fresh user reaches after login: the user's name, drawer tiles, push
 * toggle and sign-out, the Bluetooth connect bar following the sensor, and a picked head photo
 * being uploaded. logIn starts Host, registers a new account and returns the intent that
 * AccountTest.logIn gives. mainScreen builds NewMainActivity from that intent, so every test
 * begins as a first login. @After releases Bluetooth.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.stubs.sensor.Sensor;
import cn.talvizo.stubs.server.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so the first test's lambda can compare it with the phone the app stores after login;
     * every logIn call replaces it.
     */
    private static String phone;

    /** A new user logs in, with the sensor streaming that file, if any; gives the main screen's intent. */
    static Intent logIn(String rrFile) throws Exception {
        Host.start();
        // Set before the main screen exists, so its animation cannot keep the looper from ever
        // going idle.
        Host.framesAsTheClockRuns();
        Host.bluetooth(rrFile);
        String name = "m" + System.nanoTime();
        // "137" plus the first 8 digits of nanoTime gives an 11-digit number that changes with the
        // clock, like the user name above it.
        phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);
        AccountApi.addUser(name, "password1", "赵六", phone);
        return AccountTest.logIn(name, "password1");
    }

    /** The main screen as after a new user's login. */
    static NewMainActivity mainScreen(String rrFile) throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, logIn(rrFile)).setup().get();
        // 100 ms of looper time lets the screen's first posted work run before the test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    @After
    public void release() {
        Host.releaseBluetooth();
    }

    @Test
    public void mainScreenShowsTheUserRoutesItsTilesStoresThePushToggleAndSignsOut() throws Exception {
        NewMainActivity main = mainScreen(null);
        assertEquals("赵六", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The phone arrives only after login finishes, so the test waits on the context instead of
        // asserting at once.
        Host.waitFor(() -> phone.equals(TalvizoContext.getInstance().getUserPhone()));

        main.findViewById(R.id.title_bar_icon).performClick();
        Canvas screen = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        // Thirty 20 ms frames give the drawer 600 ms to open, and each frame is drawn onto a 360 x
        // 640 bitmap.
        for (int frame = 0; frame < 30; frame++) {
            // the drawer slides as the screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(screen);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.my_fans).performClick();
        assertEquals(MyFollowersActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.push_notification_level).performClick();
        // The read defaults to true, so false can only come from the click storing it.
        assertFalse(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("push_notification", true));

        main.findViewById(R.id.sign_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(TalvizoContext.getInstance().isLoggedIn());
        // Sign-out must both end the session in memory and remove the stored session id.
        assertNull(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("sessionId", null));
    }

    @Test
    public void theConnectBarFollowsTheSensor() throws Exception {
        NewMainActivity main = mainScreen(null);
        TextView tips = main.findViewById(R.id.bt_tips_txt);
        View connectBar = main.findViewById(R.id.connect_bt);
        Host.waitFor(() -> app.getString(R.string.bt_device_searching).equals(tips.getText().toString()));
        // Without a sensor the tips first read searching, then not found, and only then must the
        // connect bar show.
        Host.waitFor(() -> app.getString(R.string.bt_device_not_found).equals(tips.getText().toString()));
        assertEquals(View.VISIBLE, connectBar.getVisibility());

        Host.sensor(Sensor.DEFAULT_FILE);
        // The sensor is on and the location permission granted before the click, so the search the
        // bar starts can succeed and hide it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        connectBar.performClick();
        Host.waitFor(() -> connectBar.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aPickedHeadPhotoIsUploadedAndShown() throws Exception {
        NewMainActivity main = mainScreen(null);
        main.findViewById(R.id.head_photo).performClick();
        // 50 ms lets the select_image fragment be added before its view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        main.getSupportFragmentManager().findFragmentByTag("select_image").getView().findViewById(R.id.choose_photo).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File("src/main/res/drawable/logo.png");
        // The picker is answered with a file Uri of the app's logo, a path relative to the working
        // directory.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ImageView titleIcon = main.findViewById(R.id.title_bar_icon);
        // The icon starts as the woman drawable, so a change shows the picked photo was set.
        Host.waitFor(() -> shadowOf(titleIcon.getDrawable()).getCreatedFromResId() != R.drawable.woman);
        String photo = TalvizoContext.getInstance().getHeadPhoto();
        assertNotEquals("", photo);
        // read() gives -1 only at the end of the stream, so >= 0 shows the server serves at least
        // one byte under the photo's name.
        assertTrue(new URL(cn.talvizo.psychology.utils.Constants.avatarHost + "/" + photo).openStream().read() >= 0);
    }
}
