/*
 * On an alarm broadcast, takes a wake lock through WakeLockManager and then opens AlarmActivity;
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package com.brameria.diettraining.activity.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brameria.diettraining.utils.WakeLockManager;

public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockManager.acquireWakeLock(context);
        Intent alarmIntent = new Intent(context, AlarmActivity.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
