package com.brameria.diettraining.database.models;

/**
 * A sport activity category linked to its parent; getParent returns null for a root.
 */
public class SportCategory
{
    private int id;
    private SportCategory parent;
    private String name;

    public SportCategory(int id, SportCategory parent, String name)
    {
        this.id = id;
        this.parent = parent;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setParent(SportCategory parent) {
        this.parent = parent;
    }

    public SportCategory getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }
}
