package com.zendanix.edge.prov2.client.director.internal.install.wizards.job;

import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Drives the install page's progress bar and label. Every update is posted with asyncExec because
 * the job reports from a worker thread. The bar and label are captured in the constructor, so the
 * page's controls must exist first.
 */
public class InstallWizardProgressMonitor implements IProgressMonitor {
	
    private ProgressBar progressBar;
	protected Label progressBarLabel; // Label on install page. It's static text field above progress bar.
	private boolean canceled = false;
	InstallPage installPage;
	
	public InstallWizardProgressMonitor(InstallPage installPage) {
	    this.installPage = installPage;
		this.progressBar = installPage.getProgressBar();
		this.progressBarLabel = installPage.getProgressBarLabel();
	}

	public void done() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The job manager calls done() once more when the job has ended, and by then a
				// successful job has closed the dialog.
				if (progressBar.isDisposed()) {
					return;
				}
				progressBar.setSelection(progressBar.getMaximum());
				progressBarLabel.setText("");
			}
		});
	}


	public void setTaskName(final String name) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				progressBarLabel.setText(name);
			}
		});
	}

	public void worked(final int work) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Work is added to the current selection, so callers report increments, never
				// totals.
				progressBar.setSelection(progressBar.getSelection()+work);
			}
		});
	}

	/**
	 * This method and internalWorked do nothing, so only worked() and done() move the bar.
	 */
	public void subTask(String name) {
	}



	@Override
	public void beginTask(final String name, final int totalWork) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				progressBar.setMaximum(totalWork);
                // TODO Figure out how to not show task name twice (one on hover over progress bar and another above the progress bar).
				progressBar.setToolTipText(name); 
				// Empty names, such as the one SubMonitor.convert passes, leave the current label
				// text in place.
				if(name != null && !name.equals("")) {
					progressBarLabel.setText(name);					
				}
			}
		});
	}

	@Override
	public void internalWorked(double work) {
		// Not implemented.
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Only records the flag. Nothing in this class reads it.
	 */
	@Override
	public void setCanceled(boolean value) {
		canceled = value;
	}
}
