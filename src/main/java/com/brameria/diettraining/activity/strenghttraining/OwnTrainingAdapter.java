/*
 * Shows each training as a list row with its name as title and one secondary-coloured line per
 * exercise name below it. getView inflates the row layout only when no recycled view is given,
 * then rebuilds the exercise lines from the TrainingWithExercises at that position.
 */
package com.brameria.diettraining.activity.strenghttraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.Exercise;

import java.util.List;

public class OwnTrainingAdapter extends ArrayAdapter<TrainingWithExercises>
{
    /**
     * The position passed to getView indexes this list.
     */
    List<TrainingWithExercises> trainings;
    
    public OwnTrainingAdapter(Context context, int resource, List<TrainingWithExercises> trainings)
    {
        super(context, resource, trainings);
        this.trainings = trainings;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = null;
        
        // A recycled row keeps its layout, and only its title and exercise lines are replaced.
        if(convertView == null)
        {
            // Получение инфлейтера
            inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Разметка
            convertView = inflater.inflate(R.layout.layout_strenght_own_training_item, null);
        }
        
        TextView title = (TextView)convertView.findViewById(R.id.title);
        LinearLayout exercises = (LinearLayout)convertView.findViewById(R.id.exercises);

        TrainingWithExercises training = trainings.get(position);
        
        title.setText(training.getTraining().getName());
        
        // Old exercise lines of a recycled row are always cleared. The loop below needs
        // getExercises() to be non-null.
        if(training.getExercises() != null)
        {
            exercises.removeAllViews();
        }
        for(Exercise exercise : training.getExercises())
        {
            // New TextViews are created on every call, one per exercise: 3 exercises give 3 lines.
            TextView view = new TextView(getContext());
            view.setText(exercise.getName());
            view.setTextColor(getContext().getResources().getColor(R.color.text_secondary));
            exercises.addView(view);
        }

        return convertView;
    }
}
