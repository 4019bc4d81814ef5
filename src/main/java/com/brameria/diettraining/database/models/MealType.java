/*
 * Read-only id and name of a meal kind, which each ProductIntake refers to.
 */
package com.brameria.diettraining.database.models;

public class MealType
{
    private int id;
    private String name;

    public MealType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
