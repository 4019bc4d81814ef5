/*
 * Builds the core background jobs from their tags, handing each job only the services it uses. The
 * job library calls create with the tag a request was scheduled under, so all three jobs share the
 * same service instances.
 */
package com.zalbeto.android.core.jobs

import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.model.Device
import com.zalbeto.android.core.services.ZalbetoCallbacksService
import com.zalbeto.android.core.services.ZalbetoLogger
import com.zalbeto.android.core.services.EventPublisher
import com.zalbeto.android.core.services.GDPRComplianceService
import com.zalbeto.android.core.services.RepoService
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class CoreJobCreator(
    private val config: ZalbetoConfiguration,
    private val logger: ZalbetoLogger,
    private val device: Device,
    private val repoService: RepoService,
    private val gdprService: GDPRComplianceService,
    private val eventPublisher: EventPublisher,
    private val callbacksService: ZalbetoCallbacksService
) : JobCreator {
    override fun create(tag: String): Job? {
        // A tag that no branch matches returns null. This lets another creator, such as
        // PrivacyJobCreator, build that job instead.
        return when (tag) {
            ConfigFetchJob.TAG -> ConfigFetchJob(config, logger)
            EventPublishJob.TAG -> EventPublishJob(config, logger, device, repoService, eventPublisher, gdprService, callbacksService)
            GarbageCollectorJob.TAG -> GarbageCollectorJob(config, logger, repoService)
            else -> null
        }
    }
}
