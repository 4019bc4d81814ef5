/*
 * Each run computes a cutoff seven days before now and converts it to seconds. The repository then
 * removes every location that started before the cutoff, and the run always reports success.
 */
package com.zalbeto.android.core.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.kizitonwose.time.Interval
import com.kizitonwose.time.Second
import com.zalbeto.android.core.extensions.setPeriodic
import com.zalbeto.android.core.model.DateTimeConverters
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.RepoService
import com.zalbeto.android.core.services.ZalbetoLogger

/** Drops held locations older than a week. */
class GarbageCollectorJob(
    private val config: ZalbetoConfiguration,
    private val logger: ZalbetoLogger,
    private val repoService: RepoService
) : Job() {
    override fun onRunJob(params: Params): Result {
        // Start times are compared in seconds: 1,000,000,000,000 ms minus 604,800,000 gives a
        // cutoff of 999,395,200 s.
        repoService.deleteStartedBefore(DateTimeConverters.fromMs(System.currentTimeMillis() - KEEP_MS))
        logger.d(TAG, "Dropped locations past keeping")
        return Result.SUCCESS
    }

    companion object {
        const val TAG = "com.zalbeto.android.events.GarbageCollectorJob"
        /**
         * 7 * 24 * 3600 is 604800 and fits an Int, and multiplying by 1000L makes the final
         * product a Long.
         */
        private const val KEEP_MS = 7 * 24 * 3600 * 1000L

        fun schedule(interval: Interval<Second>) {
            JobRequest.Builder(TAG).setPeriodic(interval).setUpdateCurrent(true).build().scheduleAsync()
        }
    }
}
