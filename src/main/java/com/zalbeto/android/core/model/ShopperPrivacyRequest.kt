/*
 * Carries a privacy request through a job's extras, storing the option by its enum name and the
 * request time as a long.
 */
package com.zalbeto.android.core.model

import arrow.core.Try
import com.evernote.android.job.util.support.PersistableBundleCompat

data class ShopperPrivacyRequest(val option: PrivacyOption, val requestedAt: Long) {

    fun toPersistableBundle(): PersistableBundleCompat = PersistableBundleCompat().also {
        it.putString(KEY_OPTION, option.name)
        it.putLong(KEY_REQUESTED_AT, requestedAt)
    }

    companion object {
        private const val KEY_OPTION = "option"
        private const val KEY_REQUESTED_AT = "requestedAt"

        /** Fails when the bundle is missing or holds no known option. */
        fun fromPersistableBundle(bundle: PersistableBundleCompat?): Try<ShopperPrivacyRequest> = Try {
            // A null bundle or a missing option throws at !!, and an unknown name throws at
            // valueOf; Try turns both into a Failure. A missing time reads as 0.
            ShopperPrivacyRequest(PrivacyOption.valueOf(bundle!!.getString(KEY_OPTION, null)!!),
                    bundle.getLong(KEY_REQUESTED_AT, 0L))
        }
    }
}
