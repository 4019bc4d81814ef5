/*
 * Immutable value record pairing a beacon's identifiers with its distance, rssi and two Long
 * values.
 */
package com.zalbeto.android.core.model

/**
 * Equality and copy() come from the data class and cover all five fields.
 */
internal data class Beacon(
    val startedAt: Long,
    val groupTs: Long,
    val id: BeaconIdentifiers,
    val distance: Double,
    val rssi: Int
)
