/*
 * Pairs a Training with its list of Exercise objects. OwnTrainingAdapter shows the training name
 * as the row title and one line per exercise from this list.
 */
package com.brameria.diettraining.activity.strenghttraining;

import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.Training;

import java.util.List;

public class TrainingWithExercises
{
    Training training;
    List<Exercise> exercises;
    
    public TrainingWithExercises(Training training, List<Exercise> exercises)
    {
        this.training = training;
        this.exercises = exercises;
    }
    
    public Training getTraining()
    {
        return training;
    }
    public List<Exercise> getExercises()
    {
        return exercises;
    }
}
