package com.zalbeto.android.core.services

import com.zalbeto.android.core.model.Location

/** The locations the SDK collected and has not yet published, kept in memory. */
class RepoService {
    private val locations = ArrayList<Location>()

    @Synchronized
    fun save(location: Location) {
        locations.add(location)
    }

    @Synchronized
    fun locations(): List<Location> = locations.toList()

    @Synchronized
    fun delete(published: List<Location>) {
        locations.removeAll(published)
    }

    @Synchronized
    fun deleteStartedBefore(time: Long) {
        locations.removeAll { it.startedAt < time }
    }
}
