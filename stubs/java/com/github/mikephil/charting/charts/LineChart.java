package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves: a view that draws one
 * line through the values it is given, each labelled below with its x label.
 */
public class LineChart extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    private List<Float> values = new ArrayList<>();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x4a, 0x90, 0xd9));
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows one point a label, in the given order; empty lists clear the chart. */
    public void setData(List<String> labels, List<Float> values) {
        // MPAndroidChart's setData takes a LineData, not these two parallel lists.
        this.labels = new ArrayList<>(labels);
        this.values = new ArrayList<>(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) return;
        // Values below 100 never stretch the scale, so a series of small values sits low. The
        // library instead fits its y axis to the data.
        float max = 100;
        for (float v : values) max = Math.max(max, v);
        float textHeight = textPaint.getTextSize() * 1.5f;
        float top = textHeight;
        float bottom = getHeight() - textHeight;
        float step = getWidth() / (float) values.size();
        float lastX = 0, lastY = 0;
        for (int i = 0; i < values.size(); i++) {
            float x = step * (i + 0.5f);
            float y = bottom - (bottom - top) * Math.max(0, values.get(i)) / max;
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, linePaint);
            canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, linePaint);
            canvas.drawText(String.valueOf(Math.round(values.get(i))), x, y - textHeight / 2, textPaint);
            canvas.drawText(labels.get(i), x, getHeight() - textHeight / 3, textPaint);
            lastX = x;
            lastY = y;
        }
    }
}
