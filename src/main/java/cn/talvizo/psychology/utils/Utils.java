/*
 * Two file helpers: one copies an input stream into a file in 1 KB chunks, the other builds the
 * obb directory path for the running package on external storage and creates it if absent.
 */
package cn.talvizo.psychology.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Utils {

    /**
     * Reading stops when read returns 0 or -1. Any exception is printed and swallowed, so callers
     * cannot tell a partial copy from a full one.
     */
    public static void copyStream(InputStream in, File outFile){
        try{
            OutputStream out = new FileOutputStream(outFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getObbDirectory(){
        String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + Cocos2dxHelper.getsPackageName();
        File dir = new File(obbPath);
        if(!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
