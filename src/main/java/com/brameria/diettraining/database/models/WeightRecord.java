package com.brameria.diettraining.database.models;

import java.util.Date;

/**
 * The body weight in kg on a day.
 */
public class WeightRecord
{
    private int id;
    private Date date;
    private float weight;

    public WeightRecord(int id, Date date, float weight)
    {
        this.id = id;
        this.date = date;
        this.weight = weight;
    }

    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
