package com.zalbeto.android.core.model

import android.content.Context

/**
 * The SDK's settings, kept in its own preferences: the Datarino server address (the string
 * resource datarino_server_url unless an address was stored) and the remote config last fetched.
 */
class ZalbetoConfiguration(private val ctx: Context) {
    private val prefs = ctx.getSharedPreferences("zalbeto_core", Context.MODE_PRIVATE)

    fun appId(): String = ctx.packageName

    var serverUrl: String
        get() = prefs.getString(KEY_SERVER_URL, null)
                ?: ctx.getString(ctx.resources.getIdentifier("datarino_server_url", "string", ctx.packageName))
        set(value) = prefs.edit().putString(KEY_SERVER_URL, value).apply()

    var remote: String?
        get() = prefs.getString(KEY_REMOTE, null)
        set(value) = prefs.edit().putString(KEY_REMOTE, value).apply()

    private companion object {
        const val KEY_SERVER_URL = "server_url"
        const val KEY_REMOTE = "remote"
    }
}
