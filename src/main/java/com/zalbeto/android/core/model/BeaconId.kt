package com.zalbeto.android.core.model

/** The id of a seen beacon, of one of the beacon formats (e.g. [IBeaconId]). */
abstract class BeaconId
