/*
 * Sends one HTTP request per call and turns the outcome into a Try. A thrown exception, or a
 * status outside 200 to 299, becomes a Failure; otherwise the response body text is the Success.
 * Every result is logged, and failures are logged with their cause.
 */
package com.zalbeto.android.core.api

import arrow.core.Try
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.ZalbetoLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** JSON over HTTP to the Datarino server at the configured address; a non-2xx answer is a failure. */
class ApiClient(private val config: ZalbetoConfiguration, private val logger: ZalbetoLogger) {

    fun get(path: String): Try<String> = call("GET", path, null)

    fun post(path: String, json: String): Try<String> = call("POST", path, json)

    private fun call(method: String, path: String, json: String?): Try<String> = Try {
        // The path is appended to the stored server address as it is, so callers pass it with a
        // leading slash.
        val connection = URL(config.serverUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (json != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray()) }
            }
            // Integer division groups status codes by hundreds: 204 passes, while 304 and 404
            // fail.
            if (connection.responseCode / 100 != 2) throw IOException("$method $path: HTTP ${connection.responseCode}")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs after both success and failure, so the connection is released either way.
            connection.disconnect()
        }
    }.also { result -> result.fold({ logger.e(LOG_TAG, "$method $path failed", it) }, { logger.d(LOG_TAG, "$method $path") }) }

    private companion object {
        const val LOG_TAG = "ApiClient"
        const val TIMEOUT_MS = 15000
    }
}
