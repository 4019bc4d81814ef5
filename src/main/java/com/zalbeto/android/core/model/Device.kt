/*
 * Describes the running device and host app, with fromContextAndBuild gathering the values from
 * the Context, its configuration and android.os.Build.
 */
package com.zalbeto.android.core.model

import android.content.Context
import android.os.Build
import arrow.core.Try
import arrow.core.getOrDefault

data class Device(val appId: String, val osVersion: String, val model: String, val sdkVersion: String, val hostAppVersion: Int) {
    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, toString and
     * copy.
     */
    val osType = "Android"

    companion object {
        fun fromContextAndBuild(ctx: Context): Device {
            val appId = ZalbetoConfiguration(ctx).appId()
            val osVersion = Build.VERSION.RELEASE
            // Manufacturer and model are joined by one space; "Acme" and "X1" give "Acme X1".
            val model = "${Build.MANUFACTURER} ${Build.MODEL}"
            // Falls back to -1 when the host app's package info can't be read
            val hostAppVersion = Try {ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode}.getOrDefault {-1}
            return Device(appId, osVersion, model, "3.2.2", hostAppVersion)
        }
    }
}
