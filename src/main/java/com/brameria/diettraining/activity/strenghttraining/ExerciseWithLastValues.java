package com.brameria.diettraining.activity.strenghttraining;

import com.brameria.diettraining.database.models.Exercise;

/**
 * Row data for the exercise list: the exercise plus the best weight and repeats computed by the
 * caller.
 */
public class ExerciseWithLastValues
{
    Exercise exercise;
    float lastWeight;
    int lastRepeats;
    
    public ExerciseWithLastValues(Exercise exercise, float lastWeight, int lastRepeats)
    {
        this.exercise = exercise;
        this.lastWeight = lastWeight;
        this.lastRepeats = lastRepeats;
    }
    
    public Exercise getExercise()
    {
        return exercise;
    }
    public float getLastWeight()
    {
        return lastWeight;
    }
    public int getLastRepeats()
    {
        return lastRepeats;
    }
}
