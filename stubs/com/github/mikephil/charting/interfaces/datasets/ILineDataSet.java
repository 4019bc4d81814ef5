// Stand-in for MPAndroidChart's ILineDataSet (the library is not served): what the chart reads
// of one line to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor(int index);

    int getValueTextColor();

    float getValueTextSize();

    Typeface getValueTypeface();
}
