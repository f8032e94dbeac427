/*
 * Draws one bar per value of the given map, in the map's iteration order, against a fixed 0 to 100
 * scale. setProgressScore replaces the held list and requests a redraw, and onDraw lays the bars
 * out from the view's current size.
 */
package cn.talvizo.psychology.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.talvizo.psychology.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The score of each part of a training as a bar of its own, left to right in the order the parts
 * came, each with its value above it (0 to 100).
 */
public class ScoreProgress extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Values are copied out of the map, so drawing works only on this list.
     */
    private final List<Integer> scores = new ArrayList<>();

    public ScoreProgress(Context context) {
        this(context, null);
    }

    public ScoreProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(getResources().getColor(R.color.main_color));
        textPaint.setColor(getResources().getColor(R.color.text_dark));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
    }

    /**
     * @param progressScore the parts' scores by time, in order (as MapSave.string2Map gives them)
     * @param from the report type; every type draws its parts alike
     */
    public void setProgressScore(Map progressScore, int from) {
        scores.clear();
        for (Object value : progressScore.values()) {
            // Every value must be a Number; any other type throws ClassCastException here.
            scores.add(((Number) value).intValue());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scores.isEmpty()) {
            return;
        }
        // Each score gets an equal share of the width, and its bar fills the middle half of that
        // slot, a quarter slot in from each side.
        float slot = getWidth() / (float) scores.size();
        // Reserves one and a half text heights at the top, so a full bar still has room for its
        // label.
        float top = textPaint.getTextSize() * 1.5f;
        float height = getHeight() - top;
        for (int i = 0; i < scores.size(); i++) {
            int score = Math.max(0, Math.min(100, scores.get(i)));
            // The bar uses the clamped score but the label shows the raw value. With height 200
            // and text size 30, top is 45 and the usable height 155, so a score of 60 gives barTop
            // 45 + 155 * 40 / 100 = 107.
            float barTop = top + height * (100 - score) / 100f;
            canvas.drawRect(slot * i + slot / 4, barTop, slot * (i + 1) - slot / 4, getHeight(), barPaint);
            canvas.drawText(String.valueOf(scores.get(i)), slot * i + slot / 2, barTop - textPaint.getTextSize() / 3, textPaint);
        }
    }
}
