/*
 * Identifies a beacon by UUID plus major and minor numbers.
 */
package com.zalbeto.android.core.model

import java.util.UUID

data class IBeaconId(
        val uuid: UUID,
        val major: Int,
        val minor: Int
) : BeaconId()
