package com.zalbeto.android.core.services

import arrow.core.Try
import com.google.gson.Gson
import com.zalbeto.android.core.api.ApiClient
import com.zalbeto.android.core.model.Device
import com.zalbeto.android.core.model.Location

/** Sends collected events with the device they came from to the Datarino server. */
class EventPublisher(private val client: ApiClient) {
    fun publish(appId: String, device: Device, locations: List<Location>): Try<String> =
            client.post("/apps/$appId/events", Gson().toJson(mapOf("device" to device, "locations" to locations)))
}
