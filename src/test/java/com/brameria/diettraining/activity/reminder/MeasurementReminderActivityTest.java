package com.brameria.diettraining.activity.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.widget.*;

import com.brameria.diettraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MeasurementReminderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    private MeasurementReminderActivity accept(String interval, int unit, int radio) {
        MeasurementReminderActivity a = Robolectric.buildActivity(MeasurementReminderActivity.class).setup().get();
        a.findViewById(R.id.reminder_is_enabled).performClick();
        ((TextView) a.findViewById(R.id.remind_vaule_field)).setText(interval);
        ((Spinner) a.findViewById(R.id.remind_type_spinner)).setSelection(unit);
        ((RadioGroup) a.findViewById(R.id.type_of_alarm_group)).check(radio);
        shadowOf(a).clickMenuItem(R.id.action_accept);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void reminderRepeatsEveryChosenDaysAndPostsANotification() {
        long now = System.currentTimeMillis();
        assertTrue(accept("2", 0, R.id.remind_type_notification_radio).isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(now + 2 * AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60_000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.reminder_notification_title),
                shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());
    }

    @Test
    public void emptyIntervalIsRefusedMonthlyAlarmRingsAndUncheckingCancelsIt() {
        accept("", 0, R.id.remind_type_notification_radio);
        assertEquals(app.getString(R.string.set_min_one_day), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        accept("1", 1, R.id.remind_type_alarm_radio);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(30 * AlarmManager.INTERVAL_DAY, alarm.interval);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MeasurementReminderActivity again = Robolectric.buildActivity(MeasurementReminderActivity.class).setup().get();
        CheckBox enabled = again.findViewById(R.id.reminder_is_enabled);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(app.getSharedPreferences("reminderPrefs", 0).contains("time_field"));
    }
}
