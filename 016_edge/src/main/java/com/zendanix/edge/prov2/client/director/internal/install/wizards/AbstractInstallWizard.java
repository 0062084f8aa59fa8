/*
 * Base JFace wizard for the install dialogs. It builds the window title from the branded app name,
 * the "edge.env" argument and a localized header. It hides the previous and next buttons and lets
 * callers toggle Finish through setCanFinish. When cancel is pressed on the error page, it marks
 * the dialog's return code as an error exit.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards;

import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.AbstractInstallProfileStrategy;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.pages.ErrorPage;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractInstallWizard extends Wizard {

	protected static final ILoggerService logger = Activator.getDefault().getLoggerService();
	protected boolean canFinish = true;

	public AbstractInstallWizard() {
		super();
	}

	public String getWindowTitle() {
		Shell shell = getShell();
		// Tags the shell with an id whenever the title is requested, once a shell exists.
		if (shell != null)
			shell.setData("id", "installWizardShell");
		// For example, if edge.env is absent the suffix is " INT0", giving "<app_name> INT0
		// <header>". For PROD there is no suffix, so the name is followed directly by a space and
		// the header.
		return Activator.getDefault().getBrandingService().getVariable("app_name") + getEnv() + " " + Messages.launcher_installation_header;
	}
	
	protected String getEnv() {
	    String env = PlatformUtils.getAppArgValue("edge.env");
	    // Both a missing argument and "INT" map to INT0. The comparisons are case-sensitive, so
	    // "prod" yields " prod".
	    if (env == null || env.equals("INT"))
	        env = "INT0";

	    if (env.equals("PROD"))
	        env = "";
	    else
	        env = " " + env;
	    return env;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}
	
	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		return false;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}
	
	@Override
	public boolean performCancel() {
	    // Only the error page sets the error code. The cast requires the container to be an
	    // InstallWizardDialog, whose override makes setReturnCode callable from this package.
	    // Cancel is always allowed.
	    if (getContainer().getCurrentPage().getName().equals(ErrorPage.class.getName())){
            ((InstallWizardDialog) getContainer()).setReturnCode(AbstractInstallProfileStrategy.EXIT_ERROR);
	    }
        return true;
    }
   
}
