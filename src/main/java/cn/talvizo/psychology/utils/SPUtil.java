/*
 * Stores and reads user, device and app settings in one private SharedPreferences file named
 * setting. Every setter follows the same steps: open the file, take an editor, put one key and
 * hand the editor to commitEditor, so each call is its own write. Getters return a fixed default
 * when the key is absent. Keys are plain strings shared with any other code that reads this file,
 * so renaming one here leaves the old stored value unread.
 */
package cn.talvizo.psychology.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Date;

/**
 * 配置存储类
 */
public class SPUtil {
    /**
     * apply, available from API 9, updates the in-memory preferences at once and writes to disk in
     * the background; commit, used on older versions, writes synchronously. Either way, a later
     * read in the same process sees the new value.
     */
    private static void commitEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Each setter builds its own editor, so calling several in a row makes several separate
     * writes, applied in call order.
     */
    public static void setSessionId(Context context, String sessionId) {
        // getSharedPreferences returns the same shared instance for a given name within a process,
        // so these repeated lookups do not reload the file.
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sessionId", sessionId);
        commitEditor(editor);
    }



    public static void setUsername(Context context, String username) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        commitEditor(editor);
    }

    public static void setName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", name);
        commitEditor(editor);
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is user_id, with an underscore, unlike sessionId and username above.
        editor.putString("user_id", userId);
        commitEditor(editor);
    }

    public static void setPhoto(Context context, String photo) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("photo", photo);
        commitEditor(editor);
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", password);
        commitEditor(editor);
    }

    /**
     * Stored as a boolean under is_vip, a key whose name differs from the method's.
     */
    public static void setVip(Context context, boolean vip) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_vip", vip);
        commitEditor(editor);
    }

    public static void setGuideOpen(Context context, boolean open) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guide_open", open);
        commitEditor(editor);
    }

    /**
     * The study variant writes its own key, guide_open_study, so it and guide_open are independent
     * flags.
     */
    public static void setGuideOpenStudy(Context context, boolean open) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guide_open_study", open);
        commitEditor(editor);
    }

    /**
     * mode and mode_study are separate ints; this setter writes only mode.
     */
    public static void setMode(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mode", mode);
        commitEditor(editor);
    }

    public static void setModeStudy(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mode_study", mode);
        commitEditor(editor);
    }

    /**
     * background_music and background_music_study are independent string keys; each setter writes
     * only its own.
     */
    public static void setBackgroundMusic(Context context, String bgMusic) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("background_music", bgMusic);
        commitEditor(editor);
    }

    public static void setBackgroundMusicStudy(Context context, String bgMusic) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("background_music_study", bgMusic);
        commitEditor(editor);
    }

    /**
     * Stored under device_id; setDeviceAddress below uses the separate key device_address.
     */
    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", deviceId);
        commitEditor(editor);
    }

    public static void setGender(Context context, String gender) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gender", gender);
        commitEditor(editor);
    }

    /**
     * Returns the stored gender string, or 男 when none has been saved.
     */
    public static String getGender(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        return prefs.getString("gender", "男");
    }

    /**
     * Returns 15 until setAge, or setIntPreference with the key age, has stored a value.
     */
    public static int getAge(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        return prefs.getInt("age", 15);
    }

    public static void setAge(Context context, int age) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("age", age);
        commitEditor(editor);
    }

    /**
     * Writes true under not_first; no method in this class sets it back to false or reads it.
     */
    public static void setNotFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("not_first", true);
        commitEditor(editor);
    }

    public static void setDeviceAddress(Context context, String deviceAddress) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_address", deviceAddress);
        commitEditor(editor);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static void setPushNotification(Context context, Boolean open) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("push_notification", open);
        commitEditor(editor);
    }

    public static void setDataSyncTimeNow(Context cxt, String dataType) {
        // Records the current time as epoch milliseconds from Date.getTime.
        setDataSyncTime(cxt,dataType,(new Date()).getTime());
    }

    public static void setDataSyncTime(Context context,String dataType,long timestamp) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is built from the type, so each type keeps its own timestamp: dataType mood
        // becomes data_sync_type_mood.
        editor.putLong("data_sync_type_" + dataType, timestamp);
        commitEditor(editor);
    }


    public static long getDataSyncTime(Context context, String dataType) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        // Returns 0 for a type with no stored time.
        return prefs.getLong("data_sync_type_" + dataType, 0);
    }

    /**
     * Writes any int key in the same file, so it can overwrite a named setting:
     * setIntPreference(context, "age", 20) makes getAge return 20.
     */
    public static void setIntPreference(Context context,String key,int value){
        SharedPreferences prefs=context.getSharedPreferences("setting",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt(key,value);
        commitEditor(editor);
    }

    /**
     * 标记第一次进入
     */
    public static void markFirstEnter(Context context){
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstEnter", true);
        commitEditor(editor);
    }

    /**
     * 判断第一次进入
     */
    public static boolean isFirstEnter(Context context){
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        // False until markFirstEnter has run once, and true from then on; no method in this class
        // clears the flag.
        return prefs.getBoolean("isFirstEnter", false);
    }

    /**
     * 设置用户手机号
     */
    public static void setUserPhone(Context context, String userPhone) {
        SharedPreferences prefs = context.getSharedPreferences("setting",
                Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userPhone", userPhone);
        commitEditor(editor);
    }


    /*****************************
     * Cioo Sdk usage
     ******************************/
    public static void setSdkToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("cioo_sdk_token", token);
        commitEditor(editor);
        // The debug line, with an empty tag, is logged right after the write is handed to
        // commitEditor.
        Log.d("", ":[D]:setToken");
    }

    public static void setSdkTokenExpireTime(Context context, long value) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Stored as a long under cioo_sdk_token_expireTime, next to the token; the unit is
        // whatever the caller passes.
        editor.putLong("cioo_sdk_token_expireTime", value);
        commitEditor(editor);
    }

    public static void setSdkAppId(Context context, String appid) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Saved under cioo_sdk_app_id, alongside the other cioo_sdk_ keys.
        editor.putString("cioo_sdk_app_id", appid);
        commitEditor(editor);
    }


}
