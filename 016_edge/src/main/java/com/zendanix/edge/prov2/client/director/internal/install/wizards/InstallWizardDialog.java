/*
 * Wizard dialog that builds its own content layout instead of the standard title-area layout.
 * createContents adds the wizard's pages and creates a zero-margin work area holding the dialog
 * area and button bar. It then relabels Cancel and Finish, calls WizardDialog's private
 * page-creation and starting-page methods through reflection, and centers the window on the
 * primary monitor. Title bar updates and title images are ignored, Finish acts as Next, and the
 * progress monitor part is hidden.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.Messages;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class InstallWizardDialog extends WizardDialog{

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private Composite workArea;
    
	/**
	 * Constructor of InstallWizardDialog
	 * @param parentShell - Parent Shell
	 * @param newWizard - Wizard
	 */
	public InstallWizardDialog(Shell parentShell, IWizard newWizard) {	
		super(parentShell, newWizard);
	}
	
    @Override
    protected void setReturnCode(int code) {
        // Overridden only to make the method reachable from classes in this package, such as
        // AbstractInstallWizard.
        super.setReturnCode(code);
    }
    
    /**
     * The <code>WizardDialog</code> implementation of this <code>Dialog</code> method
     * builds the standard dialog content, and calls the hook method 
     * <code>addPages</code> to add these additional pages.
     */
	@Override
	protected Control createContents(Composite parent) {
		
		// Create the pages for this wizard
		IWizard wizard = getWizard();
		// This method replaces the standard createContents, so pages are added here exactly once.
		// They must exist before the page controls are created through reflection below.
		wizard.addPages();

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));

		initializeDialogUnits(contents);

		FillLayout fillLayout = new FillLayout();
		contents.setLayout(fillLayout);

		workArea = new Composite(contents, SWT.NONE);

		GridLayout childLayout = new GridLayout();
		childLayout.marginHeight = 0;
		childLayout.marginWidth = 0;
		childLayout.verticalSpacing = 0;
		workArea.setLayout(childLayout);

		initializeDialogUnits(workArea);

		Display display = Display.getCurrent();
		// Assigning the inherited dialogArea and buttonBar fields keeps base-class code that reads
		// them working.
		dialogArea = createDialogArea(workArea);
		buttonBar = createButtonBar(workArea);
				
		// Both buttons come from the button bar created just above. Finish is labelled as Next
		// because finishPressed advances a page.
		Button cancel = getButton(IDialogConstants.CANCEL_ID);
		cancel.setData("id", "launcherCancelButton");
		cancel.setText(Messages.launcher_installation_cancelButton);
		
		Button finish = getButton(IDialogConstants.FINISH_ID);
		finish.setText(Messages.launcher_installation_nextButton);
		finish.setData("id", "launcherNextButton");
		
		// Gives Cancel the same font as the Finish button.
		cancel.setFont(finish.getFont());
		
		try {
            // createPageControls and showStartingPage are private in WizardDialog, hence
            // getDeclaredMethod and setAccessible. Any failure, including an exception thrown
            // inside them, is only logged and leaves no page shown.
            Method createPageControlsMethod = WizardDialog.class.getDeclaredMethod("createPageControls", new Class[0]);
            createPageControlsMethod.setAccessible(true);
            createPageControlsMethod.invoke(this);
            
            Method showStartingPageMethod = WizardDialog.class.getDeclaredMethod("showStartingPage", new Class[0]);
            showStartingPageMethod.setAccessible(true);
            showStartingPageMethod.invoke(this);
            
        } catch (Exception e) {
            logger.severe("Exception while showing starting page", e);
        }

		Monitor primaryMonitor = display.getPrimaryMonitor();
		Rectangle bounds = primaryMonitor.getBounds();
		Rectangle rect = contents.getBounds();
		// For example, a 1920x1080 monitor and 600x400 contents give x = 660 and y = 340. The
		// monitor's own origin is not added.
		int x = (bounds.width - rect.width) / 2;
		int y = (bounds.height - rect.height) / 2;
		
		parent.setLocation(x, y);
		return contents;
	}
	
	@Override
	public void updateTitleBar() {
	    // Don't show title bar
	}

	@Override
	public void setTitleImage(Image newTitleImage) {
	    // Don't show title bar
	}

	protected void finishPressed() {
	    // The Finish button moves to the next page instead of finishing the wizard.
	    super.nextPressed();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	    Composite ctrl = (Composite)super.createDialogArea(parent);
	    // Called for its side effect of hiding the progress monitor part; the returned value is
	    // ignored.
	    getProgressMonitor();
	    GridLayout layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.verticalSpacing = 0;
	    layout.horizontalSpacing = 0;
	    ctrl.setLayout(layout);
	    ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
	    ctrl.setFont(parent.getFont());
	    return ctrl;
	}

	@Override
	protected IProgressMonitor getProgressMonitor() {
	    // The cast assumes the base dialog created a ProgressMonitorPart.
	    ProgressMonitorPart monitor = (ProgressMonitorPart) super.getProgressMonitor();
	    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	    // A zero height hint together with setVisible(false) keeps the part from taking vertical
	    // space in the grid.
	    gridData.heightHint = 0;
	    monitor.setLayoutData(gridData);
	    monitor.setVisible(false);
	    return monitor;
	}

}
