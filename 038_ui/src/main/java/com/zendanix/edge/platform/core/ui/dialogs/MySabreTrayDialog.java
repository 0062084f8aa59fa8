/*
 * Base tray dialog that builds its own content tree: a contents composite holds a zero-margin work
 * area, which holds the dialog area and then the button bar. The dialog area adds a horizontal
 * separator only when the branding variable "tray_dialog_separator" parses as true. Resize and
 * move events on the parent are forwarded to the listeners registered through addControlListener.
 * After the buttons exist, the shell's minimum size is set so the button bar always fits. The
 * create method relabels OK and Cancel from Messages, and open first notifies the tray dialog
 * service.
 */
package com.zendanix.edge.platform.core.ui.dialogs;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.Messages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class MySabreTrayDialog extends TrayDialog {
	private Composite workArea;
	/**
	 * The list is read on each event rather than copied at creation, so listeners added before or
	 * after createContents all receive later events.
	 */
	private List<ControlListener> dialogControlListeners = new LinkedList<ControlListener>();

	public MySabreTrayDialog(Shell parentShell) {
		this(parentShell, "dialog_header"); //$NON-NLS-1$
	}

	public MySabreTrayDialog(Shell parentShell, String headerImageName) {
		super(parentShell);
	}

	@Override
	public boolean close() {
		return super.close();
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// A single forwarding listener is attached to the parent, and it passes each resize or
		// move event to every registered listener in the order they were added.
		parent.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				dialogControlListeners.forEach(listener -> listener.controlResized(e));
			}

			@Override
			public void controlMoved(ControlEvent e) {
				dialogControlListeners.forEach(listener -> listener.controlMoved(e));
			}
		});
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Dialog units must be initialized before any code converts DLUs to pixels, which the
		// button bar does when it sizes buttons.
		initializeDialogUnits(contents);

		GridLayout layout = new GridLayout();
		contents.setLayout(layout);
		
		workArea = new Composite(contents, SWT.NONE);
		GridLayout childLayout = new GridLayout();
		childLayout.marginHeight = 0;
		childLayout.marginWidth = 0;
		childLayout.verticalSpacing = 0;
		childLayout.horizontalSpacing = 0;
		workArea.setLayout(childLayout);
		
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		workArea.setFont(JFaceResources.getDialogFont());

		initializeDialogUnits(workArea);
		// The protected dialogArea and buttonBar fields are assigned here so that getButton and
		// the minimum-size step below can find the widgets.
		dialogArea = createDialogArea(workArea);
		buttonBar = createButtonBar(workArea);

		// getButton returns null for ids that were never created; for example, OkDialog creates no
		// Cancel button, hence the null checks.
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		Button okButton = getButton(IDialogConstants.OK_ID);

		if (cancelButton != null) {
			cancelButton.setData("id", "cancelButton");
		}

		if (okButton != null) {
			okButton.setData("id", "okButton");
		}

		// This has to run after createButtonBar, because it measures the finished bar.
		applyMinimumSizeForButtonBar();

		return contents;
	}

	private void applyMinimumSizeForButtonBar() {
		Shell shell = getShell();

		if (shell == null || buttonBar == null) {
			return;
		}

		Point buttonBarSize = buttonBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle trim = shell.computeTrim(0, 0, 0, 0);

		// computeTrim on an empty rectangle yields only the border and title size. For example, a
		// trim of 16x39 with a 300x50 bar gives a minimum of 316x89. The dialog area is not
		// included in this minimum.
		int minHeight = trim.height + buttonBarSize.y;
		int minWidth = trim.width + buttonBarSize.x;

		shell.setMinimumSize(minWidth, minHeight);
	}

	/**
	 * Listeners are kept in the order they were added, and a duplicate is stored again and called
	 * twice.
	 */
	public void addControlListener(ControlListener listener) {
		dialogControlListeners.add(listener);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		IBrandingService branding = Activator.getDefault().getBrandingService();
		// parseBoolean is true only for "true" in any case, so a null or other value leaves the
		// separator out.
		boolean showSeparator = Boolean.parseBoolean(branding.getVariable("tray_dialog_separator"));
		if (showSeparator) {
			Label titleBarSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return composite;
	}

	public void setTitleImage(Image newTitleImage) {

	}

	public Image getTitleImage() {
		return null;
	}

	@Override
	public void create() {
		super.create();
		// The buttons exist only after super.create, so the relabeling must follow it.
		updateButtons();
	}

	/**
	 * Requires both the OK and Cancel buttons; subclasses with other button sets override this
	 * method.
	 */
	public void updateButtons() {
		getButton(IDialogConstants.OK_ID).setText(Messages.ok_button);
		getButton(IDialogConstants.CANCEL_ID).setText(Messages.cancel_button);
	}

	@Override
	public int open() {
		// Listeners are notified before super.open, which creates the shell if needed and, when
		// blocking, returns only once the dialog closes.
		Activator.getDefault().getTrayDialogService().notifyAllListeners(this);
		return super.open();
	}
}
