/*
 * Builds the privacy request job from its tag and returns null for any other tag, so other
 * creators can handle those jobs.
 */
package com.zalbeto.android.core.jobs

import com.zalbeto.android.core.services.ZalbetoLogger
import com.zalbeto.android.core.services.GDPRComplianceService
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class PrivacyJobCreator(private val logger: ZalbetoLogger, private val gdprService: GDPRComplianceService) : JobCreator  {
    override fun create(tag: String): Job? = when (tag) {
        PrivacyRequestJob.TAG -> PrivacyRequestJob(logger, gdprService)
        else -> null
    }

}
