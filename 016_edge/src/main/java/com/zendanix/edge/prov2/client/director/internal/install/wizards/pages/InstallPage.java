package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.InstallWizardDialog;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.job.InstallWizardJob;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.job.InstallWizardProgressProvider;
import com.zendanix.edge.prov2.client.director.internal.util.MessageBuilder;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Page shown in installer while installing profile. It shows progress bar and description label on top of progress bar.
 */
public class InstallPage extends AbstractInstallWizardPage {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * setVisible runs on every show and hide. This flag keeps the job from being scheduled more
	 * than once.
	 */
	private boolean isJobAlreadyScheduled = false;
	
	private ProgressBar progressBar;
    protected Label progressBarLabel; // Label on install page. It's static text field above progress bar.
	private String headerText;
	private String errorText;

	public InstallWizardJob job;
    private InstallWizardProgressProvider progressProvider;
    private IProgressMonitor monitor;

	/**
	 * Constructor of install page.
	 * 
	 * @param provisioningProfile
	 *            The profile to be installed.
	 * @param headerText
	 *            The header text for describing this page.
	 * @param errorText
	 *            The text to be displayed on error pages if operation represented by this page fails.
	 */
	public InstallPage(ProvisioningProfile provisioningProfile, String headerText, String errorText) {
		super(InstallPage.class.getName(), provisioningProfile);
		this.headerText = headerText;
		this.errorText = errorText;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		GridData layoutDataLabel1 = new GridData(GridData.FILL_HORIZONTAL);
		layoutDataLabel1.widthHint = 150;
		StyledText t = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		t.setLayoutData(layoutDataLabel1);
		t.setText(new MessageBuilder(headerText, getProvisioningProfile().getProfileName()).getMessageDisplayForm());
		t.setCaret(null);
		t.setBackground(container.getBackground());
		t.setData("id", "launcherInstallDescription");

		GridData layoutDataLabel2 = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END);
		progressBarLabel = new Label(container, SWT.NONE);
		progressBarLabel.setLayoutData(layoutDataLabel2);
		progressBarLabel.setData("id", "launcherProgressBarLabel");

		GridData layoutDataProgressBar = new GridData(GridData.FILL_HORIZONTAL);
		progressBar = new ProgressBar(container, SWT.HORIZONTAL);
		progressBar.setLayoutData(layoutDataProgressBar);
		progressBar.setData("id", "launcherProgressBar");

		setControl(container);
		// Starts incomplete. Only the job's result, through setPageComplete(true, status),
		// completes the page.
		setPageComplete(false, null);
	}

	/**
	 * Schedules the profile installation job the first time this page is shown.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Finish stays disabled while installing, and this runs on every visibility change.
		getWizard().setCanFinish(false);
		if(!isJobAlreadyScheduled) {
			job = new InstallWizardJob("InstallWizardJob", this);
	        IJobManager manager = Job.getJobManager();
	        progressProvider = new InstallWizardProgressProvider(this);
	        // Replaces the job manager's global provider. It must be installed before schedule()
	        // so the job's monitor comes from it, and after createControl, because the monitor
	        // captures the progress bar and label.
	        manager.setProgressProvider(progressProvider);
	        // Returns the same monitor the job will get, kept so cancelInstallWizardJob can flag
	        // it.
	        monitor = progressProvider.createMonitor(job);
			job.schedule();
			isJobAlreadyScheduled = true;
		}
	}

	/**
	 * If complete is true, a null status closes the dialog as a success and any other status shows
	 * an error page. The container must be an InstallWizardDialog.
	 */
	public void setPageComplete(boolean complete, IStatus status) {
		super.setPageComplete(complete);
		if(complete) {
		    if (status == null) {
		    	((InstallWizardDialog) getContainer()).close();
	        }
	        else {
	        	getContainer().showPage(getErrorPage(status));
	        }
		}
	}

	/**
	 * Create {@link ErrorPage}. Subclass could override this method if it want to provide subclass of {@link ErrorPage} instead of default {@link ErrorPage}.
	 * 
	 * @return the error page for the given status
	 */
	protected ErrorPage getErrorPage(IStatus status) {
		ErrorPage errorPage = new ErrorPage(getProvisioningProfile(), getWizard(), status, errorText);

		// Use OutdatedInstallerErrorPage when the server rejects the request as invalid (404 with ERR.2SG.CLIENT.INVALID_REQUEST).
		if(status.getException() instanceof RestException) {
			RestException e = (RestException) status.getException();
			// Only a 404 whose message contains the marker switches the page. Every other REST
			// failure uses the plain error page.
			if(e.getStatusCode() == 404 && e.getMessage().contains("ERR.2SG.CLIENT.INVALID_REQUEST")) {
				errorPage = new OutdatedInstallerErrorPage(getProvisioningProfile(), getWizard(), status, errorText);
			}
		}

		return errorPage;
	}

	/**
	 * Null until createControl has run.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public Label getProgressBarLabel() {
		return progressBarLabel;
	}

    /**
     * Does nothing before the job is scheduled. Both monitors are flagged before job.cancel() so
     * the running job can see the cancellation.
     */
    public void cancelInstallWizardJob() {
        if (job != null) {
            logger.info("Canceling InstallWizardJob.");
            if (monitor != null && progressProvider != null) {
                monitor.setCanceled(true);
                progressProvider.getDefaultMonitor().setCanceled(true);
            }
            job.cancel();
        }
    }
}
