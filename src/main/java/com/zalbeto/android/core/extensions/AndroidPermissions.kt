/*
 * Three permission checks, each answered as a boolean by an implementation.
 */
package com.zalbeto.android.core.extensions

internal interface AndroidPermissions {
    val canChangeWifiState: Boolean
    val canAccessCoarseLocation: Boolean
    val canAccessFineLocation: Boolean
}
