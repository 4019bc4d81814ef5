/*
 * Feeds an ExpandableListView with trainings. Each group is a TrainingGroup holding either an
 * active training (a logged activity or an own activity) or a strength training, and strength
 * groups expand into ExerciseSession rows. Children are looked up in childrenByGroup by the
 * strength training's id, not by position. Active groups show duration and calories; for logged
 * activities the calories come from CalorieCalculator, using the MET value and the profile weight.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.ActivityLog;
import com.brameria.diettraining.database.models.ExerciseSession;
import com.brameria.diettraining.database.models.OwnActiveTraining;
import com.brameria.diettraining.database.models.Training;
import com.brameria.diettraining.database.models.WeightRecord;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class TrainingExpandableAdapter extends BaseExpandableListAdapter {

    Context context;

    /**
     * Weight record passed to CalorieCalculator; if the calculation throws, the calories show as
     * 0.
     */
    WeightRecord profile;
    Date date;

    List<TrainingGroup> groups;

    /**
     * Keyed by strength training id. Every strength group in groups needs an entry here, because
     * getChild and getChildrenCount call methods on the looked-up list without a null check.
     */
    SparseArray<List<ExerciseSession>> childrenByGroup;

    /**
     * Limited to one fraction digit in the constructor, so 840.0 shows as 840.
     */
    DecimalFormat decimalFormat = new DecimalFormat();

    public TrainingExpandableAdapter(Context context, Date date, List<TrainingGroup> groups, SparseArray<List<ExerciseSession>> childrenByGroup, WeightRecord profile) {
        decimalFormat.setMaximumFractionDigits(1);
        this.context = context;
        this.date = date;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.profile = profile;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only strength groups reach this line, because active groups report zero children.
        int groupId = groups.get(groupPosition).getStrengthTraining().getId();
        return childrenByGroup.get(groupId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ExerciseSession session = (ExerciseSession) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // A recycled row is reused as it is, and only its two texts are overwritten.
            convertView = inflater.inflate(R.layout.layout_training_child_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.strenght_training_title);

        textView.setText(session.getExercise().getName());

        textView = (TextView) convertView.findViewById(R.id.series_field);
        // Shows the number of series in the session as text.
        textView.setText(session.getSeries().size() + "");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TrainingGroup group = groups.get(groupPosition);
        // Active groups never expand, and this check keeps them from looking up a strength
        // training they do not have.
        if (group.isTrainingActive()) {
            return 0;
        } else {
            int trainingId = group.getStrengthTraining().getId();
            return childrenByGroup.get(trainingId).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_training_group_item, parent, false);
        }

        View active = convertView.findViewById(R.id.active);
        View strength = convertView.findViewById(R.id.strength);

        TrainingGroup group = (TrainingGroup) getGroup(groupPosition);

        // One layout holds both variants. A recycled view may come from the other kind of group,
        // so both visibilities are set every time.
        if (group.isTrainingActive()) {
            strength.setVisibility(View.GONE);
            active.setVisibility(View.VISIBLE);

            TextView titleView = (TextView) active.findViewById(R.id.activity_training_title);
            TextView time = (TextView) active.findViewById(R.id.training_time);
            TextView caloriesView = (TextView) active.findViewById(R.id.losed_field);
            // Groups built from an ActivityLog take this branch; all other active groups are
            // OwnActiveTraining groups.
            if (group.getActivityTraining() != null) {
                ActivityLog activity = group.getActivityTraining();
                titleView.setText(activity.getActivity().getName() + " (" + activity.getActivity().getCategory().getName() + ")");
                time.setText(DurationFormat.formatDuration(activity.getDuration()));
                caloriesView.setText(decimalFormat.format(
                        CalorieCalculator.calculateCalories(
                                context,
                                activity.getDuration(),
                                activity.getActivity().getMet(),
                                profile)));
            } else {
                OwnActiveTraining own = group.getOwnTraining();
                titleView.setText(own.getOwnSportActivity().getName() + " (" + context.getString(R.string.own) + ")");
                time.setText(DurationFormat.formatDuration(own.getTimeMinutes()));

                // Own trainings show their stored calorie value instead of a computed one.
                caloriesView.setText(decimalFormat.format(own.getLostCalories()));
            }

        } else {
            active.setVisibility(View.GONE);
            strength.setVisibility(View.VISIBLE);

            TextView strengthTitle = (TextView) strength.findViewById(R.id.strenght_training_title);
            TextView lastDateView = (TextView) strength.findViewById(R.id.last_training_date);

            Training training = group.getStrengthTraining();
            // This local last date hides the field of the same name. A null date clears the label
            // so that a recycled row does not keep an old date.
            Date date = group.getLastDate();

            strengthTitle.setText(training.getName());
            if (date != null) {
                lastDateView.setText(DurationFormat.DATE_FORMAT.format(date));
            } else {
                lastDateView.setText("");
            }
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
