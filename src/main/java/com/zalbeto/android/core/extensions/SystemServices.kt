package com.zalbeto.android.core.extensions

import android.app.NotificationManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/** System services handed to a block, or a fallback value when the service can't be had. */
internal interface SystemServices {
    fun <A> withTelephonyManagerOr(fallback: A, block: (TelephonyManager) -> A): A
    fun <A> withNotificationManagerOr(fallback: A, block: (NotificationManager) -> A): A
    fun <A> withWifiMangerOr(fallback: A, block: (WifiManager) -> A): A
}
