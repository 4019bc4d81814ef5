package com.brameria.diettraining.activity.sportactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.CalorieCalculator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Binds ActivityItem rows: the name and the calories an hour of the activity burns at the given
 * body weight (0 without a weight record).
 */
public class SportActivityAdapter extends ArrayAdapter<ActivityItem> {
    private final List<ActivityItem> items;
    private final int resource;
    private final WeightRecord weight;
    DecimalFormat format = new DecimalFormat();

    public SportActivityAdapter(Context context, int resource, List<ActivityItem> objects, WeightRecord weight) {
        super(context, resource, objects);
        this.items = objects;
        this.resource = resource;
        this.weight = weight;
        format.setMaximumFractionDigits(1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ActivityItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.kcal_value)).setText(
                format.format(CalorieCalculator.calculateCalories(getContext(), 60, item.getMet(), weight)));
        return convertView;
    }
}
