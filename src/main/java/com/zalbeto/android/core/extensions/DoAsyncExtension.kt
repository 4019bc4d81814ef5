package com.zalbeto.android.core.extensions

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.zalbeto.android.core.services.ZalbetoLogger

/**
 * Run [handler] in background. This is a shortcut for [AsyncTask]
 * specification. Additionally logs errors from background thread.
 * As the keyword implies it is asynchronous, so [handler] does not
 * run on the main/UI thread.
 */
internal inline fun doAsync(
        logger: ZalbetoLogger,
        errorMsg: String = "Error while performing operations in the background",
        crossinline handler: () -> Unit
): AsyncTask<Void, Void, Unit> = object : AsyncTask<Void, Void, Unit>() {
    // Errors are caught here so they are logged instead of escaping the AsyncTask worker thread.
    override fun doInBackground(vararg params: Void?) {
        try {
            handler()
        } catch (ex: Throwable) {
            logger.e("AsyncTask", errorMsg, ex)
        }
    }
}.execute()

/**
 * Run [handler] on main thread. This is a shortcut for [Handler]
 * specification. Additionally logs errors. This function returns
 * the result of [Handler.post]; when posting fails, the error is
 * logged and the logger's result is returned instead.
 */
internal inline fun doOnMainThread(
        logger: ZalbetoLogger,
        errorMsg: String = "Error while performing operations on the main thread",
        crossinline handler: () -> Unit
) = try {
    // Only posting is guarded; an exception thrown later by handler on the main thread is not
    // caught here.
    Handler(Looper.getMainLooper()).post {
        handler()
    }
} catch (ex: Throwable) {
    logger.e("MainThreadTask", errorMsg, ex)
}
