/*
 * Holds an id and a name; only the name can be read back.
 */
package com.brameria.diettraining.database.models;

public class ActivityRef
{
    private int id;
    private String name;

    public ActivityRef(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
