package com.brameria.diettraining.database.models;

/**
 * Pairs an activity with an int value. The id is stored but has no getter.
 */
public class ActivityWithValue
{
    int id;
    ActivityRef activity;
    int value;

    public ActivityWithValue(int id, ActivityRef activity, int value)
    {
        this.id = id;
        this.activity = activity;
        this.value = value;
    }

    public ActivityRef getActivity() {
        return activity;
    }

    public int getValue() {
        return value;
    }
}
