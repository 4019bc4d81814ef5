/*
 * Wraps a Caldroid calendar fragment, shown as a dialog that opens on a given day. The constructor
 * builds the fragment for that day's month and year, starts weeks on Monday and selects the day.
 * Callers then set a listener, may colour dates with setDateTags, and call show with a
 * FragmentManager; clear dismisses the dialog.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.os.Bundle;

import com.brameria.diettraining.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Utility class for showing calendar dialog
 */
public class CalendarDialog {

    public static final String TAG = CalendarDialog.class.getSimpleName();

    /**
     * Calendar dialog fragment
     */
    private final com.roomorama.caldroid.CaldroidFragment caldroid;

    Context context;

    Calendar calendar;

    /**
     * Calendar
     *
     * @param context Context
     * @param date    Setting initial date
     */
    public CalendarDialog(Context context, long date) {
        this.context = context;
        // Uses the configured locale so that month and year are read in the user's calendar; the
        // millisecond value then picks the day.
        this.calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(date);
        caldroid = com.roomorama.caldroid.CaldroidFragment.newInstance(context.getString(R.string.chose_date),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

        Bundle args = new Bundle();

        args.putInt("month", calendar.get(Calendar.MONTH) + 1); // Calendar months are 0-based
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("startDayOfWeek", com.roomorama.caldroid.CaldroidFragment.MONDAY);

        caldroid.setArguments(args);

        // Passing the same date as both start and end selects that single day.
        caldroid.setSelectedDates(calendar.getTime(),
                calendar.getTime());
    }

    public void clear() {
        caldroid.dismiss();
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        caldroid.show(fragmentManager, TAG);
    }

    /**
     * Set listener to calendar
     *
     * @param listener Listener
     */
    public void setListener(com.roomorama.caldroid.CaldroidListener listener) {
        caldroid.setCaldroidListener(listener);
    }

    /**
     * Set dates to mark on dialog
     *
     * @param measureDates Dates
     */
    public void setDateTags(List<Date> measureDates, int colorID) {
        // Every date maps to the same colorID. Duplicate dates collapse into one key, and an empty
        // list passes an empty map.
        HashMap<Date, Integer> map = new HashMap<>();

        for (Date date : measureDates) {
            map.put(date, colorID);
        }
        caldroid.setTextColorForDates(map);
    }

    public void selectToday() {
        // Takes the current moment, not the date given to the constructor.
        Calendar today = Calendar.getInstance(context.getResources().getConfiguration().locale);
        caldroid.setSelectedDate(today.getTime());
    }


}
