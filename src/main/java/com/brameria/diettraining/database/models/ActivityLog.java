package com.brameria.diettraining.database.models;

import java.util.Date;

/**
 * One logged activity on a date. Only the duration can change after construction. This class is
 * not Serializable.
 */
public class ActivityLog
{
    private int id;
    private Activity2 activity;
    private Date date;
    private int duration;

    public ActivityLog(int id, Activity2 activity, Date date, int duration)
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

    public Activity2 getActivity() {
        return activity;
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }
}
