package com.brameria.diettraining.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brameria.diettraining.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Stores the working date; it falls back to the current time once enough
 * minutes have passed since the last save.
 */
public class CurrentDateStore {
    /**
     * Truncate date to the start of its day.
     */
    public static Date truncateToDay(Date date) {
        // Uses the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime();
    }

    /**
     * Returns the stored date, or saves and returns the current time if the stored one expired.
     */
    public static long getCurrentDateMillis(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        long now = System.currentTimeMillis();
        // On first run there is no timestamp, so diff is 0 and the stored date, or now, is
        // returned.
        long saveDate = sharedPreferences.getLong("last_date_update", now);
        long diff = now - saveDate;
        long minutes = diff / 60000;
        // After 9 min the stored date is kept; from 10 min on it resets.
        boolean isTenMinutesPassed = minutes >= 10;
        if (isTenMinutesPassed) {
            saveCurrentDate(context, now);
            return now;
        }
        return sharedPreferences.getLong("current_date_util", now);
    }

    public static void saveCurrentDate(Context context, long date) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stamps the real clock, not date, so choosing a past date restarts the window. commit()
        // persists before returning.
        sharedPreferences.edit().putLong("current_date_util", date)
                .putLong("last_date_update", System.currentTimeMillis()).commit();
    }

    public static void saveCurrentDate(Context context, Date date) {
        saveCurrentDate(context, date.getTime());
    }

    public static void showDateLabel(Context context, Date currentDate, TextView dateLabel) {
        String currentDateDay = DurationFormat.DATE_FORMAT.format(currentDate);
        String todayDay = DurationFormat.DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        // Compared by formatted day, so any time today shows the today label.
        if (currentDateDay.equals(todayDay)) {
            dateLabel.setText(context.getString(R.string.today));
        } else {
            dateLabel.setText(DurationFormat.DATE_FORMAT.format(currentDate));
        }
    }

    public static Date getCurrentDate(Context context) {
        return new Date(getCurrentDateMillis(context));
    }

}
