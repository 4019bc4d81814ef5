/*
 * Records one timed action on a deal as a row in the deal_actions table, with an index on its
 * action id.
 */
package com.zalbeto.android.core.model

import io.requery.Entity
import io.requery.Index
import io.requery.Table
import java.util.UUID

@Entity
@Table(name = "deal_actions")
data class DealAction (
    val dealId: UUID,
    @get:Index("deal_action_id_idx")
    val actionId: UUID,
    val startedAt: Long,
    val action: DealActionEnum
) {
    companion object {
        /**
         * Returns a new random UUID on every call.
         */
        fun generateActionId(): UUID = UUID.randomUUID()
    }
}
