package com.brameria.diettraining.database.models;

/**
 * One series of an exercise: its number, weight and repeats. The id is fixed, while the rest can change.
 */
public class ExerciseSeries
{
    int id;
    int seriesNumber;
    float weight;
    int repeats;

    /**
     * Arguments come in the order id, series number, weight, repeats.
     */
    public ExerciseSeries(int id, int seriesNumber, float weight, int repeats)
    {
        this.id = id;
        this.seriesNumber = seriesNumber;
        this.weight = weight;
        this.repeats = repeats;
    }

    public int getId()
    {
        return id;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSeriesNumber(int seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public int getSeriesNumber()
    {
        return seriesNumber;
    }

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public float getWeight() {
        return weight;
    }

    public int getRepeats() {
        return repeats;
    }
}
