/*
 * Stores a position fix as a requery entity in the locations table, indexed on startedAt. It also
 * turns a Google Play services LocationResult into these rows, skipping null fixes.
 */
package com.zalbeto.android.core.model

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import io.requery.Entity
import io.requery.Index
import io.requery.Table
import com.google.android.gms.location.LocationResult

@Entity
@Table(name = "locations")
data class Location(
        @get:Index("locations_started_at_idx")
        val startedAt: Long,

        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val accuracy: Double
) {
    companion object {

        /**
         * Returns None for a null fix; otherwise the time passes through
         * DateTimeConverters.fromMs, and the float accuracy is widened to Double.
         */
        private fun fromAndroidLocation(location: android.location.Location?): Option<Location> {
            return if (location != null) {
                Some(Location(
                        startedAt = DateTimeConverters.fromMs(location.time),
                        latitude = location.latitude,
                        longitude = location.longitude,
                        altitude = location.altitude,
                        accuracy = location.accuracy.toDouble()
                ))
            } else {
                None
            }
        }

        /**
         * Keeps the result's order; flattening each Option drops the None cases, so three fixes
         * with one null give two rows.
         */
        fun fromLocationResult(result: LocationResult): List<Location> {
            return result.locations
                    .map { Location.fromAndroidLocation(it) }
                    .flatMap { it.toList() }
        }
    }
}
