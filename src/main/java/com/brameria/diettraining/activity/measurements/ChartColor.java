/*
 * Fixed palette of nine chart colors, each pairing a color resource used for a line series with a
 * chip drawable, so a measurement type's line and its chip share a color.
 */
package com.brameria.diettraining.activity.measurements;

import com.brameria.diettraining.R;

public enum ChartColor {
    CHART_COLOR_1(R.color.chart1, R.drawable.chip_1),
    CHART_COLOR_2(R.color.chart2, R.drawable.chip_2),
    CHART_COLOR_3(R.color.chart3, R.drawable.chip_3),
    CHART_COLOR_4(R.color.chart4, R.drawable.chip_4),
    CHART_COLOR_5(R.color.chart5, R.drawable.chip_5),
    CHART_COLOR_6(R.color.chart6, R.drawable.chip_6),
    CHART_COLOR_7(R.color.chart7, R.drawable.chip_7),
    CHART_COLOR_8(R.color.chart8, R.drawable.chip_8),
    CHART_COLOR_9(R.color.chart9, R.drawable.chip_9);

    private final int mColorRes;
    private final int mChipDrawableRes;

    private ChartColor(int colorRes, int chipDrawableRes) {
        mColorRes = colorRes;
        mChipDrawableRes = chipDrawableRes;
    }

    // colors repeat cyclically when there are more positions than colors
    public static ChartColor forPosition(int position) {
        // Position 9 wraps to CHART_COLOR_1 and 10 to CHART_COLOR_2; a negative position yields a
        // negative index and throws.
        return values()[position % values().length];
    }

    public int getColorRes() {
        return mColorRes;
    }

    public int getChipDrawableRes() {
        return mChipDrawableRes;
    }
}
