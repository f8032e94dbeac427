/*
 * Wraps android.util.Log with a master switch and a level filter, and can append each logged
 * message to a dated text file. Each public method passes its level letter to logWithLevel. Only
 * while enabled is true, that method picks a Log call from the level and logLevel, then hands the
 * line to appendToFile if writeToFile is set. As initialised, enabled is false, so nothing is
 * logged until the flag is changed.
 */
package cn.talvizo.psychology.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {

    // 日志文件名
    private static String logFileName = "jxb_debug.txt";
    // 日志输出等级
    private static char logLevel = 'v';
    // 日志输出等级默认值
    private static int defaultLevel = Log.VERBOSE;

    // 是否创建日志目录
    private static Boolean createDirectories = true;

    // 是否启用日志功能
    private static Boolean enabled = false;

    // 是否将日志信息输出到文件
    private static Boolean writeToFile = true;

    /**
     * 日志信息输出目录
     */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * Both formatters are used only inside the synchronized appendToFile, so no two threads use
     * them at the same time.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * debug输出日志
     */
    public static void debug(String tag, String msg) {
        logWithLevel(tag, msg, 'd');
    }

    /**
     * info输出日志
     */
    public static void info(String tag, String msg) {
        logWithLevel(tag, msg, 'i');
    }

    /**
     * 输出全部信息
     */
    public static void verbose(String tag, String msg) {
        logWithLevel(tag, msg, 'v');
    }

    /**
     * 获取相应等级的日志输出
     */
    private static void logWithLevel(String tag, String msg, char level) {
        // Any case the level tests do not match, including a level the filter rejects, is written
        // with Log.v; the file write below does not depend on the level at all.
        if (enabled) {
            if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            if (writeToFile) {
                appendToFile(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 把日志信息输出到文件
     */
    private static synchronized void appendToFile(String level, String tag, String text) {
        // The folder is created with mkdir, which makes only the last directory, so it can be
        // created only if the external storage directory itself exists.
        String path = externalStorageDir + "/jxb_debug/";
        try {
            File folder = new File(path);
            if (createDirectories && !folder.exists()) {
                folder.mkdir();
            }

            if (!folder.exists()) {
                return;
            }

            if (!folder.isDirectory()) {
                return;
            }
        } catch (SecurityException se) {
            return;
        }

        Date date = new Date();
        String currentFile = dateFormat.format(date);
        String time = dateTimeFormat.format(date);

        // Fields are separated by four spaces; each call appends one line to a file whose name is
        // the current date followed by logFileName.
        String line = time + "    " + level + "    " + tag + "    " + text;

        File file = new File(path, currentFile + logFileName);

        try {
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter output = new BufferedWriter(fw);
            output.write(line);
            output.newLine();
            output.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
