/*
 * Draws a ring with a progress arc that fills from 0 to 100 over a set duration, holds full,
 * drains back over the same duration, holds empty, and repeats for maxCycles cycles before
 * stopping itself. Progress comes from wall-clock time since startTime, not from counting ticks.
 * Each running onDraw posts the next main-thread message, and handling it calls invalidate, so
 * drawing and messages drive each other: 0 is a plain tick, 2 ends the hold at full and reverses,
 * 1 ends the hold at empty and counts a cycle. pause and resume keep the position by saving
 * progress and backdating startTime on the next draw.
 */
package cn.talvizo.psychology.breath.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.talvizo.psychology.R;

public class RoundProgressBar extends View {

    private int centerX = 0;
    private int radius = 0;
    private static int minProgress = 0;
    private static int maxProgress = 100;
    private Paint circlePaint;
    private Paint arcPaint;
    private float strokeWidth;
    private int circleColor;
    private int arcColor;
    private float progress;
    private RectF arcBounds;
    private Handler handler;
    /**
     * Length of one sweep; a cycle is two sweeps plus two holds, so 4000 ms gives about 9 s per
     * cycle.
     */
    private int durationMillis;
    boolean reversed;
    boolean stopped = true;
    long startTime = 0;
    private int tickIntervalMillis;
    int finishedCycles = 0;
    private int maxCycles;
    private int holdMillis;
    /**
     * -1 means nothing to restore; progress never goes below 0, so any other value is one saved by
     * pause.
     */
    private float pendingProgress = -1;
    OnProgressListener progressListener;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defaultCircleColor = getResources().getColor(R.color.color_307ce2);
        int defaultArcColor = getResources().getColor(R.color.color_b9e2ff);
        int defaultStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dimen_10);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        circleColor = ta.getColor(R.styleable.RoundProgressBar_rpbCircleColor, defaultCircleColor);
        arcColor = ta.getColor(R.styleable.RoundProgressBar_rpbArcColor, defaultArcColor);
        strokeWidth = ta.getDimension(R.styleable.RoundProgressBar_rpbStrokeWidth, defaultStrokeWidth);
        ta.recycle();

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        //设置画环，这个会一直画满圆
        circlePaint.setStyle(Paint.Style.STROKE);
        //设置画笔宽度
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);
        arcPaint = new Paint();
        //设置进度圆环的颜色
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        //设置画笔宽度
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcBounds = new RectF();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ++finishedCycles;
                        // On the last return to empty the view stops and resets the count; the
                        // invalidate below then draws the empty ring without scheduling more.
                        if (isCompleted()) {
                            stopped = true;
                            finishedCycles = 0;
                            if (progressListener != null) {
                                progressListener.onCycleFinished();
                            }
                        } else {
                            if (progressListener != null) {
                                progressListener.onProgressUpdate();
                            }
                        }
                        reversed = false;
                        startTime = System.currentTimeMillis();
                        break;
                    case 2:
                        if (progressListener != null) {
                            progressListener.onReversed();
                        }
                        startTime = System.currentTimeMillis();
                        reversed = true;
                        break;
                    default:
                        break;
                }
                RoundProgressBar.this.invalidate();
            }
        };

    }

    public final void pause() {
        stopped = true;
        // Removing all messages also drops a pending hold; when the saved value is 0 or 100, a
        // draw after resume queues it again.
        pendingProgress = progress;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void resume() {
        stopped = false;
        if (handler != null) {
            // Only queues a tick; the draw it causes applies pendingProgress. Without a prior
            // pause, timing continues from the old startTime.
            handler.sendEmptyMessageDelayed(0, tickIntervalMillis);
        }
    }

    public final void stop() {
        stopped = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Stopping is final, because a draw after a new start throws once the handler is gone.
        handler = null;
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public final void start(int durationMillis) {
        // A duration picked while another runs drops that one's pending tick or hold, so a single
        // chain counts the cycles.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        finishedCycles = 0;
        reversed = false;
        pendingProgress = -1;
        stopped = false;
        holdMillis = 500;
        maxCycles = 3;
        // One tick per percent, rounded down to a multiple of 16 ms with 16 as the floor: 4000 ms
        // gives 40, then 32; 1000 ms gives 16.
        int intervalMillis = (int) (durationMillis / ((maxProgress - minProgress) / 1.0f));
        if (intervalMillis < 16) {
            tickIntervalMillis = 16;
        } else {
            tickIntervalMillis = intervalMillis / 16 * 16;
        }
        this.durationMillis = durationMillis;
        // Runs on the caller's thread, while the handler's callbacks run on the main thread.
        if (progressListener != null) {
            progressListener.onProgressUpdate();
        }
        startTime = System.currentTimeMillis();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the ring fits the width; centerX serves as the vertical
        // centre too, so the ring sits in the top square.
        if (centerX == 0 || radius == 0 || centerX != getWidth() / 2) {
            centerX = getWidth() / 2;
            radius = (int) (centerX - strokeWidth / 2);
            arcBounds.set(centerX - radius, centerX - radius, centerX + radius, centerX + radius);
        }
        int adjustment = 0;
        if (!stopped) {
            if (pendingProgress != -1) {
                progress = pendingProgress;
                if (reversed) {
                    // Backdates startTime so computeProgress reproduces the saved value: at 30
                    // with 4000 ms, forward sets it 1200 ms back, reversed 2800 ms back, since 100
                    // minus 70 is 30.
                    startTime = System.currentTimeMillis() - (int) (((maxProgress - progress) / 100f) * durationMillis);
                } else {
                    startTime = System.currentTimeMillis() - (int) ((progress / 100f) * durationMillis);
                }
                pendingProgress = -1;
            } else {
                if (!reversed) {
                    // onMaxReached fires on every draw that finds the arc full, not once per
                    // sweep.
                    progress = computeProgress(startTime, durationMillis);
                    if (progress >= maxProgress) {
                        adjustment = 2;
                        if (progressListener != null) {
                            progressListener.onMaxReached();
                        }
                        progress = maxProgress;
                    }
                } else {
                    progress = maxProgress - computeProgress(startTime, durationMillis);
                    if (progress <= minProgress) {
                        adjustment = 1;
                        if (progressListener != null) {
                            progressListener.onMinReached();
                        }
                        progress = minProgress;
                    }
                }
            }
        }
        // 画进度圆环
        canvas.drawCircle(centerX, centerX, radius, circlePaint);
        // Starts at 12 o'clock and sweeps clockwise 3.6 degrees per percent, so 25 draws a quarter
        // ring.
        canvas.drawArc(arcBounds, -90, (progress * 360f) / 100f, false, arcPaint);
        if (handler == null && !stopped) {
            throw new IllegalStateException("View has been stopped !!");
        }
        // A stopped draw, or one whose message is already pending, schedules nothing. Values 2 and
        // 1 wait holdMillis at full or empty instead of ticking.
        switch (stopped || handler.hasMessages(adjustment) ? -1 : adjustment) {
            case 0:
                handler.sendEmptyMessageDelayed(0, tickIntervalMillis);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, holdMillis);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, holdMillis);
                break;
            default:
                break;
        }

    }

    /**
     * With maxCycles 3 this turns true on the third return to empty.
     */
    final boolean isCompleted() {
        return !stopped && finishedCycles >= maxCycles;
    }

    /**
     * Truncated percent of elapsed time, clamped to 0..100: 1500 ms of 4000 gives 37. A zero
     * duration, or a clock behind startTime, gives 0.
     */
    private static int computeProgress(long startTimeMillis, int durationMillis) {
        if (durationMillis == 0) {
            return 0;
        }
        int p = (int) ((1.0f * (System.currentTimeMillis() - startTimeMillis) / durationMillis) * 100);
        if (p > 100) {
            p = 100;
        } else if (p <= 0) {
            p = 0;
        }
        return p;
    }


    /**
     * onCycleFinished fires once after the last cycle; onProgressUpdate fires from start and at
     * each earlier cycle end. Handler callbacks run on the main thread, the min and max ones from
     * onDraw.
     */
    public interface OnProgressListener {

        public void onCycleFinished();

        public void onProgressUpdate();

        public void onMinReached();

        public void onReversed();

        public void onMaxReached();

    }
}
