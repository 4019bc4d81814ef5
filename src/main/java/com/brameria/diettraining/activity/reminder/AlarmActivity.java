package com.brameria.diettraining.activity.reminder;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;

import com.brameria.diettraining.R;
import com.brameria.diettraining.utils.WakeLockManager;

/**
 * Started by AlarmReciver: rings the alarm until it is dismissed, then lets the screen sleep
 * again by releasing the wake lock the receiver took.
 */
public class AlarmActivity extends Activity {
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null)
            ringtone.play();
        findViewById(R.id.alarm_dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (ringtone != null)
            ringtone.stop();
        WakeLockManager.releaseWakeLock();
        super.onDestroy();
    }
}
