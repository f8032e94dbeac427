/*
 * Counts down a fixed total in 1-second ticks and can be paused and resumed. While running, the
 * remaining time is kept as a stop time on the elapsed-realtime clock; while paused, it is kept in
 * pausedMillisLeft. A Handler on the creating thread's looper delivers message 1 once per tick,
 * calling onTick and finally onFinish. start must be called first, and release should come last
 * because it drops the handler.
 */
package cn.talvizo.psychology.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CountDownTimerWithPause {
    private long millisLeft;

    final long intervalMillis;

    private long stopTimeMillis;

    /**
     * Above zero means paused; zero means running, which is also the state right after
     * construction.
     */
    private long pausedMillisLeft;

    private boolean autoStart;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerWithPause.this) {
                long millisLeft = getMillisLeft();

                if (millisLeft <= 0) {
                    Log.d("CountDownTimerWithPause", "handleMessage: millisLeft <= 0 : " + millisLeft);
                    cancelTick();
                    onFinish();
                } else if (millisLeft < intervalMillis) {
                    Log.d("CountDownTimerWithPause", "handleMessage: (millisLeft < mCountdownInterval) ");
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Subtract the time spent in onTick from the next delay
                    long delay = intervalMillis - (SystemClock.elapsedRealtime() - lastTickStart);

                    // If onTick takes 150 ms the delay is 850; if it takes 2300 ms the delay
                    // starts at -1300 and is raised to 700, skipping the missed ticks.
                    while (delay < 0)
                        delay += intervalMillis;
                    sendMessageDelayed(obtainMessage(1), delay);
                    Log.d("CountDownTimerWithPause", "handleMessage: else millisLeft : " + millisLeft + " ; delay : " + delay);
                }
            }
        }
    };

    private final long totalMillis;

    public CountDownTimerWithPause(long millisLeft) {
        this.millisLeft = millisLeft;
        this.totalMillis = this.millisLeft;
        this.intervalMillis = 1000;
        autoStart = true;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final void cancelTick() {
        handler.removeMessages(1);
    }

    public final synchronized CountDownTimerWithPause start() {
        if (millisLeft <= 0) {
            onFinish();
        } else {
            // Marks the timer as paused with the full time so the resume call below can start it;
            // when nothing is left, onFinish runs and resume does nothing.
            pausedMillisLeft = millisLeft;
        }
        if (autoStart) {
            resume();
        }
        return this;
    }

    public final void pause() {
        if (isRunning()) {
            pausedMillisLeft = getMillisLeft();
            cancelTick();
        }
    }

    public final void resume() {
        if (isPaused()) {

            millisLeft = pausedMillisLeft;
            stopTimeMillis = SystemClock.elapsedRealtime() + millisLeft;
            handler.sendMessage(handler.obtainMessage(1));
            pausedMillisLeft = 0;
        }
    }

    public final boolean isPaused() {
        return pausedMillisLeft > 0;
    }

    public final boolean isRunning() {
        return !isPaused();
    }

    public final long getMillisLeft() {
        long millisLeft;
        if (isPaused()) {
            millisLeft = pausedMillisLeft;
        } else {
            millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
            if (millisLeft < 0) {
                millisLeft = 0;
            }
        }
        return millisLeft;
    }


    public final long getMillisElapsed() {
        return totalMillis - getMillisLeft();
    }

    public final void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
