package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circle progress view library, which no registry serves: a ring (the rim) with
 * an arc (the bar) from the start angle over value / maxValue of the circle, thin contour lines on
 * both edges, and the value as text in the middle unless the text size is 0.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValue = 100;
    private float value;
    private int barWidth = 40;
    private int rimWidth = 40;
    private int barColor = Color.BLUE;
    private int rimColor = Color.LTGRAY;
    private int contourColor = Color.GRAY;
    private int startAngle = 270;
    private int textSize = 40;
    private ValueAnimator animator;

    /**
     * The library reads its styled XML attributes here, but this stub passes attrs only to View,
     * so sizes and colours set in a layout are ignored and only the setters change them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    /** The bar is drawn in the first colour given. */
    public void setBarColor(int... colors) {
        // Further colours are dropped here, unlike the library, which blends several colours into
        // a gradient along the bar.
        if (colors.length > 0) {
            barColor = colors[0];
            invalidate();
        }
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        invalidate();
    }

    public void setContourColor(int contourColor) {
        this.contourColor = contourColor;
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    /** Moves the value from start to end over the duration in milliseconds (at once for 0). */
    public void setValueAnimated(float start, float end, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        if (duration <= 0) {
            value = end;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = Math.max(barWidth, rimWidth) / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(rimWidth);
        paint.setColor(rimColor);
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setStrokeWidth(barWidth);
        paint.setColor(barColor);
        float sweep = maxValue > 0 ? 360f * Math.min(value, maxValue) / maxValue : 0;
        canvas.drawArc(oval, startAngle, sweep, false, paint);

        paint.setStrokeWidth(1);
        paint.setColor(contourColor);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f + half, paint);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f - half, paint);

        if (textSize > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(barColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(Math.round(value)), oval.centerX(),
                    oval.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
