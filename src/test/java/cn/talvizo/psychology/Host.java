package cn.talvizo.psychology;

import android.content.Context;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.stubs.server.StubServer;

import org.robolectric.shadows.ShadowMediaPlayer;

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
}
