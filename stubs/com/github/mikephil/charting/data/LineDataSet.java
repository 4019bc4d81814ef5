// Stand-in for MPAndroidChart's LineDataSet (the library is not served): a line's entries, label
// and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * getCircleColor ignores its index and returns the one circle colour set.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> values;
    private final String label;
    /**
     * Line and circles start blue here, where MPAndroidChart starts them light blue.
     */
    private int color = Color.BLUE;
    private int circleColor = Color.BLUE;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private Typeface valueTypeface = Typeface.DEFAULT;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    @Override public int getEntryCount() {
        return values.size();
    }

    @Override public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override public int getColor() {
        return color;
    }

    @Override public int getCircleColor(int index) {
        return circleColor;
    }

    @Override public int getValueTextColor() {
        return valueTextColor;
    }

    @Override public float getValueTextSize() {
        return valueTextSize;
    }

    @Override public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
