/*
 * Checks MeasurementReminderActivity. Once the reminder is enabled and a time, an interval in days
 * or months, and a kind are chosen, accepting schedules a repeating RTC_WAKEUP alarm. Firing that
 * alarm posts a notification or starts AlarmActivity, depending on the kind. Invalid intervals
 * show a toast and schedule nothing. Unchecking the box on reopening cancels the alarm and removes
 * the saved time. Preferences persist across activity instances within a test, so a reopened
 * activity reads what the previous accept saved.
 */
package com.brameria.diettraining.activity.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.*;

import com.brameria.diettraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MeasurementReminderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, used to read and fire scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    private static MeasurementReminderActivity enabled() {
        MeasurementReminderActivity a = Robolectric.buildActivity(MeasurementReminderActivity.class).setup().get();
        a.findViewById(R.id.reminder_is_enabled).performClick();
        return a;
    }

    /**
     * Spinner position 0 counts the interval in days and position 1 in months. Accept is clicked
     * through the menu, then the looper is idled.
     */
    private static MeasurementReminderActivity accept(MeasurementReminderActivity a, String interval, int unit, int radio) {
        ((TextView) a.findViewById(R.id.remind_vaule_field)).setText(interval);
        ((Spinner) a.findViewById(R.id.remind_type_spinner)).setSelection(unit);
        ((RadioGroup) a.findViewById(R.id.type_of_alarm_group)).check(radio);
        shadowOf(a).clickMenuItem(R.id.action_accept);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void reminderRepeatsEveryChosenDaysAtTheChosenTimeAndPostsANotification() {
        MeasurementReminderActivity a = enabled();
        a.findViewById(R.id.remind_time_set_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected first trigger is today at 7:45 plus one interval of 3 days, compared within
        // a 60 s tolerance.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 45);
        at.add(Calendar.DAY_OF_MONTH, 3);
        assertTrue(accept(a, "3", 0, R.id.remind_type_notification_radio).isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime, 60_000);
        // Firing the alarm and idling must post notification 0 with the reminder title.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.reminder_notification_title),
                shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());

        // opened again, the saved time stays for another kind of reminder
        MeasurementReminderActivity again = Robolectric.buildActivity(MeasurementReminderActivity.class).setup().get();
        assertEquals("07:45", ((TextView) again.findViewById(R.id.remind_time_label)).getText().toString());
        accept(again, "2", 1, R.id.remind_type_alarm_radio);
        // The second accept keeps the saved 7:45 although both the unit and the kind change.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("7:45", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    @Test
    public void emptyIntervalIsRefusedMonthlyAlarmRingsAndUncheckingCancelsIt() {
        accept(enabled(), "", 0, R.id.remind_type_notification_radio);
        assertEquals(app.getString(R.string.set_min_one_day), ShadowToast.getTextOfLatestToast());
        // A lone "-" and a number beyond the int range are refused with the same toast. Resetting
        // the toast first makes sure each check sees a fresh one.
        for (String interval : new String[] {"-", "99999999999"}) {
            ShadowToast.reset();
            accept(enabled(), interval, 0, R.id.remind_type_notification_radio);
            assertEquals(app.getString(R.string.set_min_one_day), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        accept(enabled(), "1", 1, R.id.remind_type_alarm_radio);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Position 1 counts months, and 1 month gives 30 × INTERVAL_DAY.
        assertEquals(30 * AlarmManager.INTERVAL_DAY, alarm.interval);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm kind starts AlarmActivity instead of posting a notification.
        assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MeasurementReminderActivity again = Robolectric.buildActivity(MeasurementReminderActivity.class).setup().get();
        CheckBox enabled = again.findViewById(R.id.reminder_is_enabled);
        assertTrue(enabled.isChecked());
        // Unchecking cancels the scheduled alarm and removes "time_field" from "reminderPrefs".
        enabled.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(app.getSharedPreferences("reminderPrefs", 0).contains("time_field"));
    }
}
