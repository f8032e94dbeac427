package cn.talvizo.stubs.engine;

import android.os.Handler;
import android.os.Looper;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.event.SensorEvent;
import cn.talvizo.psychology.mind.music.MusicControl;
import cn.talvizo.psychology.mind.music.MusicFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for MusicControl's natives in libmood-regulation (not loadable here), as a Robolectric
 * shadow (src/test/resources/robolectric.properties). It plays no sound. The music of a type is the
 * files of the mode's resource pack in the engine's data path, mind/: the background sounds (type
 * 1) in bj.pk, the music (0) and the guide (2) in the mode's _m and _v packs, the mode following
 * the engine's program (music_mind_type: 0 sleep, 1 study); a pack holds sub-type/name.wav files.
 * Once a play list is set it keeps the session's time on the main looper's clock: while the engine
 * runs, each second queues onEngineState(duration, time played, 2), or 1 while it is paused; the
 * first track, the tracks and background sounds set, and the end of the session (mind value 2, in
 * ms) go out through MoodRegulation's queue, the end as a finished session.
 */
@Implements(MusicControl.class)
public class ShadowMusicControl {

    private static final int SECOND = 1000;
    private static final int PLAYING = 2;
    private static final int PAUSED = 1;

    @RealObject
    private MusicControl real;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private List<String> tracks = new ArrayList<>();
    private long played;
    private boolean playing;

    private final Runnable second = new Runnable() {
        @Override
        public void run() {
            Engine engine = Engine.engine;
            if (engine == null || engine.getMusicControl() != real) {
                return;
            }
            int state = engine.getState();
            if (state == Engine.ENGINE_PLAY_STATE_STARTED || state == Engine.ENGINE_PLAY_STATE_RESUMED) {
                if (!playing && played == 0 && !tracks.isEmpty()) {
                    switched(0, tracks.get(0));
                }
                playing = true;
                played += SECOND;
            } else if (state == Engine.ENGINE_PLAY_STATE_PAUSED) {
                playing = false;
            } else {
                clock.postDelayed(this, SECOND);
                return;
            }
            int duration = MoodRegulation.get().readMind(2);
            MoodRegulation.queue(SensorEvent.ENGINE, duration, (int) Math.min(played, duration), playing ? PLAYING : PAUSED, null);
            if (played >= duration) {
                MoodRegulation.get().stop(Engine.MIND_FINISH_FLAG_OVER);
            } else {
                clock.postDelayed(this, SECOND);
            }
        }
    };

    @Implementation
    protected MusicFile[] getMusicOfType0(int type) {
        String[] programs = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.music_mind_type);
        String mode = programs[1].equals(ReflectionHelpers.getField(MoodRegulation.get(), "program")) ? "study" : "sleep";
        String pack = type == MusicControl.MUSIC_TYPE_BACKGROUND ? "bj.pk"
                : mode + (type == MusicControl.MUSIC_TYPE_MUSIC ? "_m.pk" : "_v.pk");
        List<MusicFile> files = new ArrayList<>();
        String path = ReflectionHelpers.getStaticField(Engine.class, "dataPath") + "mind/" + pack;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String[] parts = entry.getName().split("/");
                if (!entry.isDirectory() && parts.length == 2) {
                    files.add(new MusicFile(parts[1].replaceFirst("\\.[^.]*$", ""), parts[0], files.size()));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return files.toArray(new MusicFile[0]);
    }

    /** The session's tracks, one a line; the session's clock starts. */
    @Implementation
    protected int setMusicList(int playMode, String list, int id) {
        tracks = Arrays.asList(list.split("\n"));
        played = 0;
        playing = false;
        clock.removeCallbacks(second);
        clock.postDelayed(second, SECOND);
        return 0;
    }

    /** A track of the list (mark 0) or a background sound of the packs (mark 1) now plays; -1 for none such. */
    @Implementation
    protected int setMusic(String name, int markType) {
        MusicFile[] backgrounds = markType == 1 ? getMusicOfType0(MusicControl.MUSIC_TYPE_BACKGROUND) : null;
        boolean known = markType == 0 ? tracks.contains(name)
                : backgrounds != null && Arrays.stream(backgrounds).anyMatch(file -> file.getName().equals(name));
        if (!known) {
            return -1;
        }
        // the switch is told once the caller is done, as the player takes it up after the call
        clock.post(() -> switched(markType, name));
        return 0;
    }

    private static void switched(int markType, String name) {
        MoodRegulation.queue(SensorEvent.MUSICS, 1, markType, 0, name);
    }
}
