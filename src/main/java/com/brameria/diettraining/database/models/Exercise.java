package com.brameria.diettraining.database.models;

/**
 * An exercise of a strength training.
 */
public class Exercise
{
    private int id;
    private String name;
    private Training training;

    public Exercise(int id, String name, Training training)
    {
        this.id = id;
        this.name = name;
        this.training = training;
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

    public Training getTraining() {
        return training;
    }
}
