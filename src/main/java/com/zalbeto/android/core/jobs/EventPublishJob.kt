/*
 * Runs under android-job. Each run takes a copy of the held locations and posts it, then deletes
 * exactly that copy, but only if the post succeeded. Scheduling by tag with update-current
 * replaces any existing request under the same tag instead of adding a second one.
 */
package com.zalbeto.android.core.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.kizitonwose.time.Interval
import com.kizitonwose.time.Second
import com.zalbeto.android.core.extensions.setPeriodic
import com.zalbeto.android.core.model.Device
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.EventPublisher
import com.zalbeto.android.core.services.GDPRComplianceService
import com.zalbeto.android.core.services.RepoService
import com.zalbeto.android.core.services.ZalbetoCallbacksService
import com.zalbeto.android.core.services.ZalbetoLogger

/** Publishes the held locations while processing is allowed and drops those the server took. */
class EventPublishJob(
    private val config: ZalbetoConfiguration,
    private val logger: ZalbetoLogger,
    private val device: Device,
    private val repoService: RepoService,
    private val eventPublisher: EventPublisher,
    private val gdprService: GDPRComplianceService,
    private val callbacksService: ZalbetoCallbacksService
) : Job() {
    override fun onRunJob(params: Params): Result {
        val locations = repoService.locations()
        // Having nothing to send, or not being allowed to send, counts as success rather than a
        // retry; the next period checks again.
        if (!gdprService.isProcessingAllowed() || locations.isEmpty()) return Result.SUCCESS
        return eventPublisher.publish(config.appId(), device, locations).fold({
            logger.e(TAG, "Publishing ${locations.size} locations failed", it)
            // A failed post keeps the locations and asks android-job to run the job again.
            Result.RESCHEDULE
        }, {
            // Deletes only the copy that was sent, so locations saved during the post are not in
            // it.
            repoService.delete(locations)
            Result.SUCCESS
        })
    }

    companion object {
        const val TAG = "com.zalbeto.android.events.EventPublishJob"

        fun schedule(interval: Interval<Second>) {
            JobRequest.Builder(TAG).setPeriodic(interval).setUpdateCurrent(true).build().scheduleAsync()
        }
    }
}
