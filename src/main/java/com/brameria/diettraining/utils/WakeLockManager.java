/*
 * Holds at most one app-wide wake lock that keeps the screen fully on. acquireWakeLock replaces
 * any current lock, and releaseWakeLock drops it.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockManager {
    private static PowerManager.WakeLock wakeLock;

    public static void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = null;
    }

    public static void acquireWakeLock(Context context) {
        PowerManager pm;

        if (wakeLock != null)
            wakeLock.release();

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on a little longer after release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DT ALARM");
        // No timeout is set, so the lock stays held until releaseWakeLock or the next acquire.
        wakeLock.acquire();
    }
}
