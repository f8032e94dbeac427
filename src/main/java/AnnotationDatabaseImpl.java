/*
 * Describes, as plain strings, which classes carry which injection annotations and which types
 * take part in injection. Each fill method is handed a container owned by the caller and only adds
 * to it or replaces entries in it. Three methods fill a two-level map: it is keyed first by the
 * annotation's qualified name, then by a class's qualified name, and each class maps to the names
 * of its annotated fields, methods or constructors. The other two add names to a flat set. The
 * methods read no instance state and share nothing with one another, so they can be called in any
 * order.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * The class has no fields. Every answer comes from string literals inside the overridden methods,
 * and nothing here checks those strings against the real classes. If a field, method, constructor
 * or class is renamed, its literal here has to change with it to keep matching.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
     * Fills the caller's map for three field annotations: InjectExtra, Inject and InjectView. Each
     * annotation gets its own inner map of class name to field-name set.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames( HashMap<String, Map<String, Set<String>>> map ) {
        Map<String, Set<String>> classNameMap=null;
        Set<String> fieldNameList=null;

        // Get-or-create: if the caller's map already holds an inner map for this annotation, that
        // map is reused. Any classes already stored under it therefore survive. A new map is
        // created and stored under the annotation name only when none exists.
        classNameMap=map.get("roboguice.inject.InjectExtra");
        if( classNameMap==null ) {
            classNameMap=new HashMap<String, Set<String>>();
            map.put("roboguice.inject.InjectExtra",classNameMap);
        }

        // A fresh set is allocated for every class because the previous set is now held inside the
        // map. Adding to the old set instead would merge this class's names into the previous
        // class's entry.
        fieldNameList=new HashSet<String>();
        fieldNameList.add("isReload");
        fieldNameList.add("from");
        // put replaces any set already stored for this class under this annotation; it does not
        // merge into it. MusicPlayActivity gets {isReload, from} here and a separate
        // seventeen-name set under InjectView. The two sets sit in different inner maps, so
        // neither overwrites the other.
        classNameMap.put("cn.talvizo.psychology.MusicPlayActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("linkUrl");
        // WebViewActivity likewise appears twice: linkUrl here as an extra, and webView further
        // down under InjectView. The two live under separate annotation keys.
        classNameMap.put("cn.talvizo.psychology.WebViewActivity",fieldNameList);

        // The Inject name is also a key in the constructor method below. That method writes into
        // whatever map it is handed. Even if both methods received the same outer map, no class
        // name repeats between them, so each put would add a new class key rather than replace
        // one.
        classNameMap=map.get("com.google.inject.Inject");
        if( classNameMap==null ) {
            classNameMap=new HashMap<String, Set<String>>();
            map.put("com.google.inject.Inject",classNameMap);
        }

        // Only field names are recorded, not their types. The bindable set at the end of the file
        // names UiBus and CiooAuth among its types.
        fieldNameList=new HashSet<String>();
        fieldNameList.add("mAuth");
        fieldNameList.add("uiBus");
        classNameMap.put("cn.talvizo.psychology.base.BaseActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("uiBus");
        classNameMap.put("cn.talvizo.psychology.base.BaseFragmentActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("uiBus");
        classNameMap.put("cn.talvizo.psychology.UartService",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("ignored");
        // The single name recorded for this class is stored as it stands, like any other field
        // name.
        classNameMap.put("cn.talvizo.psychology.base.RoboAppCompatActivity",fieldNameList);

        // This block holds the view fields, the largest group. Names such as toolbar or
        // heartRateTxt recur across many classes. That is harmless because each class owns its own
        // set. Within one class a repeated add would leave a single entry.
        classNameMap=map.get("roboguice.inject.InjectView");
        if( classNameMap==null ) {
            classNameMap=new HashMap<String, Set<String>>();
            map.put("roboguice.inject.InjectView",classNameMap);
        }

        // A HashSet does not keep insertion order, so the order of these add calls has no effect
        // on what is stored or how it is later iterated.
        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("outline");
        fieldNameList.add("llCenter");
        fieldNameList.add("circleLayout");
        fieldNameList.add("testWarning");
        fieldNameList.add("heartRateTxt");
        fieldNameList.add("countDown");
        fieldNameList.add("time");
        classNameMap.put("cn.talvizo.psychology.TestingActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("evaluate_result");
        fieldNameList.add("tree");
        fieldNameList.add("nextStep");
        fieldNameList.add("sleepTrain");
        fieldNameList.add("musicRelax");
        classNameMap.put("cn.talvizo.psychology.EvaluateResultActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("next");
        fieldNameList.add("totalTime");
        fieldNameList.add("wvNext");
        fieldNameList.add("back");
        fieldNameList.add("wvPrevious");
        fieldNameList.add("guideLabel");
        fieldNameList.add("environmentSetting");
        fieldNameList.add("musicName");
        fieldNameList.add("playMode");
        fieldNameList.add("toolbar");
        fieldNameList.add("currentTime");
        fieldNameList.add("backImg");
        fieldNameList.add("switchGuide");
        fieldNameList.add("btTipsTxt");
        fieldNameList.add("progressBar");
        fieldNameList.add("heartRateTxt");
        fieldNameList.add("startOrPause");
        // This put goes into the InjectView inner map, not the InjectExtra map used above.
        // MusicPlayActivity therefore keeps both of its entries.
        classNameMap.put("cn.talvizo.psychology.MusicPlayActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("heartText");
        fieldNameList.add("timerTxt");
        fieldNameList.add("chessBoard");
        fieldNameList.add("blackChess");
        classNameMap.put("cn.talvizo.psychology.fivechess.activity.RobotGameNativeAIActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("aboutUs");
        fieldNameList.add("mHintMusic");
        fieldNameList.add("brainRelax");
        fieldNameList.add("myFans");
        fieldNameList.add("brainHypnosis");
        fieldNameList.add("video");
        fieldNameList.add("mHintYoga");
        fieldNameList.add("sleep");
        fieldNameList.add("lastScore");
        fieldNameList.add("quickBreath");
        fieldNameList.add("versionUpdate");
        fieldNameList.add("mHintLotus");
        fieldNameList.add("mHintBee");
        fieldNameList.add("pushNotification");
        fieldNameList.add("wave3");
        fieldNameList.add("wave1");
        fieldNameList.add("wave2");
        fieldNameList.add("connectBt");
        fieldNameList.add("titleBarIcon");
        fieldNameList.add("drawer");
        fieldNameList.add("signOut");
        fieldNameList.add("navigationView");
        fieldNameList.add("historyData");
        fieldNameList.add("userSet");
        fieldNameList.add("pushNotificationLevel");
        fieldNameList.add("titleBarText");
        fieldNameList.add("toolbar");
        fieldNameList.add("systemInfo");
        fieldNameList.add("btTipsTxt");
        fieldNameList.add("studyUp");
        fieldNameList.add("quickRelax");
        fieldNameList.add("mHintBrainRelax");
        // NewMainActivity has thirty-two view fields, the most of any class in this method.
        classNameMap.put("cn.talvizo.psychology.NewMainActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("chooseBirthday");
        fieldNameList.add("telNumTxt");
        fieldNameList.add("uploadPicture");
        fieldNameList.add("nameTxt");
        fieldNameList.add("nextStep");
        fieldNameList.add("emailTxt");
        fieldNameList.add("chooseGender");
        // Fragment classes are listed the same way as activities; the map does not distinguish the
        // kind of class.
        classNameMap.put("cn.talvizo.psychology.RegisterSecondStepFragment",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("webView");
        // The second WebViewActivity entry, holding its one view field, webView.
        classNameMap.put("cn.talvizo.psychology.WebViewActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("followers");
        classNameMap.put("cn.talvizo.psychology.MyFollowersActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("tvDownloadTitle");
        fieldNameList.add("ivDownloadIcon");
        fieldNameList.add("progressBar");
        fieldNameList.add("progressData");
        fieldNameList.add("btnFinish");
        fieldNameList.add("progressPercent");
        fieldNameList.add("tvDownloadCount");
        fieldNameList.add("startOrPause");
        fieldNameList.add("tvReconnectHint");
        fieldNameList.add("btnOpen");
        classNameMap.put("cn.talvizo.psychology.DownloadActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("llMentalStress");
        fieldNameList.add("tvPsLevel");
        fieldNameList.add("tvStressLevel");
        fieldNameList.add("slContent");
        fieldNameList.add("auxiliaryProgressView");
        fieldNameList.add("heartScore");
        fieldNameList.add("tvTiredScore");
        fieldNameList.add("llStress");
        fieldNameList.add("tvMentalStressScore");
        fieldNameList.add("tvPsScore");
        fieldNameList.add("llAna");
        fieldNameList.add("llPs");
        fieldNameList.add("llAnb");
        fieldNameList.add("tvAnbLevel");
        fieldNameList.add("circleProgressView");
        fieldNameList.add("rlTitle");
        fieldNameList.add("heartLevel");
        fieldNameList.add("llTired");
        fieldNameList.add("tvAnaLevel");
        fieldNameList.add("suggestion");
        fieldNameList.add("toolbar");
        fieldNameList.add("scoreTxt");
        fieldNameList.add("tvAnaScore");
        fieldNameList.add("tvStressScore");
        fieldNameList.add("tvAnbScore");
        fieldNameList.add("tvTiredLevel");
        fieldNameList.add("accuracyTv");
        fieldNameList.add("tvMentalStressLevel");
        // This class records twenty-eight view field names.
        classNameMap.put("cn.talvizo.psychology.TestResultActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("btnReject");
        fieldNameList.add("btnAgree");
        classNameMap.put("cn.talvizo.psychology.RegisterPrivacyFragment",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("imageView");
        fieldNameList.add("skipTxt");
        classNameMap.put("cn.talvizo.psychology.NoDeviceActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("chessGameView");
        fieldNameList.add("heartTv");
        fieldNameList.add("startGuideTv");
        fieldNameList.add("progressBar");
        fieldNameList.add("boardView");
        fieldNameList.add("tableView");
        fieldNameList.add("psyScoreTv");
        fieldNameList.add("clockTv");
        // The key here is the full nested package path. A lookup by a shorter or differently
        // qualified name would not find this entry.
        classNameMap.put("cn.talvizo.psychology.fivechess.animated.FiveChessActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("layout");
        fieldNameList.add("submit");
        fieldNameList.add("telNum");
        fieldNameList.add("identifyCode");
        fieldNameList.add("getIdentifyCode");
        fieldNameList.add("newPassword");
        classNameMap.put("cn.talvizo.psychology.ForgetCodeActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("clearPassword");
        fieldNameList.add("password");
        fieldNameList.add("loginBtn");
        fieldNameList.add("forgetCode");
        fieldNameList.add("clearUserName");
        fieldNameList.add("logo");
        fieldNameList.add("rootLayout");
        fieldNameList.add("linearLayout");
        fieldNameList.add("userName");
        fieldNameList.add("register");
        classNameMap.put("cn.talvizo.psychology.LoginActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("confirmPasswordTxt");
        fieldNameList.add("nextStep");
        fieldNameList.add("userNameTxt");
        fieldNameList.add("passwordTxt");
        classNameMap.put("cn.talvizo.psychology.RegisterFirstStepFragment",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("userInfo");
        classNameMap.put("cn.talvizo.psychology.UserSettingActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("systemInfo");
        classNameMap.put("cn.talvizo.psychology.SystemInfoActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("heartText");
        fieldNameList.add("ball");
        fieldNameList.add("score");
        fieldNameList.add("hrvImg");
        fieldNameList.add("progressView");
        fieldNameList.add("helpImg");
        fieldNameList.add("background");
        fieldNameList.add("butterfly");
        fieldNameList.add("timeText");
        fieldNameList.add("heartImage");
        fieldNameList.add("yogaHeart");
        classNameMap.put("cn.talvizo.psychology.YogaActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("versionLayout");
        fieldNameList.add("softVersionLayout");
        fieldNameList.add("serialId");
        fieldNameList.add("hardwareVersion");
        fieldNameList.add("hardwareSoftVersion");
        fieldNameList.add("versionCode");
        fieldNameList.add("serialLayout");
        classNameMap.put("cn.talvizo.psychology.AboutUsActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("upload");
        classNameMap.put("cn.talvizo.psychology.TestUploadDataActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("starSky");
        fieldNameList.add("heartRateTxt");
        fieldNameList.add("countDown");
        fieldNameList.add("time");
        fieldNameList.add("river");
        classNameMap.put("cn.talvizo.psychology.EvaluateActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("rlPlatform");
        fieldNameList.add("tvHint");
        classNameMap.put("cn.talvizo.psychology.BindPlatformActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("foreNoticeImg");
        fieldNameList.add("foreNoticeTxt");
        fieldNameList.add("playTxt");
        fieldNameList.add("playLayout");
        fieldNameList.add("playImg");
        fieldNameList.add("foreNoticeLayout");
        fieldNameList.add("viewPager");
        classNameMap.put("cn.talvizo.psychology.VideoListActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("videoView");
        classNameMap.put("cn.talvizo.psychology.VideoPlayActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("helpView");
        classNameMap.put("cn.talvizo.psychology.HelpActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("playCount");
        fieldNameList.add("star");
        fieldNameList.add("praiseCount");
        fieldNameList.add("videoName");
        fieldNameList.add("director");
        fieldNameList.add("videoImg");
        fieldNameList.add("describe");
        fieldNameList.add("playImg");
        fieldNameList.add("type");
        fieldNameList.add("deadline");
        classNameMap.put("cn.talvizo.psychology.VideoDetailActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("stressScore");
        fieldNameList.add("scoreProgress");
        fieldNameList.add("msScore");
        fieldNameList.add("stressLayout");
        fieldNameList.add("heartScore");
        fieldNameList.add("llAna");
        fieldNameList.add("llAnb");
        fieldNameList.add("llContent");
        fieldNameList.add("tvAnbLevel");
        fieldNameList.add("psLevel");
        fieldNameList.add("mScoreProgress");
        fieldNameList.add("llTrainLayout");
        fieldNameList.add("msLevel");
        fieldNameList.add("llScore");
        fieldNameList.add("heartLevel");
        fieldNameList.add("tvAnaLevel");
        fieldNameList.add("suggestion");
        fieldNameList.add("stressLevel");
        fieldNameList.add("svContent");
        fieldNameList.add("toolbar");
        fieldNameList.add("cupImg");
        fieldNameList.add("scoreTxt");
        fieldNameList.add("tvAnaScore");
        fieldNameList.add("tvAnbScore");
        fieldNameList.add("psScore");
        fieldNameList.add("msLayout");
        fieldNameList.add("psLayout");
        classNameMap.put("cn.talvizo.psychology.TrainReportActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("blackChess");
        // A separate class in the same package as RobotGameNativeAIActivity, with its own one-name
        // set.
        classNameMap.put("cn.talvizo.psychology.fivechess.activity.RobotGameActivity",fieldNameList);

        fieldNameList=new HashSet<String>();
        fieldNameList.add("toolbar");
        fieldNameList.add("titles");
        fieldNameList.add("viewPager");
        // This is the last class in this method. Every class named anywhere in the three maps must
        // also be listed in the injection-point set further down.
        classNameMap.put("cn.talvizo.psychology.NewHistoryDataActivity",fieldNameList);

    }
  
    /**
     * Records methods carrying the Provides annotation, using the same get-or-create step for the
     * annotation's inner map.
     */
    @Override
    public void fillAnnotationClassesAndMethods( HashMap<String, Map<String, Set<String>>> map ) {
        Map<String, Set<String>> classNameMap=null;
        // Despite its name, this set holds method names here.
        Set<String> fieldNameList=null;

        classNameMap=map.get("com.google.inject.Provides");
        if( classNameMap==null ) {
            classNameMap=new HashMap<String, Set<String>>();
            map.put("com.google.inject.Provides",classNameMap);
        }

        // Only bare method names are stored, with no parameter types. Two overloads sharing one
        // name would collapse into a single entry in this set.
        fieldNameList=new HashSet<String>();
        fieldNameList.add("provideBackgroundBus");
        fieldNameList.add("provideUiBus");
        fieldNameList.add("picasso");
        // AppModule is the only class with Provides methods in this method: three names, added
        // under one key.
        classNameMap.put("cn.talvizo.psychology.module.AppModule",fieldNameList);

    }
  
    /**
     * Records constructors carrying the Inject annotation. Each constructor is encoded as a
     * signature string rather than a bare name.
     */
    @Override
    public void fillAnnotationClassesAndConstructors( HashMap<String, Map<String, Set<String>>> map ) {
        Map<String, Set<String>> classNameMap=null;
        // Here the set holds constructor signature strings, not field names.
        Set<String> fieldNameList=null;

        classNameMap=map.get("com.google.inject.Inject");
        if( classNameMap==null ) {
            classNameMap=new HashMap<String, Set<String>>();
            map.put("com.google.inject.Inject",classNameMap);
        }

        fieldNameList=new HashSet<String>();
        // A signature is "<init>" followed by each parameter's qualified type in declaration
        // order, joined by colons. This constructor takes a Context, a UiBus and a BackgroundBus,
        // giving four colon-separated parts. Reordering or retyping the parameters in the class
        // requires the same change here for the string to match.
        fieldNameList.add("<init>:android.content.Context:cn.talvizo.psychology.bus.UiBus:cn.talvizo.psychology.bus.BackgroundBus");
        classNameMap.put("cn.talvizo.psychology.controller.usb.UsbController",fieldNameList);

        fieldNameList=new HashSet<String>();
        // A one-parameter constructor gives two parts: the "<init>" marker and the single UiBus
        // type.
        fieldNameList.add("<init>:cn.talvizo.psychology.bus.UiBus");
        classNameMap.put("cn.talvizo.psychology.utils.CiooAuth",fieldNameList);

    }
  
    /**
     * Adds every class that has any injection point from the three maps above. That is the
     * thirty-four classes from the field map plus AppModule, UsbController and CiooAuth,
     * thirty-seven names in all. Adding a class to any of those maps without adding it here would
     * leave the two out of step. Being a set, a duplicate add would leave one entry.
     */
    @Override
    public void fillClassesContainingInjectionPointSet( HashSet<String> classes ) {
        classes.add("cn.talvizo.psychology.TestingActivity");
        classes.add("cn.talvizo.psychology.EvaluateResultActivity");
        classes.add("cn.talvizo.psychology.MusicPlayActivity");
        classes.add("cn.talvizo.psychology.fivechess.activity.RobotGameNativeAIActivity");
        classes.add("cn.talvizo.psychology.NewMainActivity");
        classes.add("cn.talvizo.psychology.base.BaseFragmentActivity");
        classes.add("cn.talvizo.psychology.WebViewActivity");
        classes.add("cn.talvizo.psychology.UartService");
        classes.add("cn.talvizo.psychology.RegisterSecondStepFragment");
        classes.add("cn.talvizo.psychology.MyFollowersActivity");
        // This class appears in this set only because of its injected constructor; it has no entry
        // in the field map.
        classes.add("cn.talvizo.psychology.controller.usb.UsbController");
        classes.add("cn.talvizo.psychology.DownloadActivity");
        classes.add("cn.talvizo.psychology.TestResultActivity");
        classes.add("cn.talvizo.psychology.RegisterPrivacyFragment");
        classes.add("cn.talvizo.psychology.NoDeviceActivity");
        classes.add("cn.talvizo.psychology.fivechess.animated.FiveChessActivity");
        classes.add("cn.talvizo.psychology.ForgetCodeActivity");
        // AppModule appears here because of its Provides methods, not because of fields or
        // constructors.
        classes.add("cn.talvizo.psychology.module.AppModule");
        classes.add("cn.talvizo.psychology.LoginActivity");
        classes.add("cn.talvizo.psychology.RegisterFirstStepFragment");
        classes.add("cn.talvizo.psychology.base.BaseActivity");
        classes.add("cn.talvizo.psychology.UserSettingActivity");
        classes.add("cn.talvizo.psychology.SystemInfoActivity");
        classes.add("cn.talvizo.psychology.YogaActivity");
        classes.add("cn.talvizo.psychology.AboutUsActivity");
        classes.add("cn.talvizo.psychology.TestUploadDataActivity");
        classes.add("cn.talvizo.psychology.EvaluateActivity");
        classes.add("cn.talvizo.psychology.BindPlatformActivity");
        classes.add("cn.talvizo.psychology.VideoListActivity");
        classes.add("cn.talvizo.psychology.VideoPlayActivity");
        classes.add("cn.talvizo.psychology.HelpActivity");
        classes.add("cn.talvizo.psychology.VideoDetailActivity");
        classes.add("cn.talvizo.psychology.TrainReportActivity");
        classes.add("cn.talvizo.psychology.fivechess.activity.RobotGameActivity");
        // CiooAuth is listed both here, for its injected constructor, and in the bindable set
        // below as a type.
        classes.add("cn.talvizo.psychology.utils.CiooAuth");
        classes.add("cn.talvizo.psychology.base.RoboAppCompatActivity");
        classes.add("cn.talvizo.psychology.NewHistoryDataActivity");
    }
  
    /**
     * Adds the type names that take part in injection. These include the widget types of the
     * injected views, the two bus types, Context, String and CiooAuth. Being a HashSet, the order
     * of the adds does not matter, and a name added twice is stored once.
     */
    @Override
    public void fillBindableClasses( HashSet<String> classes ) {
        classes.add("android.support.design.widget.NavigationView");
        classes.add("android.content.Context");
        classes.add("at.grabner.circleprogress.CircleProgressView");
        classes.add("android.widget.LinearLayout");
        classes.add("android.widget.ProgressBar");
        classes.add("android.widget.ImageView");
        classes.add("android.widget.FrameLayout");
        classes.add("android.support.v4.view.ViewPager");
        classes.add("android.widget.RadioGroup");
        // INT and BOOLEAN are upper-case tokens, not qualified class names. They are stored
        // exactly as written, and any lookup must use the same spelling.
        classes.add("INT");
        // This listener type appears among the bindable names even though no field in this file is
        // declared with it. It is kept as listed.
        classes.add("roboguice.inject.ContentViewListener");
        classes.add("android.widget.CheckBox");
        classes.add("cn.talvizo.psychology.fivechess.animated.ChessGameView");
        classes.add("cn.talvizo.psychology.bus.BackgroundBus");
        classes.add("android.widget.Button");
        classes.add("android.view.View");
        classes.add("java.lang.String");
        classes.add("android.webkit.WebView");
        classes.add("cn.talvizo.psychology.view.WaveView");
        classes.add("android.widget.VideoView");
        classes.add("android.support.v4.widget.DrawerLayout");
        classes.add("cn.talvizo.psychology.bus.UiBus");
        classes.add("cn.talvizo.psychology.view.ScoreProgress");
        classes.add("BOOLEAN");
        classes.add("android.support.v7.widget.RecyclerView");
        classes.add("android.widget.TextView");
        classes.add("android.support.v7.widget.Toolbar");
        classes.add("android.widget.ScrollView");
        classes.add("cn.talvizo.psychology.view.SpringProgressView");
        classes.add("cn.talvizo.psychology.view.GifView");
        classes.add("android.widget.RelativeLayout");
        classes.add("cn.talvizo.psychology.utils.CiooAuth");
        classes.add("android.widget.EditText");
        // Each brace-less if governs only the single add that follows it. So a FragmentManager
        // name is added only when its flag is true. If both flags are false, neither name appears;
        // if both are true, both appear.
        if( FragmentUtil.hasNative )
        classes.add("android.app.FragmentManager");
        // The support-library FragmentManager is added independently of the native one. Its
        // inclusion depends only on hasSupport.
        if( FragmentUtil.hasSupport )
        classes.add("android.support.v4.app.FragmentManager");
    }
  
}
