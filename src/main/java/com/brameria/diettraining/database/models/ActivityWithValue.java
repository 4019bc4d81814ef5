package com.brameria.diettraining.database.models;

/**
 * Pairs a def type (the portion a plus-one adds) with an int value. The id is stored but has no getter.
 */
public class ActivityWithValue
{
    int id;
    ActivityRef defType;
    int value;

    public ActivityWithValue(int id, ActivityRef defType, int value)
    {
        this.id = id;
        this.defType = defType;
        this.value = value;
    }

    public ActivityRef getDefType() {
        return defType;
    }

    public int getValue() {
        return value;
    }
}
