/*
 * Holds one logged use of a SportActivity on a date with a duration. After construction only the
 * duration can change; the id, activity and date stay as they were passed to the constructor.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;

public class ActivityLog
{
    private int id;
    private SportActivity activity;
    private Date date;
    private int duration;

    public ActivityLog(int id, SportActivity activity, Date date, int duration)
    {
        this.id = id;
        this.activity = activity;
        this.date = date;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public SportActivity getActivity() {
        return activity;
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }
}
