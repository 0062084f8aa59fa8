/*
 * Installs or updates the page's provisioning profile on a background job and reports the result
 * back to the InstallPage. The profile is created first if none exists on this machine, then a
 * provisioning plan is prepared and applied, and each step draws on one 100-unit progress budget.
 * Outcomes reach the page only through setPageComplete, which posts to the UI thread: a null
 * status means success, and a non-null status means an error page is shown.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.job;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallPage;
import com.zendanix.edge.prov2.client.p2.CustomProvisioningPlan;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.swt.widgets.Display;

/**
 * Job responsible for installing/updating profile.
 * 
 */
@SuppressWarnings("restriction")
public class InstallWizardJob extends Job {
    
	/**
	 * One logger shared by every instance, taken from the bundle activator when the class loads.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    /**
     * The page that supplies the profile and receives the outcome; from the job thread only its
     * profile and class are read directly, and widget work goes through asyncExec.
     */
    public InstallPage wizardPage;
    public boolean isCanceled = false; 
    
    /**
     * @param name The job name.
     * @param wizardPage The install page.
     */
    public InstallWizardJob(String name, InstallPage wizardPage) { 
        super(name);
        this.wizardPage = wizardPage;
    }
    
    @Override
    protected IStatus run(IProgressMonitor monitor) {
    	// With InstallWizardProgressProvider installed, this monitor is
    	// InstallWizardProgressMonitor, so this sets the bar maximum to 100 and shows the label
    	// text.
    	monitor.beginTask(Messages.launcher_installation_progress_downloading_metadata, 100);
        // The budget is 5 (create) + 45 (prepare) + 45 (apply) = 95 units, or 90 when the profile
        // exists; monitor.done() later fills the bar to its maximum.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Get profile.
        ProvisioningProfile provisioningProfile = wizardPage.getProvisioningProfile();
        
        try{
	        // Check if profile on local machine exists. If not, create profile.
	        if(provisioningProfile.getProfile() == null) {
	        	provisioningProfile.createProfile();
	        	// Creating a new profile counts as 5 of the 100 units.
	        	progress.worked(5);
	        }
	        
	        // The child monitor takes 45 units, so preparation can move the bar by at most 45.
	        CustomProvisioningPlan plan = provisioningProfile.prepareProvisioningPlan(progress.newChild(45));
	        IStatus status = plan.getStatus();
	        logger.info("Status for preparing provisioning plan: " + status);
	        // A failed plan is never applied: the bar is hidden, the error page gets the plan
	        // status, and the job ends with CANCEL_STATUS.
	        if(!status.isOK()) {
	        	monitor.done();
	            setProgressBarVisible(false);
	        	setPageComplete(true, status);
	        	return Status.CANCEL_STATUS;
	        }
	        
	        monitor.setTaskName(Messages.launcher_installation_progress_downloading_plugins); // Set label text.
	        status = provisioningProfile.applyProvisioningPlan(plan, progress.newChild(45));
	        logger.info("Status for applaying provisioning plan: " + status);
	        
	        monitor.done();
            setProgressBarVisible(false);
	        // Passing null signals success, and the page then closes the dialog; any non-OK status
	        // is forwarded so the page shows an error page instead.
	        setPageComplete(true, status.isOK()? null : status);
	        if(!status.isOK()) {
	        	return Status.CANCEL_STATUS;
	        }
        }
        catch(ProvisionException exception) {
        	// Exceptions are caught here, so the job still returns OK_STATUS while the page shows
        	// the exception's status.
        	logger.severe("Problem occured when executing job for class " + wizardPage.getClass().getName(), exception);
        	setPageComplete(true, exception.getStatus());
        	Thread.currentThread().interrupt();
        }
        catch(Exception exception) {
        	// Catch any unexpected exception and report it on the error page.
        	logger.severe("Problem occured when executing job for class " + wizardPage.getClass().getName(), exception);
        	// The exception is kept in the status so getErrorPage can check its type when it
        	// chooses the error page.
        	Status status = new Status(Status.ERROR, "com.zendanix.edge.prov2.client.director", "Unexpected generic error occured during profile installation", exception);
        	setPageComplete(true, status);
        	Thread.currentThread().interrupt();
        }
        return Status.OK_STATUS;
    }
    
    /**
     * SWT widgets may only be touched on the UI thread; asyncExec queues the call, so the page may
     * change after run has already returned.
     */
    private void setPageComplete(final boolean complete, final IStatus status) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                wizardPage.setPageComplete(complete, status);
            }
        });
    }
    
    /**
     * Queued on the UI thread for the same reason, so the bar is hidden later than the call.
     */
    private void setProgressBarVisible(final boolean visible) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                wizardPage.getProgressBar().setVisible(visible);
            }
        });
    }
}
