/*
 * Shows a dialog of four image buttons, each beside a label, that switch the editor area to a 1x1,
 * 2x1, 1x2 or 2x2 grid. Each button carries its column and row counts as widget data. One shared
 * listener reads them back on click, calls WorkbenchAreasManager.rearrangeAreas and then returns
 * focus to the active editor. The layout changes as soon as a button is clicked, so the only
 * button in the button bar is OK.
 */
package com.zendanix.edge.platform.core.editor.internal.dialogs;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.internal.Messages;
import com.zendanix.edge.platform.core.editor.utils.WorkbenchAreasManager;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog presents predefined emulator screen layouts.
 * 
 */
public class CustomizeScreenLayoutDialog extends MySabreTrayDialog {

	/** Key of metadata containing number of editor columns */
	public static final String COLS_KEY = "__cols";

	/** Key of metadata containing number of editor rows */
	public static final String ROWS_KEY = "__rows";

	/**
	 * Buttons are named after the grid they request, as columns by rows: 1 is 1x1, 2v is 2x1, 2h
	 * is 1x2 and 4hv is 2x2, as set in createDialogArea.
	 */
	private Button predefined1;

	private Button predefined2h;

	private Button predefined2v;

	private Button predefined4hv;

	/**
	 * One listener instance is shared by all four buttons and created in createDialogArea.
	 */
	private SelectionListener selectionListener;

	private Label predefined1Label;

	private Label predefined2hLabel;

	private Label predefined2vLabel;

	private Label predefined4hvLabel;

	IPreferenceStore store = PlatformUI.getPreferenceStore();

	/**
	 * Creates a new instance for the given parent container.
	 * 
	 * @param parentShell
	 *            Parent container
	 */
	public CustomizeScreenLayoutDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns make each button and the label added right after it share a row, so widgets
		// must be added in button, label order.
		GridLayout mainGrid = new GridLayout (2, false);
		mainGrid.marginWidth = 25;
		mainGrid.marginHeight = 25;
		mainGrid.horizontalSpacing = 20;

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(mainGrid);

		// Must exist before any setButtonProperties call, because each button registers this
		// listener and SWT rejects a null listener.
		selectionListener = new ScreenTypesListener();

		predefined1 = new Button(container, SWT.PUSH);
		setButtonProperties(predefined1, 1, 1);

		predefined1Label = new Label(container, SWT.HORIZONTAL);
		predefined1Label.setText(Messages.customize_screen_layout_single_screen);

		predefined2v = new Button(container, SWT.PUSH);
		setButtonProperties(predefined2v, 2, 1);

		predefined2vLabel = new Label(container, SWT.HORIZONTAL);
		predefined2vLabel.setText(Messages.customize_screen_layout_divide_vertically);

		predefined2h = new Button(container, SWT.PUSH);
		setButtonProperties(predefined2h, 1, 2);

		predefined2hLabel = new Label(container, SWT.HORIZONTAL);
		predefined2hLabel.setText(Messages.customize_screen_layout_divide_horizontally);

		predefined4hv = new Button(container, SWT.PUSH);
		setButtonProperties(predefined4hv, 2, 2);

		predefined4hvLabel = new Label(container, SWT.HORIZONTAL);
		predefined4hvLabel.setText(Messages.customize_screen_layout_divide_in_quarters);

		applyDialogFont(area);

		return area;
	}

	/**
	 * The image key is built from the grid, e.g. cols 2 and rows 1 give "layout_pred_2x1". The
	 * counts are stored as Integer data under COLS_KEY and ROWS_KEY for the listener to read.
	 */
	private void setButtonProperties(Button button, int cols, int rows) {
		IBrandingService branding = Activator.getDefault().getBrandingService();
		button.setImage(branding.getImage("layout_pred_" + cols + "x" + rows));
		button.addSelectionListener(selectionListener);

		button.setData(ROWS_KEY, new Integer(rows));
		button.setData(COLS_KEY, new Integer(cols));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button and takes focus, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		getButton(IDialogConstants.OK_ID).setFocus();
	}

	/**
	 * Works only after the button bar exists, since getButton returns null before
	 * createButtonsForButtonBar has run.
	 */
	public void updateButtons() {
		getButton(IDialogConstants.OK_ID).setText(Messages.ok_button);
	}

	private class ScreenTypesListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Reads the counts stored by setButtonProperties; a widget without those keys would
			// throw a NullPointerException on intValue.
			int cols = ((Integer) e.widget.getData(COLS_KEY)).intValue();
			int rows = ((Integer) e.widget.getData(ROWS_KEY)).intValue();

			WorkbenchAreasManager.getInstance().rearrangeAreas(cols, rows);
			// Moves focus back to the editor that was active before the areas were rebuilt.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.customize_screen_layout_dialog_title);
	}

	@Override
	protected Point getInitialSize() {
		// Sizes the dialog to the shell's preferred size, so it fits the four rows of buttons and
		// labels.
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

}
