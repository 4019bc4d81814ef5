/*
 * Immutable sport activity with its category and met value. When read through ActivityDao, the
 * category comes with its parent chain already loaded.
 */
package com.brameria.diettraining.database.models;

public class SportActivity
{
    private int id;
    private SportCategory category;
    private String name;
    /**
     * Filled from the activity.met column by ActivityDao.
     */
    private float met;

    public SportActivity(int id, SportCategory category, String name, float met)
    {
        this.id = id;
        this.category = category;
        this.name = name;
        this.met = met;
    }

    public SportCategory getCategory() {
        return category;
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
