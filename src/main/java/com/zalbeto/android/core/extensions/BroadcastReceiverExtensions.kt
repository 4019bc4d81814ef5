package com.zalbeto.android.core.extensions

import android.content.BroadcastReceiver
import android.os.Process
import com.zalbeto.android.core.services.ZalbetoLogger

/**
 * Run the code block on a background thread while the broadcast is kept
 * alive through [BroadcastReceiver.goAsync]. The pending result is always
 * finished, and errors from the block are logged.
 */
internal inline fun BroadcastReceiver.asyncReceive(
        logger: ZalbetoLogger,
        crossinline block: (BroadcastReceiver.PendingResult) -> Unit
) {
    // goAsync must be called while onReceive is still running; it keeps the broadcast alive after
    // onReceive returns.
    val result = goAsync()
    Thread(Runnable {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            block(result)
        } catch (throwable: Throwable) {
            logger.e(this::class.java.simpleName, "Error processing broadcast in background thread", throwable)
        } finally {
            // Finishing in finally releases the broadcast even when the block throws, so the
            // pending result never stays open.
            result.finish()
        }
    }).start()
}

/**
 * Run the code block and log any error it throws.
 */
internal inline fun BroadcastReceiver.safeReceive(
        logger: ZalbetoLogger,
        crossinline block: () -> Unit
) {
    try {
        block()
    } catch (throwable: Throwable) {
        logger.e(this::class.java.simpleName, "Error processing broadcast", throwable)
    }
}
