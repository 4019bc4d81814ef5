/*
 * Fetches an app's remote config JSON; any failed call becomes None.
 */
package com.zalbeto.android.core.api

import arrow.core.Option

class CoreApiEndpoints(private val client: ApiClient) {
    fun getConfigJson(appId: String): Option<String> = client.get("/apps/$appId/config").toOption()
}
