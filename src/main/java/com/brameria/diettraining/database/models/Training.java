package com.brameria.diettraining.database.models;

/**
 * A named strength training; its exercises point at it by id.
 */
public class Training
{
    private int id;
    private String name;

    public Training(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
