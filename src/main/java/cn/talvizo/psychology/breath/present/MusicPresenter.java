/*
 * Wraps one looping MediaPlayer built from a bundled raw resource; start, pause and stop act only
 * when the player exists.
 */
package cn.talvizo.psychology.breath.present;

import android.content.Context;
import android.media.MediaPlayer;

import cn.talvizo.psychology.R;

public class MusicPresenter {

    private MediaPlayer player;

    public MusicPresenter(Context context) {
        if (context == null) {
            throw new RuntimeException("Please use a non-null context.");
        }
        player = MediaPlayer.create(context, R.raw.test_music);
        player.setLooping(true);
    }

    public final void start() {
        if (player != null) {
            player.start();
        }
    }

    public final void pause() {
        // Pausing an idle player does nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Stop also releases the player, so a new MusicPresenter is needed to play again.
     */
    public final void stop() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }


}
