package com.brameria.diettraining.activity.sportactivities;

/**
 * One row of a sport activity list: the activity id, the shown name and its MET value.
 */
public class ActivityItem {
    private int id;
    private String name;
    private float met;

    public ActivityItem(int id, String name, float met) {
        this.id = id;
        this.name = name;
        this.met = met;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getMet() {
        return met;
    }
}
