package com.brameria.diettraining.database.models;

/**
 * A set of reps, weight and sets. The id is fixed, while reps, weight and sets can change.
 */
public class ExerciseSeries
{
    int id;
    int reps;
    float weight;
    int sets;

    /**
     * Arguments come in the order id, reps, weight, sets.
     */
    public ExerciseSeries(int id, int reps, float weight, int sets)
    {
        this.id = id;
        this.reps = reps;
        this.weight = weight;
        this.sets = sets;
    }

    public int getId()
    {
        return id;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public int getReps()
    {
        return reps;
    }

    public void setSets(int sets) {
        this.sets = sets;
    }

    public float getWeight() {
        return weight;
    }

    public int getSets() {
        return sets;
    }
}
