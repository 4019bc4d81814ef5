package com.zalbeto.android.core.model

/** What a user did with a deal. */
enum class DealActionEnum {
    Shown,
    Opened
}
