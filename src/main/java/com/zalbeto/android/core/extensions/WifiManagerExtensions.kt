/*
 * Releases a wifi lock only when it exists and is held, and reports whether it did.
 */
package com.zalbeto.android.core.extensions

import android.net.wifi.WifiManager

internal fun WifiManager.WifiLock?.releaseIfAcquired(): Boolean {
    if (this != null && isHeld()) {
      release()
        return true
    }
    return false
}
