/*
 * Draws up to three fading rings each frame, with each ring's phase taken from the time since
 * startAnimation. While the flag is set, it schedules its own next redraw. Stopping clears the
 * flag, so the next draw paints nothing and the frame loop ends.
 */
package cn.talvizo.psychology.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import cn.talvizo.psychology.R;

/**
 * Rings that grow from the centre and fade out, three at a time a third of a cycle apart, while
 * the animation runs (the effect Util.WaveControl gives image views). Start, stop and the state
 * may be used from any thread.
 */
public class WaveView extends View {

    private static final long CYCLE_MILLIS = 3000;
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Declared volatile so a change made on another thread is seen by the next draw;
     * postInvalidate is used for the same reason.
     */
    private volatile boolean animating;
    private long startTime;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void startAnimation() {
        startTime = SystemClock.uptimeMillis();
        animating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        animating = false;
        postInvalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Stops the rings for good once the screen goes away. */
    public void release() {
        animating = false;
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < WAVES; i++) {
            // Wave i runs i * 1000 ms behind wave 0. A negative time means that wave has not
            // begun, so after a start the rings appear one at a time.
            long waveTime = elapsed - i * CYCLE_MILLIS / WAVES;
            if (waveTime < 0) {
                continue;
            }
            // With 1500 ms elapsed, wave 0 has fraction 0.5, alpha 127 and radius 0.7 of the
            // maximum; wave 1 has fraction about 0.17; wave 2 is skipped.
            float fraction = (waveTime % CYCLE_MILLIS) / (float) CYCLE_MILLIS;
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * (0.4f + 0.6f * fraction), paint);
        }
        // Requesting the next frame from inside onDraw keeps the rings moving; the requests stop
        // once animating is false.
        postInvalidateOnAnimation();
    }
}
