/*
 * Gives the app, under Robolectric, the device and world around it: the server, mounted storage,
 * sounds that end, window focus, Bluetooth with a heart sensor streaming RR intervals from a file,
 * and stored push messages. A test usually calls start first, which rebuilds the app's context
 * singleton for the new Application. It then calls bluetooth to register UartService's binder and
 * switch on a Sensor. After that, run or waitFor move the main looper while the app's own threads
 * get real time. The static fields hold what bluetooth made until releaseBluetooth switches the
 * sensor off, destroys the service and closes the engine.
 */
package cn.talvizo.psychology;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.stubs.sensor.Sensor;
import cn.talvizo.stubs.server.DownloadApi;
import cn.talvizo.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The host's part that the start and the tests share: what the device and the world around the
 * app give it under Robolectric.
 */
public final class Host {

    /**
     * The Sensor switched on by sensor(), or null after sensorOff; a later sensor() call
     * overwrites this reference.
     */
    private static Sensor sensor;
    /**
     * The controller of the UartService made by bluetooth(String), kept so releaseBluetooth can
     * destroy it; null while no Bluetooth is set up.
     */
    private static ServiceController<UartService> uartService;

    private Host() {
    }

    /**
     * The stand-in server runs, the device is as {@link #device()} makes it, and the device's shared
     * storage (where the games' .obb files go) is mounted.
     */
    public static StubServer start() {
        // Done first, so storage is already mounted when freshStart may run the application's
        // onCreate again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freshStart(RuntimeEnvironment.getApplication());
        device();
        // The server starts last, after the context is rebuilt, and its handle goes back to the
        // caller.
        return StubServer.start();
    }

