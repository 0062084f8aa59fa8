/*
 * Provides a workbench preference page with one checkbox stored as a boolean in the bundle's
 * preference store. init must run first, because it sets the store and creates the listener that
 * the checkbox registers when createContents builds the page. The checkbox is then loaded from the
 * store. Apply and OK save it, and OK also refreshes the launcher's shortcut bar. The Apply button
 * is enabled only while the checkbox differs from the stored value.
 */
package com.zendanix.edge.app.internal.preferences;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.ui.widgets.CApplicationLauncher;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ToolbarPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String TOLBAR_TEXT_MODE = "__tolbar_mode"; //$NON-NLS-1$

	private SelectionListener selectionListener;

	private Button button;

	public ToolbarPreferencePage() {
		super();
	}

	public ToolbarPreferencePage(String title) {
		super(title);
	}

	public ToolbarPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The checkbox must exist before loadState sets it, and buildPage needs the listener
		// created in init, since SWT rejects a null listener.
		buildPage(composite);
		applyDialogFont(composite);
		loadState();
		updateDefaultsButton();
		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		selectionListener = new ButtonToolbarSelectionListener();
	}

	private void buildPage(Composite composite) {
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.toolbar_preference_group);
		buildButtons(group);
	}

	private void buildButtons(Composite composite) {
		button = new Button(composite, SWT.CHECK);
		button.setText(Messages.toolbar_preference);
		button.setToolTipText(Messages.toolbar_preference);
		button.addSelectionListener(selectionListener);
	}

	@Override
	protected void performApply() {
		// PreferencePage.performApply delegates to performOk, so this saves and refreshes the
		// launcher; the checkbox then matches the store and Apply is disabled.
		super.performApply();
		updateApplyButtonPrivate();
	}

	@Override
	protected void performDefaults() {
		// Only resets the checkbox to checked; nothing is saved until Apply or OK. E.g. with false
		// stored, the checkbox becomes true, changedState is true and Apply is enabled.
		resetState();
		updateApplyButtonPrivate();
		updateDefaultsButton();
	}

	@Override
	public boolean performOk() {
		saveState();
		CApplicationLauncher.getInstance().updateShortcutBarItems();
		return super.performOk();
	}

	private void resetState() {
		button.setSelection(true);
	}

	private void loadState() {
		// getBoolean yields the store's default when no value was saved.
		button.setSelection(getToolBarMode());
	}

	private void saveState() {
		getPreferenceStore().setValue(TOLBAR_TEXT_MODE, button.getSelection());
	}

	private boolean defaultState() {
		if (button.getSelection()) {
			return true;
		} else {
			return false;
		}
	}

	private void updateApplyButtonPrivate() {
		updateApplyButtonPrivate(changedState());
	}

	private void updateApplyButtonPrivate(boolean changed) {
		// This local is the page's Apply button, not the checkbox field; it is null until the
		// container creates the page buttons, hence the check.
		Button button = getApplyButton();
		if (button != null) {
			button.setEnabled(changed);
		}
	}

	private void updateDefaultsButton() {
		Button button = getDefaultsButton();
		if (button != null) {
			button.setEnabled(true);
		}
	}

	private boolean changedState() {
		if (button.getSelection() != getToolBarMode()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Re-evaluates Apply each time the page is shown, once the container's buttons exist.
			updateApplyButtonPrivate();
		}
		super.setVisible(visible);
	}
	
	private boolean getToolBarMode() {
		return getPreferenceStore().getBoolean(TOLBAR_TEXT_MODE);
	}

	private class ButtonToolbarSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			button.setSelection(defaultState());
			updateApplyButtonPrivate();
			updateDefaultsButton();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// defaultState returns the checkbox's own selection, so the box keeps the state the
			// user clicked and Apply is recomputed against the store.
			button.setSelection(defaultState());
			updateApplyButtonPrivate();
			updateDefaultsButton();
		}
	}
}
