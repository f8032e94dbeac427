/*
 * Restores a saved login from the "setting" preferences into the TalvizoContext singleton when the
 * process starts, then sets up the FileDownloader library. TalvizoContext.init must run first,
 * because every later step reads or writes through getInstance. The device id is set to "1" before
 * the session check. A process with no stored session keeps that value, while a stored session
 * replaces it with the saved "device_id". Downloads use plain URL connections with 15-second
 * connect and read timeouts and no proxy.
 */
package cn.talvizo.psychology;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.net.Proxy;

public class TalvizoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any TalvizoContext.getInstance call below, since they all use the
        // instance created here.
        TalvizoContext.init(this);

        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        String newSession = prefs.getString("sessionId", "");
        // Default device id. It survives only when no session is stored; otherwise it is replaced
        // further down, with "" if the "device_id" key is missing rather than "1".
        TalvizoContext.getInstance().setDeviceId("1");
        Log.d("application","session present:"+!TextUtils.isEmpty(newSession));
        if (!TextUtils.isEmpty(newSession)) {
            // Logs the context's values before the restore, so these are whatever TalvizoContext
            // holds by default, not the stored ones.
            Log.d("application-before","user_id="+TalvizoContext.getInstance().getUserId()+
                    "\nname="+TalvizoContext.getInstance().getRealName()
                    +"\nsession_id set:"+!TextUtils.isEmpty(TalvizoContext.getInstance().getSessionId())
                    +"\nhead photo init:"+TalvizoContext.getInstance().getHeadPhoto()
                    +"\nis login:"+TalvizoContext.getInstance().isLoggedIn());
            Log.d("application","newSession is empty:"+TextUtils.isEmpty(newSession)+"\n"+newSession.length());
            // Repeats the outer condition, so inside the outer block this branch is always taken.
            if(!TextUtils.isEmpty(newSession)) {
                // restore the stored login state
                TalvizoContext.getInstance().setLoggedIn(true);
                // When a key is missing, strings default to "", numbers to 0, vip to false, and
                // both guide flags and push notifications to true.
                TalvizoContext.getInstance().setUsername(prefs.getString("username", ""));
                TalvizoContext.getInstance().setRealName(prefs.getString("name", ""));
                TalvizoContext.getInstance().setSessionId(newSession);
                TalvizoContext.getInstance().setUserId(prefs.getString("user_id", ""));
                TalvizoContext.getInstance().setHeadPhoto(prefs.getString("photo", ""));
                TalvizoContext.getInstance().setDeviceId(prefs.getString("device_id", ""));
                TalvizoContext.getInstance().setVip(prefs.getBoolean("is_vip", false));
                TalvizoContext.getInstance().setGuideOpen(prefs.getBoolean("guide_open", true));
                TalvizoContext.getInstance().setGuideOpenStudy(prefs.getBoolean("guide_open_study", true));
                TalvizoContext.getInstance().setBrainWave(prefs.getInt("brain_wave", 0));
                TalvizoContext.getInstance().setMode(prefs.getInt("mode", 0));
                TalvizoContext.getInstance().setModeStudy(prefs.getInt("mode_study", 0));
                TalvizoContext.getInstance().setBackgroundMusic(prefs.getString("background_music", ""));
                TalvizoContext.getInstance().setBackgroundMusicStudy(prefs.getString("background_music_study", ""));
                TalvizoContext.getInstance().setDeviceAddress(prefs.getString("device_address",""));
                TalvizoContext.getInstance().setNotifyEnabled(prefs.getBoolean("push_notification", true));
            }
        }
        // Turns off the download library's own logging.
        FileDownloadLog.NEED_LOG = false;
        // Timeouts are in milliseconds; Proxy.NO_PROXY makes every download connect directly,
        // ignoring any system proxy.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection
                .Creator(new FileDownloadUrlConnection.Configuration()
                .connectTimeout(15000).readTimeout(15000).proxy(Proxy.NO_PROXY)));
    }
}
