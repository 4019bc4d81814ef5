// Stand-in for MPAndroidChart's LineChart (the library is not served): a plain View that keeps its
// data and axis settings and draws the lines simply: each line with dots and values, the x labels
// from the axis formatter, the y bounds beside enabled y axes, and the no-data text without data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private static final float PAD = 48f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private Description description;
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    // bounds of the data, found by notifyDataSetChanged
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    /**
     * This stub stores the description but never draws it, unlike MPAndroidChart, whose chart
     * draws the description text.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /**
     * onDraw here never draws the legend, unlike MPAndroidChart, which draws it while it is
     * enabled.
     */
    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    private static float bound(AxisBase axis, boolean min, float fromData) {
        float set = min ? axis.getAxisMinimum() : axis.getAxisMaximum();
        return Float.isNaN(set) ? fromData : set;
    }

    private static String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null
                ? axis.getValueFormatter().getFormattedValue(value, axis) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(24f);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || xMin > xMax) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float x0 = bound(xAxis, true, xMin), x1 = bound(xAxis, false, xMax);
        float y0 = bound(axisLeft, true, yMin), y1 = bound(axisLeft, false, yMax);
        float left = PAD, right = getWidth() - PAD, top = PAD, bottom = getHeight() - PAD;
        float sx = x1 > x0 ? (right - left) / (x1 - x0) : 0, sy = y1 > y0 ? (bottom - top) / (y1 - y0) : 0;

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - PAD / 4 : PAD * 3 / 4;
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
            while ((x1 - x0) / step > 6) step *= 2;
            for (float v = x0; v <= x1; v += step) {
                canvas.drawText(label(xAxis, v), left + (v - x0) * sx, y, paint);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(axis == axisLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float x = axis == axisLeft ? 0 : getWidth();
            canvas.drawText(label(axis, y1), x, top, paint);
            canvas.drawText(label(axis, y0), x, bottom, paint);
        }
        for (ILineDataSet set : data.getDataSets()) {
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float cx = sx == 0 ? (left + right) / 2 : left + (e.getX() - x0) * sx;
                float cy = sy == 0 ? (top + bottom) / 2 : bottom - (e.getY() - y0) * sy;
                paint.setStrokeWidth(3f);
                paint.setColor(set.getColor());
                if (i > 0) canvas.drawLine(px, py, cx, cy, paint);
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(cx, cy, 6f, paint);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize());
                paint.setTypeface(set.getValueTypeface());
                paint.setTextAlign(Paint.Align.CENTER);
                // Values are printed with String.valueOf here, unlike MPAndroidChart, which
                // formats drawn values through the data set's value formatter.
                canvas.drawText(String.valueOf(e.getY()), cx, cy - 12f, paint);
                paint.setTextSize(24f);
                paint.setTypeface(null);
                px = cx;
                py = cy;
            }
        }
    }
}
