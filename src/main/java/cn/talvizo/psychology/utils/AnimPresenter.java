/*
 * Plays a frame-by-frame animation of drawable resources in an ImageView. A java.util.Timer runs
 * an AnimTask that steps through the frame ids on the timer thread and posts each id in a Message
 * to a main-looper Handler. The handler decodes that frame through BitmapPresenter at the view's
 * current size and sets it on the view. configView must come before start or showFirstFrame; after
 * that, pause and resume toggle playback and stop cancels the timer, and a later start builds a
 * fresh Timer.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import cn.talvizo.psychology.R;

import java.util.Timer;
import java.util.TimerTask;

public class AnimPresenter
{
    /**
     * stop cancels this and sets it to null, and start then creates a new one, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private AnimTask task;

    BitmapPresenter bitmapPresenter;
    Handler handler;

    ImageView imageView;

    public AnimPresenter( Context context )
    {
        bitmapPresenter = new BitmapPresenter( context );
        // Bound to the main looper so ImageView updates happen on the UI thread, whichever thread
        // sends the message; msg.arg1 carries a drawable id.
        handler = new Handler( Looper.getMainLooper() )
        {
            @Override
            public void handleMessage( Message msg )
            {
                Bitmap bitmap
                        = bitmapPresenter.getBitmap( msg.arg1, imageView.getWidth(), imageView.getHeight() );
                // When decoding gives no bitmap, the image already shown stays in place.
                if ( bitmap != null )
                {
                    imageView.setImageBitmap( bitmap );
                }
            }
        };
    }

    public final boolean configView( ImageView imageView )
    {
        if ( imageView == null )
        {
            return false;
        }
        this.imageView = imageView;
        return true;
    }

    /**
     * Shows the first breath frame without starting the timer; configView must have run, because
     * the handler reads imageView's size.
     */
    public final void showFirstFrame()
    {
        Message message = Message.obtain();
        message.arg1 = R.drawable.huxi_01;
        handler.sendMessage( message );
    }

    public final void start( int[] ids, int periodMillis )
    {
        if ( ids == null || ids.length == 0 )
        {
            throw new IllegalArgumentException( "Please use non-null id[] !!" );
        }
        if ( imageView == null )
        {
            throw new IllegalStateException( "Please call configView first !!" );
        }
        // A running task is cancelled before it is replaced, since a TimerTask can be scheduled
        // only once and each start needs a new AnimTask.
        if ( task != null )
        {
            task.cancel();
            task.releaseTimer();

        }
        task = new AnimTask()
        {
            @Override
            final void showFrame( int frame )
            {
                // Frames are drawn on the main thread through the handler
                Message message = Message.obtain();
                message.arg1 = frame;
                handler.sendMessage( message );
            }
        };
        if ( timer == null )
        {
            timer = new Timer();
        }
        // Runs at once and then every periodMillis, so 50 frames at 100 ms take about 5 s per
        // pass, plus the hold after each pass.
        task.start( timer, ids, periodMillis );
    }

    /**
     * Pausing leaves the timer ticking and run returns early on each tick, so frameIndex is kept
     * and resume continues from the same frame.
     */
    public final void pause()
    {
        if ( task != null )
        {
            task.pause();
        }
    }

    public final void resume()
    {
        if ( task != null )
        {
            task.resume();
        }
    }

    /**
     * Pauses first, then drops the task and cancels the timer together with everything scheduled
     * on it.
     */
    public final void stop()
    {
        pause();
        if ( task != null )
        {
            task.releaseTimer();
            task = null;
        }
        if ( timer != null )
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Holds the frame sequence and playback position; the timer thread calls run, which hands each
     * frame id to showFrame.
     */
    static abstract class AnimTask extends TimerTask
    {
        private boolean paused;
        private int periodMillis;
        private Timer timer;

        private int cycleLimit;
        private int cycleCount = 0;

        private int pauseMillis;

        private int[] frames;
        private int frameCount;
        private int frameIndex = 0;

        /**
         * Copies ids so later changes to the caller's array do not affect playback, rewinds to the
         * first frame, sets a 500 ms hold after each pass and schedules itself with no initial
         * delay.
         */
        final void start( Timer timer, int[] ids, int periodMillis )
        {
            if ( ids == null || ids.length <= 0 )
            {
                throw new IllegalArgumentException( "Do not use null id[] !" );
            }
            frames = new int[ ids.length ];
            System.arraycopy( ids, 0, frames, 0, ids.length );
            frameCount = ids.length;
            frameIndex = 0;

            cycleLimit = 2;
            this.periodMillis = periodMillis;
            pauseMillis = 500;

            this.timer = timer;
            this.paused = false;

            this.timer.schedule( this, 0, this.periodMillis );
        }

        final void pause()
        {
            paused = true;
        }

        final void resume()
        {
            paused = false;
        }

        final void releaseTimer()
        {
            timer = null;
        }

        @Override
        public void run()
        {
            if ( frames == null )
            {
                throw new RuntimeException( "Please use load First." );
            }
            if ( paused )
            {
                return;
            }
            showFrame( frames[ frameIndex ] );
            // With 3 frames, the third call raises frameIndex to 3, which ends the pass and wraps
            // the index back to 0.
            boolean finishOnce = ++frameIndex >= frameCount;

            if ( finishOnce )
            {
                frameIndex = 0;

                MyLog.debug( "P.D:AnimTask", "run finishOnce :" );
                try
                {
                    // Sleeps on the timer thread, so the next frame waits until the hold ends.
                    Thread.sleep( pauseMillis );
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                }
                // Counts completed passes up to cycleLimit and then counts again from zero.
                boolean finishCycle = ++cycleCount >= cycleLimit;
                if ( finishCycle )
                {
                    cycleCount = 0;
                }
            }
        }

        abstract void showFrame( int frame );
    }



    /**
     * Drawable ids of the 50 breath frames in playback order, ready to pass as start's ids;
     * showFirstFrame shows the first of them.
     */
    public static final int[] breathFrames = new int[]{
            R.drawable.huxi_01, R.drawable.huxi_02, R.drawable.huxi_03,
            R.drawable.huxi_04, R.drawable.huxi_05, R.drawable.huxi_06,
            R.drawable.huxi_07, R.drawable.huxi_08, R.drawable.huxi_09,
            R.drawable.huxi_10, R.drawable.huxi_11, R.drawable.huxi_12,
            R.drawable.huxi_13, R.drawable.huxi_14, R.drawable.huxi_15,
            R.drawable.huxi_16, R.drawable.huxi_17, R.drawable.huxi_18,
            R.drawable.huxi_19, R.drawable.huxi_20, R.drawable.huxi_21,
            R.drawable.huxi_22, R.drawable.huxi_23, R.drawable.huxi_24,
            R.drawable.huxi_25, R.drawable.huxi_26, R.drawable.huxi_27,
            R.drawable.huxi_28, R.drawable.huxi_29, R.drawable.huxi_30,
            R.drawable.huxi_31, R.drawable.huxi_32, R.drawable.huxi_33,
            R.drawable.huxi_34, R.drawable.huxi_35, R.drawable.huxi_36,
            R.drawable.huxi_37, R.drawable.huxi_38, R.drawable.huxi_39,
            R.drawable.huxi_40, R.drawable.huxi_41, R.drawable.huxi_42,
            R.drawable.huxi_43, R.drawable.huxi_44, R.drawable.huxi_45,
            R.drawable.huxi_46, R.drawable.huxi_47, R.drawable.huxi_48,
            R.drawable.huxi_49, R.drawable.huxi_50,
    };

    public static final int[] breathDelays = new int[]{
            90, 110, 130, 150, 170, 190, 210
    };

}
