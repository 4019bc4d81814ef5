/*
 * Handles a broadcast by running an automatic database backup and reporting it in a notification,
 * holding a wake lock while it works. When "auto_backup_path" is set, a background thread shows an
 * indeterminate progress notification, runs SettingsFragment.backupAppDatabase, and then replaces
 * the text with that call's result message. When no path is set, it posts a notice right away. The
 * wake lock is released at the end of both paths.
 */
package com.brameria.diettraining.settings;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.brameria.diettraining.R;
import com.brameria.diettraining.utils.WakeLockManager;

public class BackupNotificationReciver extends BroadcastReceiver{
	
	/**
	 * Every post uses this one id, so the result replaces the progress notification instead of
	 * adding a second one.
	 */
	int notificationId = 4321;
	String backupPath = null;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {

		WakeLockManager.acquireWakeLock(context);
		
		final NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		backupPath = preferences.getString("auto_backup_path", null);
		
		mBuilder.setSmallIcon(R.drawable.ic_notification_small);
		mBuilder.setContentTitle(context.getString(R.string.backup_notification_title));
		
		if (backupPath != null) {
			
			mBuilder.setContentText(context.getString(R.string.backup_dialog_message));
			
			// The backup runs off the main thread; onReceive returns at once while the wake lock
			// keeps the work going.
			new Thread(new Runnable() {
				public void run() {
					mBuilder.setProgress(0, 0, true);
					notificationManager.notify(notificationId, mBuilder.build());	
					
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					
					// The path is read again inside the thread; if it has been cleared since, the
					// progress notification is left as it is and no backup runs.
					String currentPath = preferences.getString("auto_backup_path", null);
					
					if (currentPath != null) {
						int result = SettingsFragment.backupAppDatabase(context, currentPath);
						
						mBuilder.setContentText(SettingsFragment.getBackupMessage(context, result));
						// setProgress(0, 0, false) removes the indeterminate bar from the final
						// notification.
						mBuilder.setProgress(0, 0, false);
						
						notificationManager.notify(notificationId, mBuilder.build());	
					}

					// Released whether or not the backup ran.
					WakeLockManager.releaseWakeLock();
				}
			}).start();
		}else{
			mBuilder.setContentText(context.getString(R.string.auto_backup_non_update_message));
			
			notificationManager.notify(notificationId, mBuilder.build());	

			WakeLockManager.releaseWakeLock();
		}
	}
}
