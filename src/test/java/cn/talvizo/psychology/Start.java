/*
 * Runs the whole app under Robolectric the way a phone would, driving activity lifecycles by hand.
 * Screens form a stack: open pushes an activity the app started, pausing and stopping the one
 * below. close pops a finished one, passes its result to its caller and resumes the one below. The
 * main loop turns each script line into a user action with act, then calls advance, which moves
 * the main looper's clock in 50 ms steps and calls follow after each to pick up started and
 * finished activities. Every opened screen and every shot is saved as a numbered PNG.
 */
package cn.talvizo.psychology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.stubs.server.AccountApi;
import cn.talvizo.stubs.server.DownloadApi;
import cn.talvizo.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start under Robolectric, its Android host: `mvn test -Pstart [-Dscript=FILE]`.
 * It creates the application, launches the manifest's launcher activity, runs the main looper,
 * follows each activity the app starts (and the results they return), prints each activity's
 * name and saves a picture of each screen under target/start/. The user's part comes from the
 * script, one action a line (see README.md); with no script the app runs for three seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    /** An activity the host runs, and who started it for which request. */
    static final class Screen {
        /**
         * The controller drives this activity's lifecycle; caller is the screen that started it,
         * or null for the launched one.
         */
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final Intent intent;
        /**
         * A negative requestCode means no result is expected, so close sends none back.
         */
        final int requestCode;
        /**
         * stopped is set when a screen above covers this one or when it finished in onCreate;
         * started is cleared only in that second case, so close never pauses an activity that was
         * never resumed.
         */
        boolean stopped;
        boolean started = true;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> screens = new ArrayList<>();
    private final File pictures = new File("target/start");
    /**
     * Counts saved pictures, so their file names sort in the order they were taken.
     */
    private int pictureCount;
    /** The last of the system's screens the app asked for (a picker's answer goes back to it). */
    private Intent systemRequest;
    /**
     * Toasts already printed, compared with the shadow's running count so each toast is printed
     * once.
     */
    private int toastCount;

    @Test
    public void start() throws Exception {
        pictures.mkdirs();
        // Host.start returns the server the app talks to; its port is printed so it can be reached
        // while the app runs.
        System.out.println("stand-in server: http://127.0.0.1:" + Host.start().port());
        Host.framesAsTheClockRuns();
        Host.bluetooth();
        launch();
        String script = System.getProperty("script");
        // With no script property the app runs three seconds of its clock so the launch can
        // settle.
        if (script == null || script.isEmpty()) {
            advance(3000);
        } else {
            // Blank lines and lines starting with # are skipped; each action is followed by 300 ms
            // of app time so its effects show before the next one.
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    // A limit of three words keeps everything after the second word together, so
                    // text for type, start extras or push messages may contain spaces.
                    act(line.split("\\s+", 3));
                    advance(300);
                }
            }
        }
        // The last picture shows the screen on top when the script ends.
        save(top(), "end");
    }

    private void launch() {
        // The manifest's launcher intent opens with no caller and no request code, at the bottom
        // of the stack.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent, null, -1);
    }

    /** One action of the user's, as the script gives it. */
    private void act(String[] words) throws Exception {
        Activity top = top().activity();
        switch (words[0]) {
            case "wait":
                // wait takes seconds: wait 2 advances 2000 ms in 40 steps, each sleeping 2 ms of
                // real time; wait 2 real sleeps 50 ms per step, so the 2 s also pass for other
                // threads.
                advance((long) (Double.parseDouble(words[1]) * 1000), words.length > 2 && words[2].equals("real") ? 50 : 2);
                break;
            case "click":
                view(words[1]).performClick();
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "page":
                ((ViewPager) view(words[1])).setCurrentItem(Integer.parseInt(words[2]), false);
                break;
            case "tap":
                // Coordinates are pixels of the top activity's window; tapScreen moves them onto a
                // dialog when one is shown.
                tapScreen(top.getWindow().getDecorView(), Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "back":
                top.onBackPressed();
                break;
            case "menu":
                shadowOf(top).clickMenuItem(id(words[1]));
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                        .performClick();
                break;
            case "allow":
            case "deny":
                answerPermissions(top, words[0].equals("allow"));
                break;
            case "start":
                startByIntent(words);
                break;
            case "pick":
                // The picked file goes back as a RESULT_OK answer to the last system request that
                // follow recorded.
                shadowOf(top).receiveResult(systemRequest, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(words[1]))));
                break;
            case "follow":
                AccountApi.askToFollow(TalvizoContext.getInstance().getUserId(), words[1]);
                break;
            case "publish":
                DownloadApi.publish("psychology_jyb.apk", Integer.parseInt(words[1]), words.length > 2 ? words[2] : "",
                        DownloadApi.publishedFile("psychology_jyb.apk"));
                break;
            case "sms":
                ((TextView) view(words[1])).setText(AccountApi.sentSmsCode());
                break;
            case "push":
                // push rejoins the two parts the split made, so the message is the rest of the
                // line.
                Host.push(app, words.length > 2 ? words[1] + " " + words[2] : words[1]);
                break;
            case "server":
                // Only server down stops it; any other word starts it again.
                if (words[1].equals("down")) {
                    StubServer.stop();
                } else {
                    StubServer.start();
                }
                break;
            case "shot":
                save(top(), words[1]);
                break;
            case "relaunch":
                // A copy is iterated because follow removes screens: every activity finishes,
                // follow closes them all, and the launcher activity opens on an empty stack.
                for (Screen screen : new ArrayList<>(screens)) {
                    screen.activity().finish();
                }
                follow();
                launch();
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words[0]);
        }
    }

    /** The system's permission dialog, answered. */
    private void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all 0, which is PERMISSION_GRANTED, so allowing needs only the grant
        // on the application; denying fills every entry with PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The activity gets the callback directly, with the request code it asked with.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** `start .Name key=value ...`: an activity started by its intent, as another app would. */
    private void startByIntent(String[] words) {
        // A name starting with a dot is taken relative to the app's package.
        String name = words[1].startsWith(".") ? app.getPackageName() + words[1] : words[1];
        Intent intent = new Intent().setComponent(new ComponentName(app, name));
        if (words.length > 2) {
            for (String extra : words[2].split("\\s+")) {
                // Each extra must be key=value; the text after the first = is the value, so a
                // value may itself contain =.
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                // Whole numbers become int extras and must fit in an int; true and false become
                // booleans, and anything else becomes a string with its quotes removed. Values
                // cannot hold spaces, since extras are split on whitespace.
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value.replace("\"", ""));
                }
            }
        }
        // The activity opens above the current top with request code -1, so no result is sent
        // back.
        open(intent, top(), -1);
    }

    private int id(String name) {
        // Names are id resource names of the app's package; an unknown one fails at once rather
        // than after the wait for the view.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no such id: " + name);
        }
        return id;
    }

    /** The view of that id on the screen: in the dialog on top, else in the activity. */
    private View view(String name) throws InterruptedException {
        int id = id(name);
        // as a user does, it waits (up to 15 s) for the view to show up
        for (int waited = 0; waited <= 15000; waited += 100) {
            for (Dialog dialog : shownDialogs()) {
                View view = dialog.getWindow().getDecorView().findViewById(id);
                if (view != null) {
                    return view;
                }
            }
            View view = top().activity().findViewById(id);
            if (view != null) {
                return view;
            }
            advance(100);
        }
        throw new IllegalArgumentException("not on the screen: " + name);
    }

    /**
     * Only dialogs still showing, reversed so index 0 is the dialog on top.
     */
    private static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        Collections.reverse(dialogs);
        return dialogs;
    }

    /** A tap at that point of the screen: on the dialog on top where one is shown (placed as the pictures show it). */
    private static void tapScreen(View root, float x, float y) {
        List<Dialog> dialogs = shownDialogs();
        if (dialogs.isEmpty()) {
            tap(root, x, y);
        } else {
            View dialog = dialogs.get(0).getWindow().getDecorView();
            // Dialogs are drawn centred, so the tap shifts by half the size difference: on a 360
            // px wide screen with a 300 px dialog, x = 100 becomes 70 in the dialog.
            tap(dialog, x - (root.getWidth() - dialog.getWidth()) / 2f, y - (root.getHeight() - dialog.getHeight()) / 2f);
        }
    }

    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a click for the view under it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper for that long, in steps, giving other threads real time too. */
    private void advance(long millis) throws InterruptedException {
        advance(millis, 2);
    }

    /** Runs the app's clock on by millis, sleeping that many ms of real time for each 50 ms of it. */
    private void advance(long millis, long sleep) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            // Each step moves the main looper 50 ms, sleeps so background threads such as network
            // replies can progress, then follows any screen changes those caused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(sleep);
            follow();
            if (!screens.isEmpty()) {
                // The top controller is handed to Host.focus after every step, since follow may
                // have changed which screen is on top.
                Host.focus(top().controller);
            }
        }
    }

    private Screen top() {
        // The last screen in the list is the one on top; this fails when no screen is open.
        return screens.get(screens.size() - 1);
    }

    /** Closes the activities that finished and opens the ones the app started. */
    private void follow() {
        if (ShadowToast.shownToastCount() > toastCount) {
            // a toast the app showed: printed, as pictures leave it out
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult started;
        // Only the top activity's started intents are read; once open pushes a new screen,
        // anything it started while being created is found on the next turn of this loop.
        while (!screens.isEmpty() && (started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) {
                // the system's own screens (permissions, settings, pickers) are not the app's
                System.out.println("system: " + started.intent.getAction());
                systemRequest = started.intent;
                continue;
            }
            // The request code is kept so close can send a result back; a plain startActivity
            // passes -1.
            open(started.intent, top(), started.requestCode);
        }
        // Finished screens are closed after new ones open, so an activity that starts another and
        // finishes itself is closed from below the new top, and the screen under it is not
        // resumed.
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen.activity().isFinishing()) {
                close(screen);
            }
        }
    }

    private void open(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            // The class is loaded from the intent's component name; a class that cannot be found
            // stops the run.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // As on Android, the caller loses focus and pauses before the new activity is created, and
        // it stops only after the new one is visible.
        if (caller != null && !caller.stopped) {
            if (caller.activity().hasWindowFocus()) {
                caller.controller.windowFocusChanged(false);
            }
            caller.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), caller, intent, requestCode);
        screens.add(screen);
        screen.controller.create();
        if (screen.activity().isFinishing()) {
            // finished in onCreate: Android destroys it without starting it
            screen.started = false;
            screen.stopped = true;
        } else {
            // The full path to a resumed, visible, top activity, in Android's order.
            screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        System.out.println("activity: " + type.getName());
        if (caller != null && !caller.stopped) {
            caller.controller.stop();
            caller.stopped = true;
        }
        // a frame passes, so that the screen is laid out and drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Pictures are named after the activity's simple class name.
        save(screen, type.getSimpleName());
    }

    private void close(Screen screen) {
        // Whether the closing screen was on top decides if it must be paused and if the one below
        // comes back.
        boolean wasTop = screen == top();
        screens.remove(screen);
        if (wasTop && screen.started) {
            screen.controller.pause();
        }
        // A result goes back only for a request code of 0 or more and only while the caller is
        // still open; it carries whatever the closing activity set with setResult.
        if (screen.caller != null && screen.requestCode >= 0 && screens.contains(screen.caller)) {
            ShadowActivity shadow = shadowOf(screen.activity());
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !screens.isEmpty()) {
            Screen below = top();
            // A covered screen was stopped, so it restarts before it resumes; one that was only
            // paused just resumes.
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            below.controller.resume();
            System.out.println("activity: " + below.activity().getClass().getName());
        }
        // The closing activity stops and is destroyed only after the screen below is back, as on
        // Android.
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** A picture of the screen, with any dialog drawn over it, under target/start/. */
    private void save(Screen screen, String name) {
        View root = screen.activity().getWindow().getDecorView();
        // A window not yet laid out has width 0; no picture is taken and pictureCount stays as it
        // is.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : shownDialogs()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog is drawn centred over the activity, matching the offsets tapScreen uses.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // The number is counted before the name is built, so the twelfth picture, taken by shot
        // end, is 12-end.png.
        File file = new File(pictures, String.format("%02d-%s.png", ++pictureCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("picture: " + file);
    }
}
