package com.brameria.diettraining.activity.strenghttraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;

import java.util.List;

/**
 * One row per exercise: its name with the best weight and repeats stored for it.
 */
public class ExerciseWithLastValuesAdapter extends ArrayAdapter<ExerciseWithLastValues>
{
    List<ExerciseWithLastValues> items;
    int resource;

    public ExerciseWithLastValuesAdapter(Context context, int resource, List<ExerciseWithLastValues> items)
    {
        super(context, resource, items);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        ExerciseWithLastValues item = items.get(position);
        ((TextView)convertView.findViewById(R.id.title)).setText(item.getExercise().getName());
        ((TextView)convertView.findViewById(R.id.last_weight)).setText(String.valueOf(item.getMaxWeight()));
        ((TextView)convertView.findViewById(R.id.last_repeats)).setText(String.valueOf(item.getMaxRepeats()));

        return convertView;
    }
}
