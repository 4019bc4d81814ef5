/*
 * Draws a round chart within its bounds in layers: a background disk, the pie of segments, a
 * stroked level arc around the pie, then a smaller background disk carrying the level number
 * followed by the centre text. The level comes from Drawable's setLevel, and onLevelChange reports
 * each change as visible. The setters only change paints or text, and their effect shows on the
 * next draw.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie of ChartSegments inside a ring that shows the level (a percent, full at 100), with the
 * level and the centre text in the middle, e.g. "15% GDA".
 */
public class PieChartDrawable extends Drawable {

    /**
     * The list is kept as passed, not copied, so changes to the caller's list show on the next
     * draw.
     */
    private final List<ChartSegment> segments;
    /**
     * True: each segment value is its own percent of a goal, drawn in an equal slice of the pie.
     * False: the values are cumulative boundaries of one pie, the last one being 100.
     */
    private final boolean separateSegments;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String centerText = "";

    /**
     * Starts with an empty list, so until segments are added a draw shows only the background, the
     * level ring and the text.
     */
    public PieChartDrawable(Context context, boolean separateSegments) {
        this(context, new ArrayList<ChartSegment>(), separateSegments);
    }

    public PieChartDrawable(Context context, List<ChartSegment> segments, boolean separateSegments) {
        this.segments = segments;
        this.separateSegments = separateSegments;
        backgroundPaint.setColor(Color.WHITE);
        levelPaint.setStyle(Paint.Style.STROKE);
        levelPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // All sizes come from the shorter side. For 240 x 120 bounds the ring is 10 and the pie
        // radius is 60 - 10 = 50.
        float ring = Math.min(bounds.width(), bounds.height()) / 12f;
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - ring;
        RectF pie = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        // Radius plus ring equals half the shorter side, so the background disk also lies under
        // the level ring.
        canvas.drawCircle(cx, cy, radius + ring, backgroundPaint);

        // An angle of -90 degrees starts at the top, and each arc sweeps clockwise from where the
        // last one ended.
        float start = -90;
        int previous = 0;
        for (ChartSegment segment : segments) {
            if (separateSegments) {
                // Four segments give 90-degree slices, and a value of 50 paints 45 degrees of the
                // slice over its fill.
                float slice = 360f / segments.size();
                canvas.drawArc(pie, start, slice, true, segment.getFillPaint());
                canvas.drawArc(pie, start, slice * segment.getValue() / 100f, true, segment.getPaint());
                start += slice;
            } else {
                // Cumulative values 30, 70 and 100 give sweeps of 108, 144 and 108 degrees.
                float sweep = (segment.getValue() - previous) * 3.6f;
                canvas.drawArc(pie, start, sweep, true, segment.getPaint());
                start += sweep;
                previous = segment.getValue();
            }
        }

        // The level ring stops full at 100; the text shows the level as it is.
        levelPaint.setStrokeWidth(ring * 0.6f);
        RectF levelOval = new RectF(pie);
        // Growing the oval by half the ring centres the stroke in the ring. With ring 10 the
        // radius becomes 50 + 5 = 55, and the 6-wide stroke covers 52 to 58.
        levelOval.inset(-ring / 2, -ring / 2);
        // A level of 150 draws the full circle, and a negative level draws nothing.
        canvas.drawArc(levelOval, -90, Math.min(Math.max(getLevel(), 0), 100) * 3.6f, false, levelPaint);

        // Covers the middle of the pie so the text stands on the background colour.
        canvas.drawCircle(cx, cy, radius * 0.55f, backgroundPaint);
        textPaint.setTextSize(radius * 0.22f);
        // ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs are centred on cy.
        canvas.drawText(getLevel() + centerText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    /**
     * Returning true tells setLevel's callers that the look changed and a redraw is needed.
     */
    @Override
    protected boolean onLevelChange(int level) {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
