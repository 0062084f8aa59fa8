package com.zendanix.edge.prov2.client.security.internal;

import com.zendanix.edge.prov2.client.security.Activator;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.Workbench;

/**
 * Security action that closes the application keeping the failure in the
 * runtime properties configuration
 * 
 */
public class SecurityCloseAction implements ISecurityFailAction {

    /**
     * The runtime property is written before the workbench closes, so the forced shutdown is
     * recorded before the application goes down.
     */
    public void execute() {

        // set forced shutdown to true in the runtime properties configuration
        Activator.getDefault().getConfigService().setRuntimeProperty("forcedShutdown", "true");

        // close the application
        IWorkbench workbench = getWorkbench();
        workbench.close();

    }

    /**
     * An overridable hook that returns the running workbench instance.
     */
    protected IWorkbench getWorkbench() {
        return Workbench.getInstance();
    }

}
