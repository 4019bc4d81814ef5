package com.zalbeto.android.core.model

import com.zalbeto.shadow.io.requery.Entity
import com.zalbeto.shadow.io.requery.Index
import com.zalbeto.shadow.io.requery.Table
import java.util.UUID

@Entity
@Table(name = "deal_actions")
data class DealAction (
    val dealId: UUID,
    @get:Index(value = "deal_action_id_idx")
    val actionId: UUID,
    val startedAt: Long,
    val action: DealActionEnum
) {
    companion object {
        /**
         * Returns a new random UUID on every call; keep it to refer back to the same action.
         */
        fun generateActionId(): UUID = UUID.randomUUID()
    }
}
