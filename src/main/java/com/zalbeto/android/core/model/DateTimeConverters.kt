package com.zalbeto.android.core.model

/** Times are stored as Unix seconds. */
object DateTimeConverters {
    fun fromMs(ms: Long): Long = ms / 1000
}
