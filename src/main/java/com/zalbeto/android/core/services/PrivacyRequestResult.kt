/*
 * The outcome of posting a privacy request; Failure keeps the thrown cause.
 */
package com.zalbeto.android.core.services

sealed class PrivacyRequestResult {
    object Success : PrivacyRequestResult()
    data class Failure(val reason: Throwable) : PrivacyRequestResult()
}
