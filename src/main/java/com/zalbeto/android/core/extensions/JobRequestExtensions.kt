/*
 * Lets a periodic job take seconds: 3600 seconds becomes 3,600,000 milliseconds.
 */
package com.zalbeto.android.core.extensions

import com.evernote.android.job.JobRequest
import com.kizitonwose.time.Interval
import com.kizitonwose.time.Second

internal fun JobRequest.Builder.setPeriodic(interval: Interval<Second>): JobRequest.Builder =
        setPeriodic(interval.inMilliseconds.longValue)
