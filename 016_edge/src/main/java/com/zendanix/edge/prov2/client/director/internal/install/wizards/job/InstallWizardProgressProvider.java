/*
 * Gives the job manager a progress monitor per job: InstallWizardJob gets a single monitor that
 * draws on the install page's bar and label, and any other job gets a monitor that shows nothing.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.job;

import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.InstallPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;

/**
 * Provider of progress monitor for {@link InstallWizardJob}.
 */
public class InstallWizardProgressProvider extends ProgressProvider {
    
    /**
     * Built once and returned for every InstallWizardJob, so all of them share the same bar.
     */
    private final InstallWizardProgressMonitor monitor;
    private final IProgressMonitor defaultMonitor;
    
    public InstallWizardProgressProvider(InstallPage installPage) {
        monitor = new InstallWizardProgressMonitor(installPage);
        defaultMonitor = new NullProgressMonitor();
    }

    @Override
    public IProgressMonitor createMonitor(Job job) {
        // Every other job gets a fresh NullProgressMonitor, so its progress never reaches the
        // page.
        if (job instanceof InstallWizardJob) {
            return monitor;
        } else {
            return new NullProgressMonitor();
        }
    }
    
    /**
     * Returns the instance built in the constructor, not one of those made in createMonitor.
     */
    public IProgressMonitor getDefaultMonitor() {
        return defaultMonitor;
    }
}
