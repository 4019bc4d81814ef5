/*
 * Groups the series done for one exercise on one date. The date and the series list can be
 * replaced. The list is stored by reference, so later changes to it by the caller show through
 * here.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;
import java.util.List;

public class ExerciseSession
{

    Exercise exercise;
    Date date;
    List<ExerciseSeries> series;

    public ExerciseSession(Exercise exercise, Date date, List<ExerciseSeries> series)
    {
        this.exercise = exercise;
        this.date = date;
        this.series = series;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSeries(List<ExerciseSeries> series) {
        this.series = series;
    }

    public Date getDate() {
        return date;
    }

    public List<ExerciseSeries> getSeries()
    {
        return series;
    }
}
