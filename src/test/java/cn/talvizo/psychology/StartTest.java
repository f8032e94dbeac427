/*
 * Checks the app's start. On a first run the guide shows its pager and starts nothing until
 * goToLogin sends it to the splash. Once the not_first setting is stored, the guide goes straight
 * to the splash, which, built with the intent the guide started, starts the login screen after 1.5
 * s of looper time. The login screen must then show its button.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideAndLaterRunsTheSplashThenLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Host.start();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNotNull(guide.findViewById(R.id.guide_pager));
        // A first run stops on the guide: nothing has been started yet.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // past the last page the way to login goes through the splash, which sets the storage path
        guide.goToLogin();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // commit writes the setting synchronously, before the next guide is created and reads it.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("not_first", true).commit();
        Robolectric.buildActivity(GuideActivity.class).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // 1500 ms of looper time lets the splash's delayed start of the login screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, login).setup().get()
                .findViewById(R.id.login_btn).isShown());
    }
}
