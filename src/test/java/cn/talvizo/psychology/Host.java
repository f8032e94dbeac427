package cn.talvizo.psychology;

import cn.talvizo.stubs.server.StubServer;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that the start and the tests share: what the device and the world around the
 * app give it under Robolectric.
 */
public final class Host {

    private Host() {
    }

    /**
     * The stand-in server runs, every sound of the app plays (for a second) as on a device, and the
     * device's shared storage (where the games' .obb files go) is mounted.
     */
    public static StubServer start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return StubServer.start();
    }
}
