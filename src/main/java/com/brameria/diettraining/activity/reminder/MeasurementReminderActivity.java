/*
 * Lets the user turn on a repeating measurement reminder and choose its time of day, a count, a
 * unit (days or months), and whether it rings as a full-screen alarm through AlarmReciver or posts
 * a notification through NotificationReciver. The settings live in the private "reminderPrefs"
 * file. On accept, the old alarm is cancelled, the fields are written and one repeating
 * AlarmManager broadcast is scheduled; unchecking the box cancels the alarm and clears the file.
 * On start, a stored "time_field" marks an active reminder, so the fields are restored and the box
 * is checked. Cancelling and scheduling both use request code 0, so a new reminder replaces an
 * earlier one.
 */
package com.brameria.diettraining.activity.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasurementReminderActivity extends ProtectedActivity {

    /**
     * Holds the reminder's time of day. It starts at now, the time picker or restoreState sets its
     * hour and minute, and accept moves it ahead by the interval to get the first ring.
     */
    private Calendar calendar;
    AlarmManager alarmManager;
    TextView timeLabel;
    EditText valueField;
    CheckBox enabledCheckBox;
    LinearLayout optionsLayout;
    RadioGroup typeRadioGroup;
    /**
     * The label is written with this pattern, and restoreState splits the stored label on ':' into
     * hour and minute, so the two must agree; e.g. "07:05" gives 7 and 5.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Spinner typeSpinner;
    /**
     * Count of days or months between reminders, kept in step with the value field by its watcher.
     * It starts at 1 to match the field's initial text, and accept refuses any value of 0 or less.
     */
    private int intervalValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_reminder);

        calendar = Calendar.getInstance(getResources().getConfiguration().locale);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type_of_alarm_group);
        calendar.setTimeInMillis(System.currentTimeMillis());

        setupTimeField();
        setupValueField();

        enabledCheckBox = (CheckBox) findViewById(R.id.reminder_is_enabled);
        optionsLayout = (LinearLayout) findViewById(R.id.options);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Cleared before the listener is attached, so start-up does not fire a cancel; the options
        // stay disabled until the box is checked.
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setViewsEnabled(optionsLayout, true);
                } else {
                    // Unchecking removes the scheduled alarm at once and wipes the stored
                    // settings, without waiting for accept.
                    cancelReminders();
                    setViewsEnabled(optionsLayout, false);
                }
            }
        });

        typeSpinner = (Spinner) findViewById(R.id.remind_type_spinner);

        String[] spinnerItems = getResources().getStringArray(R.array.reminds_value_type);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerArrayAdapter);
        setViewsEnabled(optionsLayout, false);

        SharedPreferences preferences = getSharedPreferences("reminderPrefs", Context.MODE_PRIVATE);

        // cancelReminders clears the whole file, so a "time_field" here means accept last saved an
        // active reminder. Restoring before setChecked(true) keeps the restored values, since the
        // listener only re-enables views.
        if (!preferences.getString("time_field", "-1").equals("-1")) {
            setViewsEnabled(optionsLayout, true);
            restoreState();
            enabledCheckBox.setChecked(true);
        }
    }

    // Cancel all alarms with pending intent
    private void cancelReminders() {
        // Both receiver kinds are cancelled because the saved type may be either. An alarm is
        // matched by a PendingIntent with the same receiver class and request code 0, as built on
        // accept.
        Intent intentRemindNotification = new Intent(getApplicationContext(), NotificationReciver.class);
        Intent intentRemindAlarm = new Intent(getApplicationContext(), AlarmReciver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentRemindNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(this, 0, intentRemindAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);

        // onCreate reads a cleared file as no active reminder, so this must stay paired with the
        // alarm cancel.
        SharedPreferences.Editor editor = getSharedPreferences("reminderPrefs", Context.MODE_PRIVATE).edit();
        editor.clear().commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.measurement_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_accept) {
            // With the box off there is nothing to schedule; any earlier reminder was already
            // cancelled when the box was unchecked.
            if (!enabledCheckBox.isChecked()) {
                setBackPressed(true);
                finish();
                return true;
            }

            // intervalValue is -1 for empty or non-numeric text, so this also stops an empty
            // field; the screen stays open.
            if (enabledCheckBox.isChecked() && intervalValue <= 0) {
                Toast.makeText(getApplicationContext(),
                        R.string.set_min_one_day,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // Cancel all previous reminders
            cancelReminders();

            // The prefs are written only after cancelReminders, which clears the whole file; in
            // the other order the saved fields would be wiped at once.
            SharedPreferences preferences = getSharedPreferences("reminderPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Save type of reminder (notification or alarm)
            int selectedId = typeRadioGroup.getCheckedRadioButtonId();
            editor.putInt("radio_button", selectedId);
            // Save value
            editor.putString("value_field", valueField.getText().toString());
            // Save time
            editor.putString("time_field", timeLabel.getText().toString());
            editor.putInt("remind_type_spinner", typeSpinner.getSelectedItemPosition());
            editor.commit();

            // Create intent to ring an alarm or show a notification based on type of reminder.
            Intent intentRemind = null;

            // The checked button id picks the receiver class; the same id is stored above so
            // restoreState can check that button again.
            switch (selectedId) {
                case R.id.remind_type_alarm_radio:
                    intentRemind = new Intent(getApplicationContext(), AlarmReciver.class);
                    break;
                case R.id.remind_type_notification_radio:
                    intentRemind = new Intent(getApplicationContext(), NotificationReciver.class);
                    break;
                default:
                    // Nothing to do if nothing selected
                    break;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentRemind, PendingIntent.FLAG_UPDATE_CURRENT);

            // Based on type of reminder (day or month) set first reminder
            switch (typeSpinner.getSelectedItemPosition()) {
                // Days: the first ring is the chosen time plus n days, then every n days. E.g. n =
                // 2 chosen at 08:00 rings two days on at 08:00, then every 172,800,000 ms (2 ×
                // INTERVAL_DAY).
                case 0:
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + intervalValue);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * intervalValue, pendingIntent);
                    setBackPressed(true);
                    finish();
                    break;
                case 1:
                    // Months: Calendar is lenient, so month 11 plus 2 rolls to February of the
                    // next year. After that first ring the repeat is a fixed 30 days per unit,
                    // e.g. n = 2 gives every 60 days.
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + intervalValue);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * intervalValue * 30, pendingIntent);
                    setBackPressed(true);
                    finish();
                    break;
                default:
                    // Nothing to do if nothing selected
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the tree depth first, applying the same state to every child and then to the view
     * itself, so a group and everything it holds switch together.
     */
    private void setViewsEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                setViewsEnabled(vg.getChildAt(idx), enabled);
            }
        }
        // Edit fields also have focus turned off or on, so a disabled field cannot take focus.
        if (view instanceof EditText) {
            view.setFocusable(enabled);
            view.setFocusableInTouchMode(enabled);
        }
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    private void setupValueField() {
        valueField = (EditText) findViewById(R.id.remind_vaule_field);
        // Starts at "1" to match intervalValue's default; the watcher is added afterwards, so this
        // text does not run it.
        valueField.setText("1");
        valueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field or text that is no int ("-", too large) gives -1, so accept
                // refuses it until a number is entered.
                try {
                    intervalValue = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    intervalValue = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupTimeField() {
        // Setup field to choose at which time we will remind
        timeLabel = (TextView) findViewById(R.id.remind_time_label);
        timeLabel.setText(timeFormat.format(calendar.getTime()));

        Button timeButton = (Button) findViewById(R.id.remind_time_set_button);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Give user simply dialog to set time
                new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds are zeroed so the time matches the HH:mm label; the date part
                        // stays today.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);

                        timeLabel.setText(timeFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });
    }

    /**
     * Puts back the fields saved on accept. The value field's watcher runs on setText, so
     * intervalValue follows the restored text. The saved time sets the label and calendar's hour
     * and minute.
     */
    private void restoreState() {
        SharedPreferences preferences = getSharedPreferences("reminderPrefs", Context.MODE_PRIVATE);

        valueField.setText(preferences.getString("value_field", ""));
        typeSpinner.setSelection(preferences.getInt("remind_type_spinner", 0));
        timeLabel.setText(preferences.getString("time_field", ""));
        String[] time = timeLabel.getText().toString().split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        typeRadioGroup.check(preferences.getInt("radio_button", 0));
    }
}
