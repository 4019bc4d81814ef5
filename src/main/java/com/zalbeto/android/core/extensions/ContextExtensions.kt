/*
 * Lets code holding a possibly null Context reach system services and permission checks without
 * handling null or wrong types. The services object looks each service up through the application
 * context and runs the caller's block only when the service has the expected type; otherwise it
 * returns the given fallback. The permissions object reports three permission checks, and
 * unregisterReceiverSafe removes a receiver while tolerating nulls.
 */
package com.zalbeto.android.core.extensions

import android.Manifest
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager

/**
 * A null context counts as not granted, so every permission reads false.
 */
internal fun isPermissionGranted(ctx: Context?, name: String): Boolean {
    if (ctx == null) return false
    else return ContextCompat.checkSelfPermission(ctx, name) == PackageManager.PERMISSION_GRANTED
}

internal fun Context?.unregisterReceiverSafe(receiver: BroadcastReceiver?) {
        if (this != null && receiver != null) {
            try {
                // An IllegalArgumentException, thrown for a receiver that is not registered, is
                // swallowed so repeated calls do nothing.
                unregisterReceiver(receiver)
            } catch (ignore: IllegalArgumentException) {
            }
        }
}

/**
 * Returns fallback when the context is null, the service is missing, or it is not an S; block runs
 * only with an S.
 */
private inline fun <reified S, A> withService(ctx: Context?, name: String, fallback: A, block: (S) -> A): A {
    val service = ctx?.getSystemService(name)
    return when (service) {
        is S -> block(service)
        null -> fallback
        else -> fallback
    }
}

internal val Context?.services: SystemServices
    get() {
        val ctx = this
        // Each read of services builds a new object holding this context, so lookups happen per
        // call rather than once.
        return object : SystemServices {

            override fun <A> withTelephonyManagerOr(fallback: A, block: (TelephonyManager) -> A): A {
                return withService(ctx?.applicationContext, Context.TELEPHONY_SERVICE, fallback, block)
            }

            override fun <A> withNotificationManagerOr(fallback: A, block: (NotificationManager) -> A): A {
                return withService(ctx?.applicationContext, Context.NOTIFICATION_SERVICE, fallback, block)
            }

            override fun <A> withWifiMangerOr(fallback: A, block: (WifiManager) -> A): A {
                return withService(ctx?.applicationContext, Context.WIFI_SERVICE, fallback, block)
            }
        }
    }

internal val Context?.permissions: AndroidPermissions
    get() {
        val ctx = this
        // Each read builds a new object whose three values are checked once, at creation, so later
        // grants need a fresh read.
        return object : AndroidPermissions {

            override val canChangeWifiState = isPermissionGranted(ctx, Manifest.permission.CHANGE_WIFI_STATE)
            override val canAccessCoarseLocation = isPermissionGranted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
            override val canAccessFineLocation = isPermissionGranted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

        }
    }
