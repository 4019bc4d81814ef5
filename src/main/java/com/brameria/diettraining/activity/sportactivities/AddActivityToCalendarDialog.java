/*
 * Lets the user log one sport activity on a chosen day with a duration, then saves it and finishes
 * the host screen with that date as the result. The activity is either a catalogue SportActivity
 * or a user-made OwnSportActivity. onCreateDialog reads the id, date and own flag from the
 * arguments, with saved state taking over, and then calls loadDay. loadDay works out how many
 * minutes are still free on that day, picks a default duration and fills the labels. The date and
 * duration pickers write back into date, selectedDuration, hours and minutes. Catalogue activities
 * get their calories computed, while own activities take typed calories. The Add button exists
 * only once the dialog is shown, so loadDay records its state in addDisabled and onShow applies
 * it.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.ActiveTrainingDao;
import com.brameria.diettraining.database.ActivityDao;
import com.brameria.diettraining.database.LastSportActivitiesDao;
import com.brameria.diettraining.database.OwnActivityDao;
import com.brameria.diettraining.database.OwnActivityTrainingDao;
import com.brameria.diettraining.database.RecentActivityDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.ActivityLog;
import com.brameria.diettraining.database.models.OwnActiveTraining;
import com.brameria.diettraining.database.models.OwnSportActivity;
import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.CalendarDialog;
import com.brameria.diettraining.utils.CalorieCalculator;
import com.brameria.diettraining.utils.DurationFormat;
import com.brameria.diettraining.utils.RedDurationPickerDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobi.upod.timedurationpicker.TimeDurationPicker;

public class AddActivityToCalendarDialog extends DialogFragment {

    TextView dateView;
    TextView caloriesView;
    TextView timeView;
    TextView maxTimeView;
    Button addButton = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Total minutes currently chosen; this is the value saved and the value written to saved state
     * under "time".
     */
    int selectedDuration;
    /**
     * Minutes still free on the selected day: 1439 minus every training already logged on it, as
     * recomputed by loadDay. It is the upper bound for the duration picker.
     */
    int maxAvailableMinutes;
    float weight;
    private SportActivity activity;
    private OwnSportActivity ownActivity;
    private boolean isOwn;
    private Date date;
    /**
     * Default duration parts (0 h 30 min). loadDay resets them for every day it loads and may
     * shrink them when less than an hour is left.
     */
    private int hours = 0;
    private int minutes = 30;

    /**
     * Holds the enabled state that loadDay wanted for the Add button while that button did not
     * exist yet; onShow applies it.
     */
    private boolean addDisabled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Minutes of a whole day, minus one
        maxAvailableMinutes = 1439;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int id = 0;
        // -1 means no duration was restored, so loadDay falls back to the default for the day.
        int loadedDuration = -1;
        long loadedDate = 0;
        boolean isOwn = false;
        weight = WeightDao.getLatestWeight(getActivity()).getWeight();
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("activityId");
            loadedDate = bundle.getLong("date");
            isOwn = bundle.getBoolean("isOwn");
        }
        // Saved state overrides the arguments, so after recreation the dialog reopens on the same
        // day with the duration the user had picked.
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt("activityId");
            loadedDate = savedInstanceState.getLong("date");
            loadedDuration = savedInstanceState.getInt("time");
            isOwn = savedInstanceState.getBoolean("isOwn");
        }
        if (isOwn) {
            ownActivity = OwnActivityDao.getOwnActivity(getActivity(), id);
        } else {
            activity = ActivityDao.getActivity(getActivity(), id);
        }
        // The local isOwn shadows the field; it is copied here before loadDay and the listeners
        // read the field.
        this.isOwn = isOwn;

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_training_to_calendar, null);
        dateView = (TextView) view.findViewById(R.id.date_field);
        timeView = (TextView) view.findViewById(R.id.time_field);
        caloriesView = (TextView) view.findViewById(R.id.lose_calories_field);
        maxTimeView = (TextView) view.findViewById(R.id.max_time);
        // Calories for catalogue activities are computed from the duration, so the field is made
        // read-only; own activities keep it editable for manual entry.
        if (!isOwn) {
            caloriesView.setFocusable(false);
            caloriesView.setEnabled(false);
            caloriesView.setCursorVisible(false);
            caloriesView.setKeyListener(null);
            caloriesView.setBackgroundColor(Color.TRANSPARENT);
        }
        Button changeDateButton = (Button) view.findViewById(R.id.change_date_button);
        Button changeTimeButton = (Button) view.findViewById(R.id.change_time_button);
        changeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CalendarDialog calendarDialog = new CalendarDialog(getActivity(), date.getTime());
                calendarDialog.setListener(new com.roomorama.caldroid.CaldroidListener() {
                    @Override
                    public void onSelectDate(Date selectedDate, View view) {
                        // A newly picked day reloads with time -1, so the duration resets to that
                        // day's default and its free minutes.
                        date = selectedDate;
                        weight = WeightDao.getLatestWeightBefore(getActivity(), date).getWeight();
                        loadDay(selectedDate.getTime(), -1);
                        calendarDialog.clear();
                    }
                });
                calendarDialog.show(getFragmentManager());
            }
        });
        changeTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RedDurationPickerDialog(getActivity(), new mobi.upod.timedurationpicker.TimeDurationPickerDialog.OnDurationSetListener() {
                    @Override
                    public void onDurationSet(TimeDurationPicker view, long duration) {
                        // The picked duration is reduced to whole minutes and split into hours and
                        // a minute part, so it can be compared with the day's maximum. Example:
                        // with 839 free minutes (13 h 59) a pick of 14 h 00 is clamped to 13 h 59,
                        // and a toast is shown.
                        int minutes = mobi.upod.timedurationpicker.TimeDurationUtil.minutesOf(duration);
                        int selectedHours = toHours(minutes);
                        int selectedMinutes = toMinutePart(minutes);
                        int maxHours = toHours(maxAvailableMinutes);
                        int maxMinutes = toMinutePart(maxAvailableMinutes);
                        if (selectedHours > maxHours
                                || selectedHours == maxHours && selectedMinutes > maxMinutes) {
                            selectedHours = maxHours;
                            selectedMinutes = maxMinutes;
                            Toast.makeText(getActivity(), R.string.max_time_exp, Toast.LENGTH_SHORT).show();
                        }
                        // Recombined into total minutes; this equals the picked minutes unless it
                        // was clamped.
                        selectedDuration = selectedHours * 60 + selectedMinutes;
                        timeView.setText(DurationFormat.formatDuration(selectedDuration));
                        if (!AddActivityToCalendarDialog.this.isOwn) {
                            caloriesView.setText(calculateCalories());
                        }
                        hours = selectedHours;
                        AddActivityToCalendarDialog.this.minutes = selectedMinutes;
                    }
                }).show();
            }
        });
        // Must run after the views above are found and the isOwn field is set, because loadDay
        // writes into those views.
        loadDay(loadedDate, loadedDuration);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_activity_add_training_to_calendar) + " " + getActivityName());
        // A null listener here; the real click handler is attached in onShow so that a failed
        // check can keep the dialog open.
        builder.setPositiveButton(R.string.add, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button can be fetched only after the dialog is shown, which is why
                // it is wired here.
                addButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires a positive duration, and for own activities a calories text
                        // that reads as a number.
                        if (selectedDuration > 0
                                && (!AddActivityToCalendarDialog.this.isOwn
                                || isNumber(caloriesView.getText().toString()))) {
                            saveActivity();

                            // The saved day goes back to the calling screen as "added_date" in
                            // epoch milliseconds.
                            Intent intent = new Intent();
                            intent.putExtra("added_date", date.getTime());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            dialog.dismiss();
                            ((ProtectedActivity) getActivity()).setBackPressed(true);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Applies a disable that loadDay requested before the button existed.
                if (addDisabled) {
                    addButton.setEnabled(false);
                }
            }
        });
        return dialog;
    }

    /**
     * Sets date (0 means now), then subtracts the minutes of both regular and own trainings
     * already logged on that day from 1439. It picks a default of 30 minutes, or the remaining
     * minute part when under an hour is free. Example: 1400 logged leaves 39 free, so the default
     * is 0 h 39. With 0 free the default is 0 h 0, a toast is shown and Add is disabled.
     */
    private void loadDay(long loadedDate, int time) {
        if (loadedDate != 0) {
            date = new Date(loadedDate);
        } else {
            date = new Date(System.currentTimeMillis());
        }
        updateDateLabel();
        List<ActivityLog> trainings = ActiveTrainingDao.getTrainingsOnDate(getActivity(), date);
        List<OwnActiveTraining> ownTrainings = OwnActivityTrainingDao.getTrainingsOnDate(getActivity(), date);
        // Reset on every call because each day's free time is computed from scratch.
        maxAvailableMinutes = 1439;
        hours = 0;
        minutes = 30;
        for (ActivityLog training : trainings) {
            maxAvailableMinutes -= training.getDuration();
        }
        for (OwnActiveTraining ownTraining : ownTrainings) {
            maxAvailableMinutes -= ownTraining.getTimeMinutes();
        }
        if (toHours(maxAvailableMinutes) < 1) {
            hours = 0;
            minutes = toMinutePart(maxAvailableMinutes);
        }
        // A zero default occurs only when no free minutes remain; the button, or the deferred
        // flag, is set either way so that switching days can re-enable it.
        if (hours == 0 && minutes == 0) {
            Toast.makeText(getActivity(), R.string.todays_time_is_filled, Toast.LENGTH_LONG).show();
            if (addButton != null) {
                addButton.setEnabled(false);
            } else {
                addDisabled = true;
            }
        } else {
            if (addButton != null) {
                addButton.setEnabled(true);
            } else {
                addDisabled = false;
            }

        }
        // A restored duration wins over the computed default.
        if (time >= 0) {
            selectedDuration = time;
        } else {
            selectedDuration = hours * 60 + minutes;
        }
        timeView.setText(DurationFormat.formatDuration(selectedDuration));
        maxTimeView.setText(DurationFormat.formatDuration(maxAvailableMinutes));
        // Only catalogue activities have a MET value to compute calories from.
        if (!isOwn) {
            caloriesView.setText(calculateCalories());
        }
    }

    /**
     * Removes the minute part before dividing, so the result is whole hours. Example: 839 gives
     * (839 - 59) / 60 = 13.
     */
    protected int toHours(int minutes) {
        return (minutes - toMinutePart(minutes)) / 60;
    }

    /**
     * Minutes past the whole hour, e.g. 839 gives 59.
     */
    protected int toMinutePart(int minutes) {
        return minutes % 60;
    }

    /**
     * The typed calories are accepted only if Float.parseFloat can read them, e.g. "12.5" passes
     * and "abc" fails.
     */
    private boolean isNumber(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Own activities store the typed calories as an absolute value, so "-200" is saved as 200.
     * Catalogue activities insert an ActivityLog with id 0 and also push the activity into the
     * recent and last-used lists.
     */
    private void saveActivity() {
        if (isOwn) {
            OwnActivityTrainingDao.saveTraining(getActivity(),
                    OwnActiveTraining.builder()
                            .date(date)
                            .lostCalories(Math.abs(Float.parseFloat(caloriesView.getText().toString())))
                            .ownSportActivity(ownActivity)
                            .timeMinutes(selectedDuration)
                            .build());
        } else {
            ActiveTrainingDao.insertActiveTraining(getActivity(), new ActivityLog(0, activity, date, selectedDuration));
            RecentActivityDao.addRecentActivity(getActivity(), activity.getId());
            LastSportActivitiesDao.addLastSportActivity(getActivity(), activity.getId());
        }
    }

    /**
     * The name is lowercased with the device locale before being appended to the title.
     */
    private String getActivityName() {
        String name = isOwn ? ownActivity.getName() : activity.getName();
        return name.toLowerCase(getResources().getConfiguration().locale);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreateDialog reads back, including the picked duration under
        // "time".
        outState.putInt("activityId", isOwn ? ownActivity.getId() : activity.getId());
        outState.putLong("date", date.getTime());
        outState.putInt("time", selectedDuration);
        outState.putBoolean("isOwn", isOwn);
        super.onSaveInstanceState(outState);
    }

    /**
     * Compares the dd MMM yyyy strings, so any time on the current calendar day shows as "today".
     */
    private void updateDateLabel() {
        if (dateFormat.format(date).equals(dateFormat.format(new Date(System.currentTimeMillis())))) {
            dateView.setText(getString(R.string.today));
        } else {
            dateView.setText(dateFormat.format(date));
        }
    }

    /**
     * Uses the latest weight record before the selected date and the catalogue activity's MET. It
     * is only called for catalogue activities, because activity is null for own ones. At most one
     * decimal digit is kept, e.g. 245.67 becomes "245.7".
     */
    private String calculateCalories() {
        WeightRecord record = WeightDao.getLatestWeightBefore(getActivity(), date);
        double calories = CalorieCalculator.calculateCalories(getActivity(), selectedDuration, activity.getMet(), record);
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(1);
        return formatter.format(calories);
    }
}
