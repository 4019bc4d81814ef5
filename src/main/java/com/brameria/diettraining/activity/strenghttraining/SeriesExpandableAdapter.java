/*
 * Feeds an ExpandableListView with exercise sessions as groups and each session's series as
 * children. A group row shows the exercise name, a checkbox ticked when the session has any
 * series, and a hint to add or change them. A child row shows the series number plus one, the
 * repeats and the weight. Ids are plain positions, declared unstable, and children cannot be
 * selected.
 */
package com.brameria.diettraining.activity.strenghttraining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.ExerciseSeries;
import com.brameria.diettraining.database.models.ExerciseSession;

import java.util.List;

public class SeriesExpandableAdapter extends BaseExpandableListAdapter
{
    public SeriesExpandableAdapter(Context context, List<ExerciseSession> groups) {
        this.groups = groups;
        this.context = context;
    }

    List<ExerciseSession> groups;
    Context context;

    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {
        return groups.get(groupPosition).getSeries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
        // Ids are list positions, which fits hasStableIds() returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
        final ExerciseSeries series = groups.get(groupPosition).getSeries().get(childPosition);

        // The inflater is fetched on every call but used only when there is no view to reuse.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.layout_single_strenght_series_small, null);
        
        TextView seriesNumber = (TextView)convertView.findViewById(R.id.series_number);
        TextView repeats = (TextView)convertView.findViewById(R.id.repeats);
        TextView weight = (TextView)convertView.findViewById(R.id.weight);
        
        // Series numbers are stored from 0, so a stored 0 is shown as 1.
        seriesNumber.setText(context.getString(R.string.series) + " " + (series.getSeriesNumber() + 1));
        repeats.setText(String.valueOf(series.getRepeats()));
        weight.setText(String.valueOf(series.getWeight()));
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).getSeries().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        final ExerciseSession session = groups.get(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.layout_add_strenght_item, null);
        
        TextView title = (TextView)convertView.findViewById(R.id.title);
        CheckBox isFilled = (CheckBox)convertView.findViewById(R.id.is_filled);
        TextView message = (TextView)convertView.findViewById(R.id.series_message);
                
        title.setText(session.getExercise().getName());
        
        // The checkbox and hint depend only on whether the session has at least one series.
        if(!session.getSeries().isEmpty())
        {
            isFilled.setChecked(true);
            message.setText(R.string.tap_to_change_series);
        }
        else
        {
            isFilled.setChecked(false);
            message.setText(R.string.tap_to_add_series);
        }
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() 
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        // Child rows only display values and react to no taps.
        return false;
    }

}
