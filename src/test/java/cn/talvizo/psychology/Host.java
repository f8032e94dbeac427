package cn.talvizo.psychology;

import android.app.Application;
import android.content.Context;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.stubs.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import java.util.UUID;

/**
 * The host's part that the start and the tests share: what the device and the world around the
 * app give it under Robolectric.
 */
public final class Host {

    private Host() {
    }

    /** The stand-in server runs, and every sound of the app plays (for a second) as on a device. */
    public static StubServer start() {
        freshStart(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return StubServer.start();
    }

    /**
     * A push message arrives: the push service, which runs outside the app, stores it in the app's
     * database as it delivers it, with its id and the time it came.
     */
    public static void push(Context context, String body) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DatabaseManager.DATABASE_NAME);
        new DaoMaster(helper.getWritableDatabase()).newSession().getPushMsgDao()
                .insert(new PushMsg(null, null, null, body, UUID.randomUUID().toString(), System.currentTimeMillis()));
        helper.close();
    }

    /**
     * Each test's application is a new start of the app, as a new process would be: the app's
     * context singleton, which only the first start of the JVM would make, is made for it again,
     * so that replies reach this application's bus.
     */
    private static void freshStart(Application app) {
        if (TalvizoContext.getInstance() != null && TalvizoContext.getInstance().getContext() != app) {
            try {
                Field instance = TalvizoContext.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            app.onCreate();
        }
    }
}
