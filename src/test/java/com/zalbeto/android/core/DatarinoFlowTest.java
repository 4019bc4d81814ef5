/*
 * Robolectric tests of the Datarino consent flow against a local DatarinoServer, with android-job
 * set to run work on the calling thread. Changing consent through DatarinoConsent schedules a
 * PrivacyRequestJob. The run helper executes the single pending request for a tag as the platform
 * service would. The tests then check what the server received, which follow-up jobs were
 * scheduled, and how an unreachable server and unreadable extras map to job results. A second test
 * checks that each job creator builds only its own tags.
 */
package com.zalbeto.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brameria.diettraining.utils.DatarinoConsent;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v14.PlatformAlarmService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonParser;
import com.zalbeto.android.core.api.ApiClient;
import com.zalbeto.android.core.jobs.ConfigFetchJob;
import com.zalbeto.android.core.jobs.CoreJobCreator;
import com.zalbeto.android.core.jobs.EventPublishJob;
import com.zalbeto.android.core.jobs.GarbageCollectorJob;
import com.zalbeto.android.core.jobs.PrivacyJobCreator;
import com.zalbeto.android.core.jobs.PrivacyRequestJob;
import com.zalbeto.android.core.model.Device;
import com.zalbeto.android.core.model.ZalbetoConfiguration;
import com.zalbeto.android.core.services.EventPublisher;
import com.zalbeto.android.core.services.GDPRComplianceService;
import com.zalbeto.android.core.services.RepoService;
import com.zalbeto.android.core.services.ZalbetoCallbacksService;
import com.zalbeto.android.core.services.ZalbetoLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import datarino.DatarinoServer;

@RunWith(RobolectricTestRunner.class)
public class DatarinoFlowTest {
    private Context ctx;
    private DatarinoServer server;
    private ZalbetoConfiguration config;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // jobs are scheduled and run on the calling thread
        JobConfig.setExecutorService(MoreExecutors.newDirectExecutorService());
        server = new DatarinoServer(0).start();
        config = new ZalbetoConfiguration(ctx);
        // The URL takes server.port() after start rather than the 0 passed in, so it points at the
        // port the server actually uses.
        config.setServerUrl("http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores android-job's global configuration, including the direct executor set in setUp,
        // so later tests do not inherit it.
        JobConfig.reset();
    }

    /** Runs the one pending request for the tag as android-job's service does. */
    private Job.Result run(String tag) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        // Exactly one request must be pending, so a duplicate or missing schedule fails here
        // before anything runs.
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        return new JobProxy.Common(Robolectric.setupService(PlatformAlarmService.class), new JobCat(tag),
                request.getJobId()).executeJobRequest(request, null);
    }

    private String lastOption() {
        // reduce keeps the last element, so this returns the option of the most recent privacy
        // request. get() throws if the server recorded none.
        return server.privacyRequests(ctx.getPackageName()).stream().reduce((a, b) -> b).get().get("option").getAsString();
    }

    @Test
    public void consentReachesServerAndDrivesJobs() {
        DatarinoConsent.setEnabled(ctx, true);
        assertEquals(Job.Result.SUCCESS, run(PrivacyRequestJob.TAG));
        assertEquals("GDPROptIn", lastOption());
        // A successful opt-in leaves one ConfigFetchJob pending, and the remote configuration it
        // fetches carries the same privacy option.
        assertEquals(Job.Result.SUCCESS, run(ConfigFetchJob.TAG));
        assertEquals("GDPROptIn", JsonParser.parseString(config.getRemote()).getAsJsonObject().get("privacyOption").getAsString());

        DatarinoConsent.setEnabled(ctx, false);
        assertEquals(Job.Result.SUCCESS, run(PrivacyRequestJob.TAG));
        assertEquals("GDPROptOut", lastOption());
        // Opting out schedules no config fetch, unlike the opt-in above.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(ConfigFetchJob.TAG).isEmpty());

        // server down: the request is kept for a retry and the SDK is not restarted
        server.stop();
        DatarinoConsent.setEnabled(ctx, true);
        assertEquals(Job.Result.RESCHEDULE, run(PrivacyRequestJob.TAG));
        // RESCHEDULE keeps the same request with its failure count at 1. No config fetch is queued
        // while the opt-in has not succeeded.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(PrivacyRequestJob.TAG).iterator().next().getFailureCount());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(ConfigFetchJob.TAG).isEmpty());

        // a request without readable extras fails for good
        JobManager.instance().cancelAllForTag(PrivacyRequestJob.TAG);
        // Built with no extras at all, so the job has no option to read.
        new JobRequest.Builder(PrivacyRequestJob.TAG).startNow().build().schedule();
        assertEquals(Job.Result.FAILURE, run(PrivacyRequestJob.TAG));
        assertTrue(JobManager.instance().getAllJobRequestsForTag(PrivacyRequestJob.TAG).isEmpty());
    }

    @Test
    public void creatorsMakeOnlyTheirJobs() {
        // Both creators are built over shared services. Android-job treats a null from create as a
        // tag that creator does not handle, so the null checks show that each tag belongs to only
        // one of them.
        ZalbetoLogger logger = new ZalbetoLogger();
        ApiClient client = new ApiClient(config, logger);
        GDPRComplianceService gdpr = new GDPRComplianceService(ctx, config, client);
        CoreJobCreator core = new CoreJobCreator(config, logger, Device.Companion.fromContextAndBuild(ctx),
                new RepoService(), gdpr, new EventPublisher(client), new ZalbetoCallbacksService());
        PrivacyJobCreator privacy = new PrivacyJobCreator(logger, gdpr);

        assertTrue(core.create(ConfigFetchJob.TAG) instanceof ConfigFetchJob);
        assertTrue(core.create(EventPublishJob.TAG) instanceof EventPublishJob);
        assertTrue(core.create(GarbageCollectorJob.TAG) instanceof GarbageCollectorJob);
        assertNull(core.create(PrivacyRequestJob.TAG));
        assertTrue(privacy.create(PrivacyRequestJob.TAG) instanceof PrivacyRequestJob);
        assertNull(privacy.create(ConfigFetchJob.TAG));
    }
}
