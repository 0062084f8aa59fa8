/*
 * Wizard dialog that builds its own content tree. createContents first adds the wizard's pages,
 * then lays out a work area that fills a FormLayout composite, and creates the dialog area and
 * button bar. It then relabels the buttons from Messages, runs WizardDialog's private page-control
 * creation and starting-page steps by reflection, and centers the parent on the primary monitor.
 * nextPressed checks only the current page and finishPressed checks every page, and either one
 * stops while an IWizardValidatable page reports errors. Each page switch is followed by
 * constrainShellSize.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.Messages;

import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class MySabreWizardDialog extends WizardDialog {
	/**
	 * Initialized when the class loads, so the Activator must already have a default instance
	 * before this class is first used.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();	
	private Composite workArea;

	public MySabreWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
	
	@Override
	public void nextPressed() {
		// Only the current page is checked here, and pages that do not implement
		// IWizardValidatable always proceed.
		IWizardPage currentPage = getCurrentPage();
		if ((currentPage instanceof IWizardValidatable) && ((IWizardValidatable) currentPage).hasErrors()) {
			return;
		}
		super.nextPressed();
	}
	
	@Override
	public void showPage(IWizardPage page) {
		// Resizes the shell after each page change so the newly shown page fits.
		super.showPage(page);
		constrainShellSize();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// Pages must exist before the page controls are created and the starting page is shown
		// further down.
		getWizard().addPages();
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		initializeDialogUnits(contents);

		FormLayout layout = new FormLayout();
		contents.setLayout(layout);

		// Attached at 0% and 100% on all four sides, the work area fills the contents composite.
		workArea = new Composite(contents, SWT.NONE);
		FormData workAreaData = new FormData();
		workAreaData.top = new FormAttachment(0, 0);
		workAreaData.left = new FormAttachment(0, 0);
		workAreaData.right = new FormAttachment(100, 0);
		workAreaData.bottom = new FormAttachment(100, 0);
		workArea.setLayoutData(workAreaData);
		GridLayout childLayout = new GridLayout();
		childLayout.marginHeight = 0;
		childLayout.marginWidth = 0;
		childLayout.verticalSpacing = 0;
		workArea.setLayout(childLayout);

		initializeDialogUnits(workArea);

		dialogArea = createDialogArea(workArea);
		buttonBar = createButtonBar(workArea);
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		// Both Cancel and Finish must already exist here, because no null check guards these two
		// calls.
		cancelButton.setFont(finishButton.getFont());
		setButtonsTexts();
		
		// WizardDialog keeps these private, so they are reached by reflection
		try {
			Class[] params = new Class[0];
			Method m1 = WizardDialog.class.getDeclaredMethod("createPageControls", params); //$NON-NLS-1$
			m1.setAccessible(true);
			// The order matters: page controls are created first, then the starting page is shown
			// among them.
			m1.invoke(this);
			Method m2 = WizardDialog.class.getDeclaredMethod("showStartingPage", params); //$NON-NLS-1$
			m2.setAccessible(true);
			m2.invoke(this);
		} catch (Exception e) {
			// Any failure is logged and swallowed, and the dialog continues without those two
			// steps.
			logger.severe("Exception while showing starting page", e);
		}

		Display display = Display.getCurrent();
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle monitorBounds = monitor.getBounds();
		Rectangle contentsBounds = contents.getBounds();
		// Centers on the primary monitor: a 1920x1080 monitor with 600x400 contents gives x=660
		// and y=340.
		int x = (monitorBounds.width - contentsBounds.width) / 2;
		int y = (monitorBounds.height - contentsBounds.height) / 2;
		parent.setLocation(x, y);
		return contents;
	}
	
	public void updateTitleBar() {

	}
	
	/**
	 * Skips ids with no button, such as Back and Next when the wizard does not create them.
	 */
	private void setButtonText(int buttonId, String text) {
		Button button = getButton(buttonId);
		if (button != null) {
			button.setText(text);
		}
	}
	
	private void setButtonsTexts(){
		setButtonText(IDialogConstants.CANCEL_ID, Messages.cancel_button);
		setButtonText(IDialogConstants.BACK_ID, Messages.back_button);
		setButtonText(IDialogConstants.NEXT_ID, Messages.next_button);
		setButtonText(IDialogConstants.FINISH_ID, Messages.finish_button);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Hide the separator

		for (Control control : composite.getChildren()) {
			// Any Label with the SEPARATOR style bit set is treated as a separator line.
			if ((control instanceof Label) && ((control.getStyle() & SWT.SEPARATOR) != 0)) {
				GridData layoutData = new GridData();
				// The exclude flag removes the control from the grid so it takes no space; hiding
				// it alone would still leave a gap.
				layoutData.exclude = true;
				control.setLayoutData(layoutData);
				control.setVisible(false);
			}
		}

		return composite;
	}

	public void setMessage(String newMessage) {

	}

	public void setMessage(String newMessage, int newType) {

	}

	@Override
	public void finishPressed() {
		// Pages are scanned in wizard order, and the first page with errors is shown and Finish is
		// cancelled. For example, with pages A, B and C where only B has errors, the dialog shows
		// B.
		for (IWizardPage currentPage : getWizard().getPages()) {
			if ((currentPage instanceof IWizardValidatable) && ((IWizardValidatable) currentPage).hasErrors()) {
				showPage(currentPage);
				return;
			}
		}

		super.finishPressed();
	}
}
