/*
 * Pairs an exercise with a float weight and an int repeat count. StrenghtExercisesFragment fills
 * these from the max-weight and max-repeat queries and passes a list of them to
 * ExerciseWithLastValuesAdapter.
 */
package com.brameria.diettraining.activity.strenghttraining;

import com.brameria.diettraining.database.models.Exercise;

public class ExerciseWithLastValues
{
    Exercise exercise;
    float maxWeight;
    int maxRepeats;
    
    public ExerciseWithLastValues(Exercise exercise, float maxWeight, int maxRepeats)
    {
        this.exercise = exercise;
        this.maxWeight = maxWeight;
        this.maxRepeats = maxRepeats;
    }
    
    public Exercise getExercise()
    {
        return exercise;
    }
    public float getMaxWeight()
    {
        return maxWeight;
    }
    public int getMaxRepeats()
    {
        return maxRepeats;
    }
}
