/*
 * Draws two live line charts, HRV and SCL, that scroll as samples arrive. addSample turns each
 * timestamped value into a Point: the new point enters at x = 0, every older point is pushed right
 * in proportion to the time since the previous sample, and y is scaled into a min/max band that
 * only widens. onDraw connects consecutive points of each list and afterwards records 95% of the
 * canvas size, which later addSample calls use for scaling. Each series keeps its own lists, time
 * base and band, and resetAll clears both and requests a redraw.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.view.View;

import cn.talvizo.psychology.R;

import java.util.ArrayList;
import java.util.List;

public class DrawChart extends View {

    //指定时间窗口
    private static int timeWindow = 30000;

    private int drawHeight   = 0;         //绘制区域高度
    private int drawWidth    = 0;         //绘制区域宽度
    private float hrvTimeGap = 0;         //传入点时间差
    private float hrvXStep    = 0;         //当前刷新点X坐标步长
    private float sclTimeGap = 0;         //传入点时间差
    private float sclXStep    = 0;         //当前刷新点X坐标步长

    /**
     * Screen points in insertion order: index 0 is the oldest and lies furthest right, the last
     * entry is the newest at x = 0.
     */
    private List<Point> hrvPoints = new ArrayList<Point>();
    /**
     * Received values truncated to int; only the count and the first two entries are read, to pick
     * the initial band.
     */
    private List<Integer> hrvValues = new ArrayList<>();
    private List<Point> sclPoints = new ArrayList<Point>();
    private List<Integer> sclValues = new ArrayList<>();

    Paint hrvPaint = new Paint();
    Paint sclPaint = new Paint();

    /**
     * Timestamp of the previous HRV sample; a smaller incoming timestamp starts the series over.
     */
    private float hrvTimeBase;
    private double hrvMax;
    private double hrvMin;
    private double hrvRange;
    private int hrvY;
    private Point hrvPrevPoint;
    private Point hrvCurPoint;

    private float sclTimeBase;
    private double sclMax;
    private double sclMin;
    private double sclRange;
    private int sclY;
    private Point sclPrevPoint;
    private Point sclCurPoint;

    public DrawChart(Context context) {
        super(context);
        hrvPaint.setColor(context.getResources().getColor(R.color.test_hrv));
        hrvPaint.setStrokeWidth(2);
        hrvPaint.setAntiAlias(true);

        sclPaint.setColor(context.getResources().getColor(R.color.test_scl));
        sclPaint.setStrokeWidth(2);
        sclPaint.setAntiAlias(true);
    }

    /**
     * 主绘制区域
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 消除锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // At least one list needs two points to form a segment.
        if (hrvPoints.size() >= 2 || sclPoints.size() >= 2) {
            drawLines(canvas);
        }
        // Sizes are taken after drawing, so samples added before the first draw are scaled against
        // width and height 0.
        drawHeight = (int) (canvas.getHeight() * 0.95);
        drawWidth  = (int) (canvas.getWidth() * 0.95);
    }

    /**
     * 绘制折线函数
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        hrvPrevPoint = new Point();
        hrvCurPoint  = new Point();
        sclPrevPoint = new Point();
        sclCurPoint  = new Point();

        // One segment per adjacent pair, so n points give n - 1 segments; the prev/cur fields end
        // up holding only the last pair drawn.
        if (hrvPoints.size() > 1) {
            int m = 0;
            while (m < hrvPoints.size() - 1) {
                hrvPrevPoint = hrvPoints.get(m);
                hrvCurPoint = hrvPoints.get(m + 1);
                canvas.drawLine(hrvPrevPoint.x, hrvPrevPoint.y, hrvCurPoint.x, hrvCurPoint.y, hrvPaint);
                m++;
            }
        }
        if (sclPoints.size() > 1) {
            int n = 0;
            while (n < sclPoints.size() - 1) {
                sclPrevPoint = sclPoints.get(n);
                sclCurPoint = sclPoints.get(n + 1);
                canvas.drawLine(sclPrevPoint.x, sclPrevPoint.y, sclCurPoint.x, sclCurPoint.y, sclPaint);
                n++;
            }
        }
    }

   /**
     * 折线添加点函数
     * @param type 1: hrv, 其他: scl
     */
    public final void addSample(int type, int timeStamp, double value) {

        // Negative timestamps are dropped without touching any state.
        if (timeStamp < 0) return;

        if (type == 1) {
            if (hrvTimeBase > timeStamp) {
                resetHrv();
            }
            // A zero gap marks the first sample since a reset: the gap is set to the timestamp
            // itself, but with no stored points the shift below has nothing to move.
            if (hrvTimeGap == 0) {
                hrvTimeGap = timeStamp;
                hrvTimeBase = timeStamp;
            }
            else {
                hrvTimeGap = timeStamp - hrvTimeBase;
                hrvTimeBase = timeStamp;
            }
            // timeWindow is the timestamp span that maps onto drawWidth + 60 pixels. Float
            // division: gap 1000, window 30000 and drawWidth 1000 give 1000 / 30000 * 1060 ≈ 35.3
            // px of shift per existing point.
            hrvXStep = hrvTimeGap / timeWindow * (drawWidth + 60);

            //将传入点保存到样本数组中做最大最小值判断
            hrvValues.add((int)value);

            // The first value gets a band of 0.8 to 1.2 times itself, so it plots at mid height.
            if (hrvValues.size() < 2) {
                hrvMax = value * 1.2;
                hrvMin = value * 0.8;
                hrvRange = hrvMax - hrvMin;
            } else if (hrvValues.size() == 2) {
                // By operator precedence the 1.2 and 0.8 factors apply only to the second value:
                // if the first value is larger it is the max as is, otherwise the max is second *
                // 1.2, and the min follows the same pattern.
                hrvMax = hrvValues.get(0) > hrvValues.get(1)
                        ? hrvValues.get(0) : hrvValues.get(1) * 1.2;
                hrvMin = hrvValues.get(0) < hrvValues.get(1)
                        ? hrvValues.get(0) : hrvValues.get(1) * 0.8;
                hrvRange = hrvMax - hrvMin;
            } else {
                // From the third sample on, the band only widens: a value outside it moves that
                // edge to value * 1.2 or value * 0.8, and nothing narrows it until a reset.
                if (value > hrvMax) {
                    hrvMax = value * 1.2;
                    hrvRange = hrvMax - hrvMin;
                }
                if (value < hrvMin) {
                    hrvMin = value * 0.8;
                    hrvRange = hrvMax - hrvMin;
                }
                //动态移除
                if (hrvPoints.size() > 2 && hrvPoints.get(1).x > drawWidth) {
                    // At most one point is dropped per sample, and only once the second-oldest
                    // point is past drawWidth, so the segment leaving the view stays drawn until
                    // it is fully off.
                    hrvPoints.remove(hrvPoints.get(0));
                }
            }
            //生成实际绘制点对象,根据hrv阈值进行纵向缩放，
            //同时根据hrv传入点的时间戳差值和绘制区域宽度计算横向缩放
            hrvY = (int) (drawHeight - drawHeight * (value - hrvMin) / hrvRange);
            Point newPoint = new Point(0, hrvY);

            //遍历更新当前树组X坐标集合
            for (int i = 0; i < hrvPoints.size(); i++) {
                Point pointEach = hrvPoints.get(i);
                pointEach.x = (int) (pointEach.x + hrvXStep);
            }
            // Appended after the shift loop, so the new point starts at x = 0 and moves only with
            // later samples.
            hrvPoints.add(newPoint);
        }
        else {
            // The SCL branch mirrors the HRV branch step for step, using its own fields.
            if (sclTimeBase > timeStamp) {
                resetScl();
            }
            if (sclTimeGap == 0) {
                sclTimeGap = timeStamp;
                sclTimeBase = timeStamp;
            }
            else {
                sclTimeGap = timeStamp - sclTimeBase;
                sclTimeBase = timeStamp;
            }
            sclXStep = sclTimeGap / timeWindow * (drawWidth + 60);

            //将传入点保存到样本数组中做最大最小值判断
            sclValues.add((int)value);

            if (sclValues.size() < 2) {
                sclMax = value * 1.2;
                sclMin = value * 0.8;
                sclRange = sclMax - sclMin;
            } else if (sclValues.size() == 2) {
                sclMax = sclValues.get(0) > sclValues.get(1)
                        ? sclValues.get(0) : sclValues.get(1) * 1.2;
                sclMin = sclValues.get(0) < sclValues.get(1)
                        ? sclValues.get(0) : sclValues.get(1) * 0.8;
                sclRange = sclMax - sclMin;
            } else {
                if (value > sclMax) {
                    sclMax = value * 1.2;
                    sclRange = sclMax - sclMin;
                }
                if (value < sclMin) {
                    sclMin = value * 0.8;
                    sclRange = sclMax - sclMin;
                }
                //动态移除
                if (sclPoints.size() > 2 && sclPoints.get(1).x > drawWidth) {
                    sclPoints.remove(sclPoints.get(0));
                }
            }
            //生成实际绘制点对象，根据阈值进行纵向缩放
            sclY = (int) (drawHeight - drawHeight * (value - sclMin) / sclRange);
            Point newPoint = new Point(0, sclY);

            //遍历更新当前树组X坐标集合
            for (int i = 0; i < sclPoints.size(); i++) {
                Point pointEach = sclPoints.get(i);
                pointEach.x = (int) (pointEach.x + sclXStep);
            }
            sclPoints.add(newPoint);
        }
    }

    /**
     * Clears the HRV points, values, gap and time base; max, min and range are left as they are
     * and are recomputed when the next sample finds fewer than two values.
     */
    private void resetHrv() {
        hrvPoints.removeAll(hrvPoints);
        hrvPoints.clear();

        hrvValues.remove(hrvValues);
        hrvValues.clear();

        hrvTimeGap = 0;
        hrvTimeBase = 0;
    }

    private void resetScl() {
        sclPoints.removeAll(sclPoints);
        sclPoints.clear();

        sclValues.remove(sclValues);
        sclValues.clear();

        sclTimeGap = 0;
        sclTimeBase = 0;
    }

    /**
     * 清空并重置所有绘图相关参数和列表
     */
    public final void resetAll() {
        // addSample does not call invalidate, while resetAll does so that the emptied chart is
        // drawn at once.
        resetHrv();
        resetScl();
        invalidate();
    }

}
