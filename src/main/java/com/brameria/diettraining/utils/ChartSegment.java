/*
 * Pairs a chart value with the paint used to draw it, and derives a translucent fill paint from
 * that paint. The fill keeps the paint's red, green and blue but sets alpha to 100 of 255, so
 * opaque red becomes argb(100, 255, 0, 0).
 */
package com.brameria.diettraining.utils;

import android.graphics.Color;
import android.graphics.Paint;

public class ChartSegment {
    Paint paint;
    Paint fillPaint;
    int value;

    public ChartSegment(Paint paint, int value) {
        this.paint = paint;
        fillPaint = new Paint();
        int color = paint.getColor();
        int alphaColor = Color.argb(100, Color.red(color), Color.green(color),
                Color.blue(color));
        fillPaint.setColor(alphaColor);
        this.value = value;
    }

    public Paint getPaint() {
        return paint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public int getValue() {
        return value;
    }
}
