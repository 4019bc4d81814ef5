package com.zalbeto.android.core.model

/** A user's privacy request; GDPRForget asks the server to drop what it holds of the app. */
enum class PrivacyOption {
    GDPROptIn,
    GDPROptOut,
    GDPRForget
}
