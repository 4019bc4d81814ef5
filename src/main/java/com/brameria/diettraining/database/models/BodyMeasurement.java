package com.brameria.diettraining.database.models;

import java.util.Date;

/**
 * A value of one measurement type on a day.
 */
public class BodyMeasurement
{
    private int id;
    private MeasurementType measurementType;
    private Date date;
    private float value;

    public BodyMeasurement(int id, MeasurementType measurementType, Date date, float value)
    {
        this.id = id;
        this.measurementType = measurementType;
        this.date = date;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public Date getDate() {
        return date;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
