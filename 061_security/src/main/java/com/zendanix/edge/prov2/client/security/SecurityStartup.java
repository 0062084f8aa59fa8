/*
 * Starts the bundle verification job once the workbench is up, scheduled after a two-minute delay.
 * The single job instance is kept in the Activator, so repeated calls reuse it instead of creating
 * a second job.
 */
package com.zendanix.edge.prov2.client.security;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.security.internal.VerificationJob;
import com.zendanix.edge.prov2.client.security.internal.VerificationJobChangeAdapter;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Schedules the verification job at workbench startup.
 */
public class SecurityStartup implements IStartup {
	/**
	 * Delay in milliseconds, two minutes.
	 */
	private static final long VERIFICATION_JOB_DELAY = 120000L;

	@Override
	public void earlyStartup() {
		scheduleSecurityJob(VERIFICATION_JOB_DELAY);
	}

	public Job scheduleSecurityJob(final long delay) {
		VerificationJob job = Activator.getDefault().getJob();
		// The first call creates the job, hides it from the progress UI as a system job, and
		// stores it in the Activator.
		if (job == null) {
			ILoggerService logger = Activator.getDefault().getLoggerService();
			logger.info("Scheduling verification job");

			final VerificationJobChangeAdapter adapter = new VerificationJobChangeAdapter();
			job = new VerificationJob("Verification job");
			job.addJobChangeListener(adapter);
			job.setSystem(true);
			job.schedule(delay);
			Activator.getDefault().setJob(job);
		} else {
			int jobState = job.getState();
			// Reschedule a job that is still waiting for its delay to pass
			if (jobState == Job.SLEEPING) {
				job.cancel();
				job.schedule(delay);
			}
		}

		return job;
	}

}
