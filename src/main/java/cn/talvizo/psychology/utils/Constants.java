/*
 * Holds the report titles shown in the app and the server endpoints it calls. Each host is read
 * once from a system property and falls back to a built-in default. Every user, WeChat, SMS,
 * upload, video and download URL is built by adding a path to baseUrl.
 */
package cn.talvizo.psychology.utils;

/**
 * All Consts
 */
public class Constants
{
    /**
     * Chinese display titles, one per session report type; unlike the URLs, these fields are not
     * final.
     */
    public static String positiveEmotionReport = "积极情绪报告";
    public static String focusBoostReport = "提升专注报告";
    public static String healthCheckReport = "健康检测报告";
    public static String stressReliefReport = "静修减压报告";
    public static String sleepAidReport = "静修舒眠报告";
    public static String healthPreservationReport = "静修养生报告";
    public static String brainWaveReport = "脑波催眠报告";
    public static String energyRestoreReport = "精力再生报告";

    /***************  服务器地址 (a system property of the same name points each at another host)  ****************/
    public static final String backendHost = System.getProperty( "talvizo.backendHost", "http://api.backend.example:8086" );
    /**
     * Read from talvizo.platformHost; like every host here it is read only once, when the class is
     * first loaded, so an overriding property must be set before then.
     */
    public static final String platformHost = System.getProperty( "talvizo.platformHost", "http://203.0.113.10:10080" );
    public static final String updateHost = System.getProperty( "talvizo.updateHost", "http://api.update-server.example:8086" );
    /**
     * avatarHost is read from the talvizo.imageHost property.
     */
    public static final String avatarHost = System.getProperty( "talvizo.imageHost", "http://api.mindcare.example:8086" );

    public static final String[] apiPrefixes = new String[] { "/api/" };
    /**
     * Uses the first and only prefix, so with backend host B every URL below is B/api/ followed by
     * its path, for example B/api/register.
     */
    public static final String baseUrl = backendHost + apiPrefixes[ 0 ];
    /***************  用户接口  ****************/
    /*  注册用户  */
    public static final String registerUrl = baseUrl + "register";
    /*  登录  */
    public static final String loginUrl = baseUrl + "login";
    /*  注销  */
    public static final String logoutUrl = baseUrl + "logout";
    /*  上传头像  */
    public static final String uploadImageUrl = baseUrl + "users/uploadImage";
    /*  修改头像  */
    public static final String editImageUrl = baseUrl + "users/editImage";
    /*  获得基本信息  */
    public static final String basicInfoUrl = baseUrl + "users/basicInfo/";
    /*  修改用户信息  */
    public static final String editUrl = baseUrl + "users/edit";
    /*  用户激活  */
    public static final String activationUrl = baseUrl + "users/activation";


    /***************  微信接口  ****************/
    /*  获取绑定列表  */
    public static final String weixinBindListUrl = baseUrl + "weixin/get_bind_list";
    /*  回复绑定信息  */
    public static final String weixinReplyBindUrl = baseUrl + "weixin/reply_bind";
    /*  移除绑定信息  */
    public static final String weixinRemoveBindUrl = baseUrl + "weixin/remove_bind";

    /***************  获得验证码  ****************/
    /*  获取验证码  */
    public static final String smsCodeUrl = baseUrl + "smscode";

    /***************  密码重置  ****************/
    /*  密码重置  */
    public static final String resetPasswordUrl = baseUrl + "resetpassword";

    /***************  上传数据  ****************/
    /*  上传数据 */
    public static final String uploadDataUrl = baseUrl + "users/upload_data";

    /***************  视频列表  ****************/
    /*  获取视频列表 */
    public static final String videoListUrl = baseUrl + "video/videolist/";

    /***************  视频地址  ****************/
    public static final String videoUrl = baseUrl + "video/videourl/";

    /***************  下载数据  ****************/
    public static final String downDataUrl = baseUrl + "users/down_data";

    /***************  绑定设备推送 ****************/
    public static final String deviceTokenUrl = baseUrl + "users/devicetoken";

    /***************  游戏与资源下载服务器 (a system property of the same name points each at another host)  ****************/
    public static final String resourceHost = System.getProperty( "talvizo.psyappHost", "http://www.psyapp.example:8086" );
    /**
     * resourceHost and apkHost are read from talvizo.psyappHost and talvizo.psyappApiHost, and
     * unlike the API endpoints they get no /api/ prefix here.
     */
    public static final String apkHost = System.getProperty( "talvizo.psyappApiHost", "http://api.psyapp.example:8086" );
}
