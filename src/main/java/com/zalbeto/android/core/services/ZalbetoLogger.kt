/*
 * Forwards debug and error messages to Android's Log under the given tag.
 */
package com.zalbeto.android.core.services

import android.util.Log

class ZalbetoLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
