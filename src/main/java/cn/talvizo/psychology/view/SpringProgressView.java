/*
 * Draws a translucent white pill as the track, then a pill of the same height whose width is the
 * clamped share and whose colour follows the score. setCurrentCount stores both values and
 * redraws.
 */
package cn.talvizo.psychology.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled to the share of the session that has passed, in the colour of the
 * current score: red under 40, orange under 80, green from 80.
 */
public class SpringProgressView extends View {

    private static final float MAX_COUNT = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float currentCount;
    private int score;

    public SpringProgressView(Context context) {
        this(context, null);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param currentCount percent of the session passed, 0 to 100
     * @param score the current score, 0 to 100
     */
    public void setCurrentCount(float currentCount, int score) {
        // Only the count is clamped; the score is kept as given, and only the colour thresholds
        // use it.
        this.currentCount = Math.max(0, Math.min(MAX_COUNT, currentCount));
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        paint.setColor(Color.argb(96, 255, 255, 255));
        bar.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bar, radius, radius, paint);
        // A score of 39 is red, 40 and 79 are orange, and 80 or more is green. The shared paint is
        // recoloured before each shape is drawn.
        paint.setColor(score < 40 ? Color.rgb(230, 70, 60) : score < 80 ? Color.rgb(245, 166, 35) : Color.rgb(76, 175, 80));
        // A width of 300 with a count of 25 gives a fill 75 wide.
        bar.set(0, 0, getWidth() * currentCount / MAX_COUNT, getHeight());
        canvas.drawRoundRect(bar, radius, radius, paint);
    }
}
