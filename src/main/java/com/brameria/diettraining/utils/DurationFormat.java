/*
 * Formats dates and minute counts as short display strings.
 */
package com.brameria.diettraining.utils;

import java.text.SimpleDateFormat;

public class DurationFormat {
    /**
     * Shared across the app. It gives a two-digit day, an abbreviated month name and a four-digit
     * year in the default locale.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");


    /**
     * Format duration given in minutes.
     */
    public static String formatDuration(int minutes) {
        // For example, 135 gives a remainder of 15 and 2 hours, so the result is 2h 15min.
        int remainingMinutes = minutes % 60;
        int hours = (minutes - remainingMinutes) / 60;
        return formatHoursMinutes(hours, remainingMinutes);
    }

    public static String formatHoursMinutes(int hours, int minutes) {
        // Whole hours drop the minutes part, so 120 gives 2h; zero gives 0min.
        if (hours > 0 && minutes > 0) {
            return hours + "h " + minutes + "min";
        } else if (hours > 0) {
            return hours + "h";
        } else {
            return minutes + "min";
        }
    }
}
