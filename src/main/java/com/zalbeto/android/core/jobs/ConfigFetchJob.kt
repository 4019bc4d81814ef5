/*
 * Runs a background job that fetches the remote configuration for the app id and stores it on the
 * shared configuration object. schedule() registers a periodic request under TAG, which a job
 * creator maps back to this class.
 */
package com.zalbeto.android.core.jobs

import com.zalbeto.android.core.api.ApiClient
import com.zalbeto.android.core.api.CoreApiEndpoints
import com.zalbeto.android.core.extensions.setPeriodic
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.ZalbetoLogger
import arrow.core.None
import arrow.core.Some
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.kizitonwose.time.Interval
import com.kizitonwose.time.Second

class ConfigFetchJob(private val config: ZalbetoConfiguration, private val logger: ZalbetoLogger) : Job() {
    override fun onRunJob(params: Params) : Result {
        // A new API client is built on each run. An empty Option leaves config.remote unchanged
        // and reports failure.
        return when (val configJson = CoreApiEndpoints(ApiClient(config, logger)).getConfigJson(config.appId())) {
            is Some -> {
                config.remote = configJson.t
                Result.SUCCESS
            }
            is None -> Result.FAILURE
        }
    }

    companion object {
        /**
         * This must match the tag that CoreJobCreator switches on, or the scheduled request never
         * turns back into this job.
         */
        const val TAG = "com.zalbeto.android.core.job.ConfigFetchJob"

        private const val LOG_TAG = "ConfigFetchJob"

        fun schedule(interval: Interval<Second>) {
            // setUpdateCurrent(true) replaces a pending request with the same tag, so calling
            // schedule again changes the interval instead of adding a second job.
            JobRequest.Builder(TAG)
                .setPeriodic(interval)
                .setUpdateCurrent(true)
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(false)
                .build()
                .scheduleAsync()
        }
    }
}
