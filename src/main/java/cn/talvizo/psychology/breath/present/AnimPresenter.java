/*
 * Frame-by-frame animation for an ImageView: an AnimTask run by a timer passes frame ids to
 * onFrame, FrameTask sends each to handler, and FrameHandler decodes it through bitmapPresenter
 * and shows it in imageView, so all three fields must be set before the first run. breathFrames
 * lists the 50 frames in order.
 */
package cn.talvizo.psychology.breath.present;

import android.os.Handler;
import android.widget.ImageView;

import cn.talvizo.psychology.R;

import java.util.TimerTask;

public class AnimPresenter {

    ImageView imageView;
    BitmapPresenter bitmapPresenter;
    Handler handler;

    public static final int[] breathSpeeds = {90, 110, 130, 150, 170, 190, 210};
    public static final int[] breathFrames = {
            R.drawable.huxi_01, R.drawable.huxi_02, R.drawable.huxi_03, R.drawable.huxi_04, R.drawable.huxi_05,
            R.drawable.huxi_06, R.drawable.huxi_07, R.drawable.huxi_08, R.drawable.huxi_09, R.drawable.huxi_10,
            R.drawable.huxi_11, R.drawable.huxi_12, R.drawable.huxi_13, R.drawable.huxi_14, R.drawable.huxi_15,
            R.drawable.huxi_16, R.drawable.huxi_17, R.drawable.huxi_18, R.drawable.huxi_19, R.drawable.huxi_20,
            R.drawable.huxi_21, R.drawable.huxi_22, R.drawable.huxi_23, R.drawable.huxi_24, R.drawable.huxi_25,
            R.drawable.huxi_26, R.drawable.huxi_27, R.drawable.huxi_28, R.drawable.huxi_29, R.drawable.huxi_30,
            R.drawable.huxi_31, R.drawable.huxi_32, R.drawable.huxi_33, R.drawable.huxi_34, R.drawable.huxi_35,
            R.drawable.huxi_36, R.drawable.huxi_37, R.drawable.huxi_38, R.drawable.huxi_39, R.drawable.huxi_40,
            R.drawable.huxi_41, R.drawable.huxi_42, R.drawable.huxi_43, R.drawable.huxi_44, R.drawable.huxi_45,
            R.drawable.huxi_46, R.drawable.huxi_47, R.drawable.huxi_48, R.drawable.huxi_49, R.drawable.huxi_50};

    static abstract class AnimTask extends TimerTask {
        int[] frameSpeeds;
        int frameCount;
        int pauseMillis;
        private boolean stopped;
        private int frameIndex = 0;
        int repeatCount;
        private int cycleIndex = 0;

        @Override
        public void run() {
            // Running before frameSpeeds is set throws rather than drawing.
            if (frameSpeeds == null) {
                throw new RuntimeException("Please use load First.");
            }
            if (stopped) {
                return;
            }
            // The value passed is used as a drawable id downstream, and frameCount must not exceed
            // frameSpeeds.length.
            onFrame(frameSpeeds[frameIndex]);
            ++frameIndex;
            // After the last frame the index wraps, then the timer thread sleeps pauseMillis,
            // delaying every later run on that thread.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
                try {
                    Thread.sleep(pauseMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // cycleIndex wraps at repeatCount: with 3 it goes 1, 2, 0.
                ++cycleIndex;
                if (cycleIndex >= repeatCount) {
                    cycleIndex = 0;
                }
            }
        }

        abstract void onFrame(int imageId);

    }
}
