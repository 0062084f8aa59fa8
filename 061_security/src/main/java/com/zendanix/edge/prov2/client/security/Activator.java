/*
 * Bundle activator that, besides publishing itself through getDefault between start and stop,
 * holds two values the verification code shares. One is the VerificationJob handed over with
 * setJob, the other a flag for the verification run. Both are plain getters and setters with no
 * checks.
 */
package com.zendanix.edge.prov2.client.security;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.prov2.client.security.internal.VerificationJob;

import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the signature verification. Keeps the one verification job that
 * SecurityStartup schedules and whether a verification run has ended; the logger, config and
 * service lookups come from AbstractEdgePlugin.
 */
public class Activator extends AbstractEdgePlugin {

	public static final String PLUGIN_ID = "com.zendanix.edge.prov2.client.security"; //$NON-NLS-1$

	private static Activator instance;

	/**
	 * Null until setJob is called.
	 */
	private VerificationJob job;

	/**
	 * Volatile, so a value set on one thread is seen at once by readers on other threads.
	 */
	private volatile boolean verificationStatus;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}

	public VerificationJob getJob() {
		return job;
	}

	public void setJob(VerificationJob job) {
		this.job = job;
	}

	public boolean getVerificationStatus() {
		return verificationStatus;
	}

	public void setVerificationStatus(boolean verificationStatus) {
		this.verificationStatus = verificationStatus;
	}
}
