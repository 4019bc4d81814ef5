/*
 * Gives Java-callable static entry points that record a privacy choice and start or stop the
 * periodic config, event and clean-up jobs. Each entry first calls gdprService. On its first call,
 * gdprService builds the configuration, HTTP client and privacy service, creates the JobManager
 * and registers both job creators, then caches the service. The periodic jobs are scheduled only
 * while that service reports that processing is allowed, and are cancelled by tag otherwise.
 */
package com.zalbeto.android.core

import android.content.Context
import com.evernote.android.job.JobManager
import com.kizitonwose.time.seconds
import com.zalbeto.android.core.api.ApiClient
import com.zalbeto.android.core.jobs.ConfigFetchJob
import com.zalbeto.android.core.jobs.CoreJobCreator
import com.zalbeto.android.core.jobs.EventPublishJob
import com.zalbeto.android.core.jobs.GarbageCollectorJob
import com.zalbeto.android.core.jobs.PrivacyJobCreator
import com.zalbeto.android.core.jobs.PrivacyRequestJob
import com.zalbeto.android.core.model.Device
import com.zalbeto.android.core.model.PrivacyOption
import com.zalbeto.android.core.model.ShopperPrivacyRequest
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.services.EventPublisher
import com.zalbeto.android.core.services.GDPRComplianceService
import com.zalbeto.android.core.services.RepoService
import com.zalbeto.android.core.services.ZalbetoCallbacksService
import com.zalbeto.android.core.services.ZalbetoLogger

/**
 * The SDK's entry point. The first call sets up android-job's JobManager with the SDK's job
 * creators. A privacy choice is stored and sent to the Datarino server by [PrivacyRequestJob],
 * which then pauses or restarts the SDK's periodic jobs.
 */
object ZalbetoManager {
    private val logger = ZalbetoLogger()
    /**
     * Null until the first call to gdprService, and set only there.
     */
    private var gdprService: GDPRComplianceService? = null

    /**
     * Synchronized so that concurrent first calls build a single service and register the job
     * creators only once.
     */
    @Synchronized
    private fun gdprService(ctx: Context): GDPRComplianceService = gdprService ?: ctx.applicationContext.let { app ->
        val config = ZalbetoConfiguration(app)
        val client = ApiClient(config, logger)
        GDPRComplianceService(app, config, client).also { gdpr ->
            JobManager.create(app).run {
                // The jobs get the same configuration and privacy service as these methods, so
                // they read the same stored choice.
                addJobCreator(CoreJobCreator(config, logger, Device.fromContextAndBuild(app), RepoService(), gdpr,
                        EventPublisher(client), ZalbetoCallbacksService()))
                addJobCreator(PrivacyJobCreator(logger, gdpr))
            }
            gdprService = gdpr
        }
    }

    @JvmStatic
    fun allowProcessingOfPersonalData(ctx: Context) = requestPrivacy(ctx, PrivacyOption.GDPROptIn)

    @JvmStatic
    fun disallowProcessingOfPersonalData(ctx: Context) = requestPrivacy(ctx, PrivacyOption.GDPROptOut)

    private fun requestPrivacy(ctx: Context, option: PrivacyOption) {
        val request = ShopperPrivacyRequest(option, System.currentTimeMillis())
        // saveResponse stores the option and returns an incremented response id, which goes to the
        // job with the request and a 30-second duration. Until that id is confirmed as
        // synchronized, isProcessingAllowed returns false, even after an opt-in.
        PrivacyRequestJob.schedule(gdprService(ctx).saveResponse(request), request, 30.seconds)
    }

    /** Schedules the periodic jobs while processing is allowed. */
    @JvmStatic
    fun restartIfNeeded(ctx: Context) {
        // Calling gdprService first also ensures the JobManager exists before the jobs are
        // scheduled.
        if (gdprService(ctx).isProcessingAllowed()) {
            ConfigFetchJob.schedule(DAY)
            EventPublishJob.schedule(HOUR)
            GarbageCollectorJob.schedule(DAY)
        }
    }

    /** Cancels the periodic jobs while processing is not allowed. */
    @JvmStatic
    fun pauseIfNeeded(ctx: Context) {
        if (!gdprService(ctx).isProcessingAllowed()) {
            // These are the tags the jobs are scheduled under. JobManager.instance() works only
            // after create, which the gdprService call in the condition has done.
            listOf(ConfigFetchJob.TAG, EventPublishJob.TAG, GarbageCollectorJob.TAG)
                    .forEach { JobManager.instance().cancelAllForTag(it) }
        }
    }

    /**
     * These are set when the object initializes, so they hold their values before any method of
     * the object can run.
     */
    private val HOUR = 3600.seconds
    private val DAY = 86400.seconds
}
