/*
 * Reacts to the end of the verification job. An OK or cancelled result is only logged. Any other
 * result has its non-"passed" child messages collected by StatusHelper.getCorruptedBundles. Those
 * messages are logged as a severe entry, and then a blocking ShutdownDialog is shown on the UI
 * thread; its close action shuts the workbench down. Whatever the outcome, the activator's
 * verification status is then set to true.
 */
package com.zendanix.edge.prov2.client.security.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.prov2.client.security.Activator;
import com.zendanix.edge.prov2.client.security.ui.dialogs.SecurityWarningComposite;
import com.zendanix.edge.prov2.client.security.ui.dialogs.ShutdownDialog;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Job change adapter that locks the application if verification failed
 * 
 */
public class VerificationJobChangeAdapter extends JobChangeAdapter {

    private ILoggerService logger = Activator.getDefault().getLoggerService();

    @Override
    public void done(IJobChangeEvent event) {

        super.done(event);

        final IStatus result = event.getResult();

        // check if it succeeded
        if (result.isOK()) {
            logger.info("Application verified successfully");
        } else if (result.matches(IStatus.CANCEL)) {

            // matches tests the severity bits, so a WARNING result fails both this test and isOK.
            // An error downgraded by StatusHelper.transformStatus is such a result, and it goes on
            // to the lock branch.
            logger.info("Application verified cancelled/rescheduled");

        } else {

            Collection<String> corrptedBundles = StatusHelper.getCorruptedBundles(result);

            logSecurityCheckFailure(result, corrptedBundles);

            lockApplication(corrptedBundles);
        }

        // set as verified
        Activator.getDefault().setVerificationStatus(true);
    }

    /*
     * Pops up a dialog to lock the application
     */
    protected void lockApplication(final Collection<String> invalidBundles) {

        // Building and opening the dialog inside the invoker keeps SWT widget work on the UI
        // thread; done itself may be called from the job's thread.
        UiThreadInvoker<ShutdownDialog> invoker = new UiThreadInvoker<ShutdownDialog>() {

            @Override
            protected ShutdownDialog invoke() {

                ShutdownDialog dialog = null;

                IWorkbenchWindow activeWorkbenchWindow =
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow();

                // With no active window, no dialog is shown and null is returned, so this path
                // does not close the application.
                if (activeWorkbenchWindow != null) {

                    dialog =
                            new ShutdownDialog(activeWorkbenchWindow.getShell(),
                                    new SecurityWarningComposite(Messages.security_shutdown_text, invalidBundles),
                                    createCloseAction());
                    // Blocks until the dialog is closed, because ShutdownDialog sets
                    // block-on-open; closing it runs the close action.
                    dialog.open();
                }

                return dialog;
            }
        };

        invoker.syncExec();
    }

    protected void logSecurityCheckFailure(final IStatus result,
            Collection<String> corrptedBundles) {
        
        // For bundles ["security_bundle_tampered [a]"] this builds the header, then "\n", then
        // "security_bundle_tampered [a]". An empty collection logs the header alone.
        String message = "The following bundles has been classified as tampered:";
        for (String bundle : corrptedBundles) {

            message += "\n";
            message += bundle;
        }

        logger.severe("Application verification failed: " + message);
    }

    /**
     * Overridable factory for the action the dialog runs on close; by default it is a
     * SecurityCloseAction.
     */
    protected ISecurityFailAction createCloseAction() {
        return new SecurityCloseAction();
    }
}
