package com.zalbeto.android.core.model

/** The ids a seen beacon announced. */
data class BeaconIdentifiers(val ids: List<BeaconId>)
