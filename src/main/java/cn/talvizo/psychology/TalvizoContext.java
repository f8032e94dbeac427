/*
 * Holds one process-wide set of user, session, SDK-token and training-preference values. init
 * creates it once from the application context, and getInstance returns it, so getInstance gives
 * null until init has run. Most fields live only in memory. setAge, setGender, setSdkAppId,
 * setSdkToken and setSdkTokenExpireTime also write through SPUtil, and getAge and getGender read
 * back from SPUtil instead of the field. reset clears the session and profile in memory and in
 * SPUtil, and zeroes the sync time of each program.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.text.TextUtils;

import cn.talvizo.psychology.utils.SPUtil;

import java.util.HashSet;
import java.util.Set;

public class TalvizoContext {

    /**
     * Assigned only by init, and only on its first call, so every later getInstance returns that
     * same object.
     */
    private static TalvizoContext instance;

    private String gender = "男";
    private String deviceAddress;
    private String userId;
    private String headPhoto;
    private boolean loggedIn = false;
    private boolean vip = false;
    private boolean guideOpen = true;
    private boolean guideOpenStudy = true;
    private boolean notifyEnabled = true;

    private String sdkAppId;

    private String baseUrl;
    private long sdkTokenExpireTime;
    private String sdkToken;
    private Set<String> keys = new HashSet<>();
    private String tag = "";
    private String password;

    /**
     * Reads the persisted value through SPUtil, not the age field, so the result reflects
     * whatever setAge last stored.
     */
    public final int getAge() {
        return SPUtil.getAge(context);
    }

    public final void setAge(int age) {
        SPUtil.setAge(context, (this.age = age));
    }

    private int age = 0;
    public final int getModeStudy() {
        return this.modeStudy;
    }

    public final void setModeStudy(int modeStudy) {
        this.modeStudy = modeStudy;
    }

    private int modeStudy = 0;
    public final String getBackgroundMusicStudy() {
        return this.backgroundMusicStudy;
    }

    public final void setBackgroundMusicStudy(String backgroundMusicStudy) {
        this.backgroundMusicStudy = backgroundMusicStudy;
    }

    private String backgroundMusicStudy = "";
    public final boolean isGuideOpenStudy() {
        return this.guideOpenStudy;
    }

    public final void setGuideOpenStudy(boolean guideOpenStudy) {
        this.guideOpenStudy = guideOpenStudy;
    }

    public final boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    public final void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Synchronized, so two threads calling init at once cannot both see null and build two
     * instances. Keeping the application context means the singleton holds no Activity, whatever
     * context is passed in.
     */
    public static final synchronized void init(Context context) {
        if (instance == null) {
            instance = new TalvizoContext(context.getApplicationContext());
        }
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String sessionId;
    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    private String birthDate = "1997-01-01";
    /**
     * Private, so init is the only place an instance is created.
     */
    private TalvizoContext(Context context) {
        this.context = context;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    private String username;
    public final String getRealName() {
        return this.realName;
    }

    public final void setRealName(String realName) {
        this.realName = realName;
    }

    private String realName;
    /**
     * Null or empty ids are ignored. SPUtil is written only when the id differs from the
     * cached one, so repeating the same value costs nothing.
     */
    public final void setSdkAppId(Context context, String sdkAppId) {

        if (!TextUtils.isEmpty(sdkAppId)) {
            if (!sdkAppId.equals(this.sdkAppId)) {
                this.sdkAppId = sdkAppId;
                SPUtil.setSdkAppId(context, sdkAppId);
            }

            return;
        }
    }
    /**
     * The application context from init, used for every SPUtil read and write and for
     * getStringById.
     */
    private final Context context;

    /**
     * Not synchronized and not lazy: it returns whatever init stored, or null if init was never
     * called.
     */
    public static final TalvizoContext getInstance() {
        return instance;
    }

    /**
     * Starts as "0"; reset sets it to an empty string, not back to "0".
     */
    private String deviceId = "0";
    public final Context getContext() {
        return this.context;
    }

    /**
     * Looks the id up in the application's resources, so an id with no string resource throws
     * Resources.NotFoundException.
     */
    public final String getStringById(int resId) {
        return this.context.getString(resId);
    }

    private int mode;
    public final long getSdkTokenExpireTime() {
        return this.sdkTokenExpireTime;
    }

    /**
     * Zero, negative and unchanged values are ignored; otherwise the value is cached and
     * persisted. Because a 0 would be dropped here, reset writes 0 into the field and into SPUtil
     * directly.
     */
    public final void setSdkTokenExpireTime(long sdkTokenExpireTime) {
        if (sdkTokenExpireTime > 0L && sdkTokenExpireTime != this.sdkTokenExpireTime) {
            this.sdkTokenExpireTime = sdkTokenExpireTime;
            SPUtil.setSdkTokenExpireTime(context, this.sdkTokenExpireTime);
            return;
        }
    }

    public final String getSdkToken() {
        return this.sdkToken;
    }

    /**
     * Null or empty tokens are ignored. An accepted token is cached and also stored through
     * SPUtil.setSdkToken.
     */
    public final void setSdkToken(String sdkToken) {
        if (!TextUtils.isEmpty(sdkToken)) {
            if (!sdkToken.equals(this.sdkToken)) {
                this.sdkToken = sdkToken;
                SPUtil.setSdkToken(context, this.sdkToken);
            }
            return;
        }
    }

    /**
     * Zeroes the sync time for every name in TestingResult.PSY_PROGRAM_NAME_NAMES, then clears the
     * in-memory fields and their persisted copies. Writing through instance reaches this same
     * object, since init is the only creator. Fields not listed, such as loggedIn, gender, age,
     * notifyEnabled, baseUrl and sdkAppId, keep their in-memory values.
     */
    public final void reset() {
        String[] names = TestingResult.PSY_PROGRAM_NAME_NAMES;
        int length = names.length;
        int i = 0;

        String name;
        for (; i < length; ++i) {
            name = names[i];
            SPUtil.setDataSyncTime(context, name, 0L);
        }

        instance.username = "";
        instance.sdkToken = null;
        instance.sdkTokenExpireTime = 0L;
        instance.sessionId = null;
        instance.realName = "";
        instance.userId = "";
        instance.headPhoto = "";
        instance.deviceId = "";
        instance.vip = false;
        instance.guideOpenStudy = true;
        instance.guideOpen = true;
        instance.backgroundMusic = "";
        instance.backgroundMusicStudy = "";
        instance.mode = 0;
        instance.modeStudy = 0;

        // The persisted session id becomes null, while the other text values become empty strings.
        SPUtil.setSessionId(context, (String) null);
        SPUtil.setUsername(context, "");
        SPUtil.setName(context, "");
        SPUtil.setUserId(context, "");
        SPUtil.setPhoto(context, "");
        SPUtil.setDeviceId(context,"");
        SPUtil.setVip(context,false);
        SPUtil.setGuideOpenStudy(context,true);
        SPUtil.setGuideOpen(context,true);
        SPUtil.setBackgroundMusicStudy(context,"");
        SPUtil.setBackgroundMusic(context,"");
        SPUtil.setModeStudy(context,0);
        SPUtil.setMode(context,0);

        // Only the persisted phone is cleared here; the userPhone field keeps its value.
        SPUtil.setUserPhone(context,"");

        // Clears the values that setSdkToken and setSdkTokenExpireTime persisted.
        SPUtil.setSdkToken(context, "");
        SPUtil.setSdkTokenExpireTime(context, 0L);

    }
    private int brainWave = 40;

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getHeadPhoto() {
        return this.headPhoto;
    }

    public final void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setVip(boolean vip) {
        this.vip = vip;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final boolean isGuideOpen() {
        return this.guideOpen;
    }

    public final void setGuideOpen(boolean guideOpen) {
        this.guideOpen = guideOpen;
    }

    public final void setBrainWave(int brainWave) {
        this.brainWave = brainWave;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    private String backgroundMusic = "";
    public final String getBackgroundMusic() {
        return this.backgroundMusic;
    }
    public final void setBackgroundMusic(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }
    /**
     * Reads SPUtil, which setGender writes, so the result survives a process restart.
     */
    public final String getGender() {
        return SPUtil.getGender(context);
    }

    public final void setGender(String gender) {
        this.gender = gender;
        SPUtil.setGender(context, gender);
    }

    public final String getDeviceAddress() {
        return this.deviceAddress;
    }

    public final void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final void setBaseUrl(String baseUrl) {
        // Ensures a single trailing slash so relative paths can be appended: "api" becomes "api/",
        // and "api/" is kept as it is. A null argument throws NullPointerException here.
        if (baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = baseUrl + "/";
        }

    }

    private String userPhone;

    public final void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public final String getUserPhone() {
        return userPhone;
    }

}
