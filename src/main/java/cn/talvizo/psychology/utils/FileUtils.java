/*
 * Static helpers for files on Android storage: checking and creating paths, deleting directory
 * contents, copying an asset out of the APK, renaming, and finding the external data, storage and
 * OBB directories. The directory getters fall back to fixed paths or the primary external storage
 * directory when the platform call gives nothing usable. Several helpers catch exceptions, print
 * them, and report failure through a false or null return, or not at all.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class FileUtils {
    /**
     * check sd card is exist of not
     * @return File State
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * check if a file exists
     * @param path file path
     * @return File State or not
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            // Any exception while checking, including SecurityException, yields false rather than
            // propagating.
            return file.exists();
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * create files' parent dirs
     * @param path file path
     */
    public static void createParentDirs(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Whether mkdirs succeeds is not checked, so callers learn of failure only when they
            // write.
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * delete folder under directory
     * @param strDir directory
     * @return true if delete successfully
     */
    public static boolean deleteDirectory(String strDir) {
        if (TextUtils.isEmpty(strDir)) {
            return false;
        }

        // Deletes everything inside strDir, recursing so subdirectories are emptied before their
        // own delete; strDir itself is kept. Individual delete results are ignored, so true only
        // means no SecurityException occurred.
        try {
            File file = new File(strDir);
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getPath());
                }
                f.delete();
            }
            return true;
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return false;
    }

    /**
     * copy assets to dir / assetName
     * @param ctx 上下文
     * @param destDir
     * @param assetName 需要拷贝的资源文件名
     */
    public static void copyAssetToDir(Context ctx, String destDir, String assetName) {

        File destination = new File(destDir);
        if (!destination.exists()) {
            // A failed mkdirs is only logged; the copy is still attempted and then fails with an
            // IOException that is printed.
            if (!destination.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
        }
        try {
            InputStream is = ctx.getResources().getAssets().open(assetName);
            System.err.println("");
            File file = new File(destination, assetName);
            // FileOutputStream truncates an existing file of the same name, so the copy overwrites
            // it; data moves in 1 KB chunks until read returns -1.
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * get external files dir path
     * @param ctx 上下文对象
     */
    public static String getExternalDataDirPath(Context ctx) {
        File externalFilesDir = ctx.getExternalFilesDir(null);
        String dirPath;
        if (isExternalStorageMounted() && externalFilesDir != null) {
            dirPath = externalFilesDir.getAbsolutePath();
        } else {
            // Fixed fallback used when storage is not mounted or getExternalFilesDir returns null.
            dirPath = "/sdcard/Android/data/talvizo/files";
        }
        return dirPath;
    }


    /**
     * get sdcard mount path from /proc/mounts, falls back to the external storage directory
     * @return sdcard path
     */
    public static String getExternalStoragePath() {
        Runtime runtime = Runtime.getRuntime();
        String path = null;
        try {
            Process proc = runtime.exec("cat /proc/mounts");
            BufferedInputStream in = new BufferedInputStream(proc.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Picks the mount line for the secure-apps folder on the sdcard; its second
                    // space-separated field is the mount point, e.g. "/mnt/sdcard/.android_secure"
                    // becomes "/mnt/sdcard".
                    if (line.contains("sdcard") && line.contains(".android_secure")) {
                        String[] fields = line.split(" ");
                        if (fields != null && fields.length >= 5) {
                            path = fields[1].replace("/.android_secure", "");
                            return path;
                        }
                    }

                    // After the first line that does not match, this waits for cat to finish;
                    // exitValue's result is discarded, so the loop simply keeps reading.
                    if (proc.waitFor() != 0) {
                        proc.exitValue();
                    }
                }
            } catch (Exception e) {
            } finally {
                // The finally block closes both readers even when the loop returns early.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        // Reached when no matching mount line is found or any exception occurs, since both catch
        // blocks are empty.
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * rename files (rename, not move)
     * @param oldfilePath
     * @param newfilePath
     */
    public static void renameFile(String oldfilePath, String newfilePath) {
        // Nothing happens when the paths are equal, the source is missing, or the target already
        // exists; renameTo's boolean result is dropped.
        if (!oldfilePath.equals(newfilePath)) {
            File oldfile = new File(oldfilePath);
            File newfile = new File(newfilePath);
            if (!oldfile.exists()) {
                return;
            }
            if (newfile.exists()) {
                System.out.println(newfilePath + "已经存在！");
            } else {
                oldfile.renameTo(newfile);
            }
        } else {
            System.out.println("新文件名和旧文件名相同...");
        }
    }

    /**
     * get obb dir path, if there is no obb dirs, create it
     * @param ctx 上下文对象
     * @return obb dir path
     */
    public static String getObbDirPath(Context ctx) {
        File obbDir = ctx.getObbDir();
        // When the platform gives no OBB dir, a fixed path under external storage is used instead,
        // but only if storage is mounted.
        if (obbDir == null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            obbDir = new File(Environment.getExternalStorageDirectory() + "/Android/obb/cn.talvizo.jxb_new");
            if (!obbDir.exists() && !obbDir.mkdirs()) {
                return null;
            }
        } else if (!obbDir.exists() && !obbDir.mkdirs()) {
            return null;
        }

        String obbPath = obbDir.getAbsolutePath();
        // A trailing slash is added so callers can append a file name directly; null means the
        // directory could not be found or created.
        if (!obbPath.endsWith("/")) {
            obbPath += "/";
        }
        return obbPath;
    }
}
