package com.zalbeto.android.core.services

import android.content.Context
import com.google.gson.Gson
import com.zalbeto.android.core.api.ApiClient
import com.zalbeto.android.core.model.PrivacyOption
import com.zalbeto.android.core.model.ShopperPrivacyRequest
import com.zalbeto.android.core.model.ZalbetoConfiguration

/**
 * Keeps the user's latest privacy choice under a response id and sends privacy requests to the
 * Datarino server. Processing is allowed once an opt-in is the latest choice and the server has it.
 */
class GDPRComplianceService(ctx: Context, private val config: ZalbetoConfiguration, private val client: ApiClient) {
    private val prefs = ctx.getSharedPreferences("zalbeto_privacy", Context.MODE_PRIVATE)

    @Synchronized
    fun saveResponse(request: ShopperPrivacyRequest): Long {
        val responseId = prefs.getLong(KEY_RESPONSE_ID, 0L) + 1
        prefs.edit().putLong(KEY_RESPONSE_ID, responseId).putString(KEY_OPTION, request.option.name).apply()
        return responseId
    }

    fun isProcessingAllowed(): Boolean = prefs.getString(KEY_OPTION, null) == PrivacyOption.GDPROptIn.name &&
            prefs.getLong(KEY_SYNCHRONIZED_ID, 0L) == prefs.getLong(KEY_RESPONSE_ID, 0L)

    fun requestPrivacy(request: ShopperPrivacyRequest): PrivacyRequestResult =
            client.post("/apps/${config.appId()}/privacy", Gson().toJson(request))
                    .fold({ PrivacyRequestResult.Failure(it) }, { PrivacyRequestResult.Success })

    fun confirmPrivacySynchronized(responseId: Long) {
        prefs.edit().putLong(KEY_SYNCHRONIZED_ID, responseId).apply()
    }

    private companion object {
        const val KEY_RESPONSE_ID = "response_id"
        const val KEY_OPTION = "option"
        const val KEY_SYNCHRONIZED_ID = "synchronized_id"
    }
}
