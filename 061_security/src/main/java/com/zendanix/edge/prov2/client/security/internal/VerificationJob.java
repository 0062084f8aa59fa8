/*
 * Runs the certificate signature check as a background Eclipse job. run times the whole pass and
 * delegates to verifyCertSignatures, which builds a SignatureVerifier on this bundle's context and
 * times and logs that step. The result then goes through StatusHelper.transformStatus, so error
 * severities become warnings before the status is logged and returned as the job result.
 */
package com.zendanix.edge.prov2.client.security.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.security.Activator;
import com.zendanix.edge.prov2.client.security.SignatureVerifier;
import com.zendanix.edge.prov2.client.security.util.Stopwatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * Job that verifies the certificate signatures of the application.
 * 
 * 
 */
public class VerificationJob extends Job {

    /**
     * Static, so it is fetched when the class loads; Activator.getDefault() must already return
     * the activator by then.
     */
    private static ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Instantiates a new verification job.
     * 
     * @param name
     *            the name of the job
     */
    public VerificationJob(String name) {
        super(name);

    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {

        // The verifier works from this bundle's own context.
        BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();

        logger.info("Application verification started.");

        Stopwatch appStopwatch = new Stopwatch();
        appStopwatch.start();

        IStatus status = verifyCertSignatures(bundleContext);

        // downgrade errors to warnings.
        status = StatusHelper.transformStatus(status);

        appStopwatch.stop();

        logger.log("Application verification result (" + appStopwatch + ")", status);

        logger.info("Unlocking Update");

        // Listeners read this returned status as the job result through IJobChangeEvent.getResult.
        return status;
    }

    private IStatus verifyCertSignatures(BundleContext bundleContext) {
        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();

        SignatureVerifier signatureVerifier = new SignatureVerifier(bundleContext);
        IStatus status = signatureVerifier.verifyCertSignatures();

        stopwatch.stop();
        // Logged before the downgrade in run, so this entry keeps the verifier's original
        // severity.
        logger.log("Certificates verification (" + stopwatch + ")", status, false);

        return status;
    }
}
