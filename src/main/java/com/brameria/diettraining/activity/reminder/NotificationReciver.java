/*
 * Posts the reminder notification when the scheduled broadcast arrives. Tapping it opens
 * MeasurementActivity on top of that activity's declared parent stack, and the notification
 * disappears once tapped. It vibrates for 600 ms after no delay and plays the default notification
 * sound. Its id is fixed at 0, so a later reminder replaces one still shown.
 */
package com.brameria.diettraining.activity.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.brameria.diettraining.R;
import com.brameria.diettraining.activity.measurements.MeasurementActivity;

public class NotificationReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setContentTitle(context.getString(R.string.reminder_notification_title));
        builder.setContentText(context.getString(R.string.reminder_notification_message));

        Intent resultIntent = new Intent(context, MeasurementActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack puts the manifest parents of MeasurementActivity beneath it, so Back from
        // there goes to them rather than leaving the app.
        stackBuilder.addParentStack(MeasurementActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[] { 0l, 600l });
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }
}
