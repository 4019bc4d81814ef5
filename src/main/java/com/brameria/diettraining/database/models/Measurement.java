/*
 * One int value recorded on a date. It cannot change after construction, and its id has no getter.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;

public class Measurement
{
    private int id;
    private Date date;
    private int value;

    public Measurement(int id, Date date, int value)
    {
        this.id = id;
        this.date = date;
        this.value = value;
    }

    public Date getDate()
    {
        return date;
    }

    public int getValue()
    {
        return value;
    }
}
