package com.zalbeto.android.core.jobs

import com.zalbeto.android.core.ZalbetoManager
import com.zalbeto.android.core.model.PrivacyOption
import com.zalbeto.android.core.model.ShopperPrivacyRequest
import com.zalbeto.android.core.services.ZalbetoLogger
import com.zalbeto.android.core.services.GDPRComplianceService
import com.zalbeto.android.core.services.PrivacyRequestResult
import arrow.core.Try
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.kizitonwose.time.Interval
import com.kizitonwose.time.Second

/**
 * Runs a privacy request saved in the job extras by schedule, then changes the SDK's running state
 * to match the chosen option.
 */
internal class PrivacyRequestJob(
    private val logger: ZalbetoLogger,
    private val gdprComplianceService: GDPRComplianceService
) :
    Job() {

    override fun onRunJob(params: Params): Result =
        bundleToParams(params.extras).fold({ error ->
            logger.e(
                LOG_TAG,
                "Unable to understand request params from extras: ${params.extras.keySet().joinToString(",")})",
                error
            )
            // Retrying would read the same extras and fail again, so this fails for good instead
            // of rescheduling.
            Result.FAILURE
        }, { pair ->
            onRunJob(pair.first, pair.second)
        })

    private fun onRunJob(responseId: Long, request: ShopperPrivacyRequest): Result =
        when (val privacyResult = gdprComplianceService.requestPrivacy(request)) {
            is PrivacyRequestResult.Success -> {
                logger.d(TAG, "Privacy request handled")

                // confirm the synchronized state if handling of privacy request was done correctly
                gdprComplianceService.confirmPrivacySynchronized(responseId)

                // Only opt-in and opt-out change the running state; other options are just
                // confirmed.
                when (request.option) {
                    PrivacyOption.GDPROptIn -> ZalbetoManager.restartIfNeeded(context)
                    PrivacyOption.GDPROptOut ->  ZalbetoManager.pauseIfNeeded(context)
                    else -> {}
                }
                Result.SUCCESS
            }
            is PrivacyRequestResult.Failure -> {
                logger.e(
                    TAG,
                    "GDPR request processing for response $responseId failed: $request. Rescheduling",
                    privacyResult.reason
                )
                // The scheduler retries with the exponential backoff set in schedule.
                Result.RESCHEDULE
            }
        }

    companion object {

        /**
         * Both keys must match between paramsToBundle and bundleToParams; a missing response id
         * reads back as 0.
         */
        private const val KEY_REQUEST = "request"
        private const val KEY_RESPONSE_ID = "responseId"
        private const val LOG_TAG = "PrivacyRequestJob"

        const val TAG = "com.zalbeto.android.core.job.PrivacyRequestJob"

        /**
         * parse the given bundle and from that a privacy request to be made
         * because of the parsing, it will return a [Try]
         *
         * @return a [Try] that holds a [Pair] of response id & [ShopperPrivacyRequest] or an error
         */
        private fun bundleToParams(bundle: PersistableBundleCompat): Try<Pair<Long, ShopperPrivacyRequest>> =
            ShopperPrivacyRequest.fromPersistableBundle(bundle.getPersistableBundleCompat(KEY_REQUEST))
                .flatMap { request ->
                    Try { bundle.getLong(KEY_RESPONSE_ID, 0L) }
                        .map { responseId -> responseId to request }
                }

        /**
         * Persists the response ID and the request so that the job can process the request
         *
         * @param responseId: the response id we're trying to process
         * @param privacyRequest: the user's privacy request preference
         * @return a [PersistableBundleCompat] containing the serialized content
         */
        private fun paramsToBundle(
            responseId: Long,
            privacyRequest: ShopperPrivacyRequest
        ): PersistableBundleCompat {
            return PersistableBundleCompat().also {
                it.putPersistableBundleCompat(KEY_REQUEST, privacyRequest.toPersistableBundle())
                it.putLong(KEY_RESPONSE_ID, responseId)
            }
        }

        /**
         * Schedules a [Job] immediately
         *
         * @param responseId the response id this request will try to process
         * @param backoffInterval the interval in which the scheduler should retry in case of job failure
         */
        fun schedule(
            responseId: Long,
            privacyRequest: ShopperPrivacyRequest,
            backoffInterval: Interval<Second>
        ) {
            // With setUpdateCurrent(true), a new request replaces a pending job with this tag, so
            // only the latest request runs. Example: a 30 s backoff becomes 30000 ms, and
            // exponential retries then wait about 30 s, 60 s, 120 s.
            JobRequest.Builder(TAG)
                .setBackoffCriteria(
                    backoffInterval.inMilliseconds.longValue,
                    JobRequest.BackoffPolicy.EXPONENTIAL
                )
                .setUpdateCurrent(true)
                .setExtras(
                    paramsToBundle(
                        responseId = responseId,
                        privacyRequest = privacyRequest
                    )
                )
                .startNow()
                .build()
                .scheduleAsync()
        }
    }
}
