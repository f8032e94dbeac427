package org.cocos2dx.lib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the cocos2d-x engine's helper, which is not rebuilt here: it knows the activity
 * that hosts the game, reads entries of the game's .obb file (a zip) and ends the game by
 * finishing that activity.
 */
public class Cocos2dxHelper {

    private static Cocos2dxActivity activity;
    private static String packageName;
    private static ObbFile obbFile;

    static void init(Cocos2dxActivity hostActivity) {
        activity = hostActivity;
        packageName = hostActivity.getPackageName();
    }

    static void release(Cocos2dxActivity hostActivity) {
        if (activity == hostActivity) {
            closeObbFile();
            activity = null;
        }
    }

    public static String getsPackageName() {
        return packageName;
    }

    /** The .obb file named by the hosting activity's obbPath, opened on first use. */
    public static synchronized ObbFile getObbFile() throws IOException {
        // The engine locates the expansion file from the app's version code. This stub opens the
        // hosting activity's obbPath instead, and a failed open throws IOException to the caller.
        if (obbFile == null) {
            obbFile = new ObbFile(activity.obbPath);
        }
        return obbFile;
    }

    static synchronized void closeObbFile() {
        if (obbFile != null) {
            obbFile.close();
            obbFile = null;
        }
    }

    /** Ends the game: the hosting activity finishes. */
    public static void end() {
        if (activity != null) {
            activity.finish();
        }
    }

    public static class ObbFile {
        private final ZipFile zipFile;

        ObbFile(String path) throws IOException {
            zipFile = new ZipFile(path);
        }

        public InputStream getInputStream(String entryName) throws IOException {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName);
            }
            return zipFile.getInputStream(entry);
        }

        void close() {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
