/*
 * Groups small static helpers for a UI. WaveControl pulses three image views with staggered copies
 * of one repeating grow-and-fade animation, all posted through a handler. It holds its views and
 * handler only weakly, so it keeps neither alive; callers begin with startWave and end with
 * release. Battery turns a charge percentage into one of six codes, and setBatteryIcon then maps
 * exactly those codes to menu icons. The remaining helpers check connectivity, reject null or
 * empty arguments and share one Gson instance.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.talvizo.psychology.R;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.JudgeExit;

public class Util {

    /**
     * Drives three views as a ripple: each view gets its own AnimationSet, and the starts are
     * posted 0, 1000 and 2000 ms apart, so with the 3000 ms cycle the pulses stay one second out
     * of phase.
     */
    public static class WaveControl {

        /**
         * Weak references let the views be collected while posts are still pending; every use
         * checks for null and skips a collected view.
         */
        WeakReference<ImageView> waveView1;
        WeakReference<ImageView> waveView2;
        WeakReference<ImageView> waveView3;
        AnimationSet animSet1;
        AnimationSet animSet2;
        AnimationSet animSet3;
        private WeakReference<Handler> handler;

        public WaveControl(ImageView left, ImageView center, ImageView right, Handler handler) {
            waveView1 = new WeakReference<>(left);
            waveView2 = new WeakReference<>(center);
            waveView3 = new WeakReference<>(right);
            this.handler = new WeakReference<>(handler);

            animSet1 = createWaveAnimation();
            animSet2 = createWaveAnimation();
            animSet3 = createWaveAnimation();
        }


        /**
         * While JudgeExit.isIsExit() is true, no view is started; startWave re-posts itself every
         * 1000 ms and schedules the three views only once that check turns false.
         */
        public final void startWave() {
            // Returns at once if the handler has been collected, which also ends the
            // self-reposting loop.
            if(handler.get() == null) return;
            if (!JudgeExit.isIsExit()){
                Handler waveHandler = handler.get();
                if (waveHandler != null) {
                    waveHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = waveView1.get();
                            if (imageView != null) {
                                imageView.startAnimation(animSet1);
                            }
                        }
                    }, 0);
                    waveHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = waveView2.get();
                            if (imageView != null) {
                                imageView.startAnimation(animSet2);
                            }
                        }
                    }, 1000);
                    waveHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = waveView3.get();
                            if (imageView != null) {
                                imageView.startAnimation(animSet3);
                            }
                        }
                    }, 2000);
                }
            }else {
                handler.get().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWave();
                    }
                },1000);
            }

        }

        /**
         * Stops the animation on each view that is still reachable; collected views are skipped.
         */
        public final void clearAnimations() {
            ImageView imageView = waveView1.get();
            if (imageView != null) {
                imageView.clearAnimation();
            }
            imageView = waveView2.get();
            if (imageView != null) {
                imageView.clearAnimation();
            }
            imageView = waveView3.get();
            if (imageView != null) {
                imageView.clearAnimation();
            }
        }

        /**
         * Stops all three views, removes the handler's pending posts, then drops the handler reference. startWave must not be called
         * after release, because it reads that reference.
         */
        public final void release() {
            clearAnimations();
            if (handler != null) {
                handler.get().removeCallbacksAndMessages(null);
                handler = null;
            }
        }

        /**
         * Builds one ripple cycle: scale from 1x to 2.5x around the view's centre while alpha
         * falls from 1 to 0.0001, both repeating without end (repeat count -1). The set's 3000 ms
         * duration is applied to both children, so growth and fade run in step.
         */
        private static AnimationSet createWaveAnimation() {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation animScale = new ScaleAnimation(1f, 2.5f, 1f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animScale.setDuration(3000);
            animScale.setRepeatCount(-1);

            AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0001f);
            animAlpha.setRepeatCount(-1);
            set.setDuration(3000);
            set.addAnimation(animScale);
            set.addAnimation(animAlpha);
            return set;
        }
    }

    public static class MSG_LOAD_ICON{}

    public static class Activate {
        private static Map<Class,Boolean> activatedClasses = new HashMap<>();
    }

    public static class Check {
        /**
         * Null always fails, because null is not a CharSequence and falls to the else branch. A
         * CharSequence fails only when empty, so "" throws but " " passes. Any other non-null
         * object passes.
         */
        public static <T> void checkNotEmpty(T value) {
            if (value instanceof CharSequence) {
                if (TextUtils.isEmpty((CharSequence) value)) {
                    throw new IllegalArgumentException("Null param is not allowed here!");
                }
            } else {
                if (null == value) {
                    throw new IllegalArgumentException("Null param is not allowed here!");
                }
            }
        }
    }

    public static class Gsons {
        /**
         * One Gson instance is shared by every call; Gson instances can be used from several
         * threads at once.
         */
        private static Gson gson = new Gson();

        public static <T> String toJson(T t) {
            return gson.toJson(t);
        }

        public static <T> T fromJson(String json, Class<T> classOfT) {
            return gson.fromJson(json, classOfT);
        }
    }

    public static class Network{
        public static final int NONE = 0;
        public static final int WIFI = 1;
        public static final int MOBILE = 2;
        /**
         * Wi-Fi is checked first, so with both Wi-Fi and mobile connected the result is WIFI. A
         * missing connectivity service, no connected network, or a connection of any other type
         * gives NONE.
         */
        public static int getNetworkType(Context context){
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) return NONE;
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info != null  && info.isConnected()) return WIFI;
            info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(info != null && info.isConnected()) return MOBILE;
            return NONE;
        }
    }

    public static class Battery{

        /**
         * Buckets a percentage into the codes setBatteryIcon accepts. Below 0 gives 0, then each
         * band of 20 steps up by 2; for example, 45 falls in [40,60) and gives 7. 80 and above,
         * including values over 100, give 11.
         */
        public static int mapBatteryLevel(int batteryLevel){
            if(batteryLevel < 0) return 0;
            else if(batteryLevel < 20) return 3;
            else if(batteryLevel < 40) return 5;
            else if(batteryLevel < 60) return 7;
            else if(batteryLevel < 80) return 9;
            return 11;
        }

        /**
         * Sets the icon of the menu's first item, so the menu must hold at least one item. Only 0,
         * 3, 5, 7, 9 and 11 are accepted; a raw percentage such as 50 throws and must go through
         * mapBatteryLevel first, which turns it into 7 and the battery_60 icon.
         */
        public static void setBatteryIcon(int level, Menu menu){
            if(null == menu) throw new IllegalArgumentException("Please use non-null value");
            switch (level){
                case 0 : menu.getItem(0).setIcon(R.drawable.battery_no);break;
                case 3 : menu.getItem(0).setIcon(R.drawable.battery_20);break;
                case 5 : menu.getItem(0).setIcon(R.drawable.battery_40);break;
                case 7 : menu.getItem(0).setIcon(R.drawable.battery_60);break;
                case 9 : menu.getItem(0).setIcon(R.drawable.battery_80);break;
                case 11 : menu.getItem(0).setIcon(R.drawable.battery_100);break;
                default:
                    throw new IllegalArgumentException("Please use a support value");
            }
        }
    }
}