    /**
     * Every sound of the app plays (for a second) as on a device, and where graphics are real (the
     * start) the screen draws what the app invalidates, frame by frame.
     */
    public static void device() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // Every sound is 1000 ms long with no preparation delay. The default events are
            // cleared so that the only event is the end at 1000 ms, which soundEnds handles.
            ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
            sound.events.clear();
            sound.scheduleEventAtOffset(1000, Host::soundEnds);
            return sound;
        });
        // Real draw traversals are turned on only in NATIVE graphics mode; in other modes the
        // setting is left as it is.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            ShadowView.setUseRealDrawTraversals(true);
        }
    }

    /**
     * Screens draw their frames only as the clock runs, as on a device, so that an endless animation
     * (the main screen's waves) doesn't keep the looper from ever being idle.
     */
    public static void framesAsTheClockRuns() {
        // With the choreographer paused, frame callbacks run only when the looper's clock is
        // advanced, for example by run or idleFor.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A sound's end: it completes, or a looping one starts again, once (Robolectric's own looping
     * schedules the next end twice, so that the ends of a long loop fill the memory).
     */
    private static void soundEnds(MediaPlayer player, ShadowMediaPlayer sound) {
        sound.doStop();
        if (player.isLooping()) {
            sound.setCurrentPosition(0);
            // The restart is posted, and the state is checked again when it runs, so a sound the
            // app paused or stopped in between stays silent. A loop that is still started plays
            // another 1000 ms and comes back here.
            sound.getHandler().post(() -> {
                if (sound.getState() == ShadowMediaPlayer.State.STARTED) {
                    sound.doStart();
                }
            });
        } else {
            sound.invokeCompletionListener();
        }
    }

    /**
     * Runs the main looper, giving the app's network threads real time, until done holds (60 s at
     * most: a download notices a stall after 11 s).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of at most 3000 rounds advances the looper 20 ms and sleeps 20 ms of real time, so
        // both clocks reach 60 s before it gives up. A condition that is already true costs no
        // rounds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not get there in 60 s");
        }
    }

    /**
     * The window manager's part: a screen's window has the focus while no dialog of its own shows
     * over it (the games start then). Gives or takes it when that changes.
     */
    public static void focus(ActivityController<? extends Activity> screen) {
        Activity activity = screen.get();
        boolean focus = true;
        // Every dialog Robolectric recorded as shown is looked at, but only one that is still
        // showing and owned by this activity takes the focus away.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may wrap the activity, for example in a themed context, so base
            // contexts are unwound until an Activity or a plain Context is reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            focus &= !(dialog.isShowing() && owner == activity);
        }
        // The callback fires only on a change, so repeated calls never deliver the same focus
        // twice.
        if (focus != activity.hasWindowFocus()) {
            screen.windowFocusChanged(focus);
        }
    }

    /** Runs the main looper for that long, in steps, giving the engine's and the network's threads real time too. */
    public static void run(long millis) throws InterruptedException {
        // Looper time moves in 100 ms steps with a 2 ms real sleep each, so run(20000) is 200
        // steps and about 0.4 s of real time. A duration that is not a multiple of 100 rounds up:
        // run(150) advances 200 ms.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** The next activity the app starts, once it does. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The array keeps the first one
        // found, and the short-circuit stops later polls from consuming another intent.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The device's Bluetooth: the adapter on, UartService bound for bindService, and the sensor
     * stand-in on with the RR file the setting talvizo.sensorFile names (else its default file),
     * unless the setting talvizo.sensor is "off".
     */
    public static void bluetooth() {
        // With talvizo.sensor set to "off" this becomes bluetooth(null). Otherwise it uses the
        // file named by talvizo.sensorFile, or Sensor.DEFAULT_FILE when that property is unset.
        bluetooth("off".equals(System.getProperty("talvizo.sensor")) ? null
                : System.getProperty("talvizo.sensorFile", Sensor.DEFAULT_FILE));
    }

    /** The same, with the sensor streaming that RR file, or no sensor if it is null. */
    public static void bluetooth(String rrFile) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled and both Bluetooth permissions are granted, so the app's checks
        // pass without a prompt.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The service is only created. Its binder is registered so that any bindService for
        // UartService gets it. Each call makes a new service, so MusicPlayActivityTest.open
        // releases the old one first.
        uartService = Robolectric.buildService(UartService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                uartService.get().onBind(new Intent(app, UartService.class)));
        // With a null file only the adapter and service exist, and a test can switch the sensor on
        // later with sensor().
        if (rrFile != null) {
            sensor(rrFile);
        }
    }

    /** A file of those RR intervals (ms), one a line, for the sensor stand-in. */
    public static String rrFile(int... intervals) throws IOException {
        // Each call makes a new temporary file, deleted when the JVM exits: rrFile(800, 1000)
        // writes "800\n1000\n" and returns its path.
        File file = File.createTempFile("rr-intervals", ".txt");
        file.deleteOnExit();
        StringBuilder lines = new StringBuilder();
        for (int interval : intervals) {
            lines.append(interval).append('\n');
        }
        Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The music packs of both modes in the app's storage, as a user who downloaded them before has them. */
    public static void musicPacks() throws IOException {
        // The packs go under the mind folder of the context's base URL, so that URL must be set
        // first, as MusicPlayActivityTest.logIn does; existing files are overwritten.
        File mind = new File(TalvizoContext.getInstance().getBaseUrl(), "mind");
        mind.mkdirs();
        for (String pack : new String[]{"bj.pk", "sleep_v.pk", "sleep_m.pk", "study_v.pk", "study_m.pk"}) {
            Files.write(new File(mind, pack).toPath(), DownloadApi.publishedFile(pack));
        }
    }

    /** The sensor stand-in switched on near the device, streaming that RR file. */
    public static void sensor(String rrFile) {
        Application app = RuntimeEnvironment.getApplication();
        sensor = Sensor.switchOn(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(), rrFile);
    }

    /** The sensor stand-in switched off, if it was on: its link drops. */
    public static void sensorOff() {
        if (sensor != null) {
            sensor.switchOff();
        }
        // Cleared whether or not a sensor was on, so a second call does nothing.
        sensor = null;
    }

    /** Bluetooth and the engine as a new run finds them: the sensor off, the service gone, the engine closed. */
    public static void releaseBluetooth() {
        // The sensor goes first, so its link drops while the service still exists; each later step
        // is skipped when its part was never set up.
        sensorOff();
        if (uartService != null) {
            uartService.destroy();
        }
        if (Engine.engine != null) {
            Engine.engine.close();
        }
        uartService = null;
    }

    /**
     * A push message arrives: the push service, which runs outside the app, stores it in the app's
     * database as it delivers it, with its id and the time it came.
     */
    public static void push(Context context, String body) {
        // A helper of its own opens the app's database and is closed after the insert, so the row
        // is stored before the call returns.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DatabaseManager.DATABASE_NAME);
        new DaoMaster(helper.getWritableDatabase()).newSession().getPushMsgDao()
                .insert(new PushMsg(null, null, null, body, UUID.randomUUID().toString(), System.currentTimeMillis()));
        helper.close();
    }

    /**
     * Each test's application is a new start of the app, as a new process would be: the app's
     * context singleton, which only the first start of the JVM would make, is made for it again,
     * so that replies reach this application's bus, and the engine takes the new storage path.
     */
    private static void freshStart(Application app) {
        // Nothing happens when there is no singleton yet or it already belongs to this
        // Application. Otherwise the singleton is cleared and rebuilt by onCreate, and Engine's
        // dataPath is cleared so the engine takes the new storage path.
        if (TalvizoContext.getInstance() != null && TalvizoContext.getInstance().getContext() != app) {
            try {
                Field instance = TalvizoContext.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
                app.onCreate();
                Field dataPath = Engine.class.getDeclaredField("dataPath");
                dataPath.setAccessible(true);
                dataPath.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing field or refused access becomes an unchecked exception that fails the
                // test at its start.
                throw new IllegalStateException(e);
            }
        }
    }
}
