package com.zendanix.edge.platform.core.ui.widgets;

import com.zendanix.edge.platform.core.ui.internal.widgets.CShortcutBar;
import com.zendanix.edge.platform.core.ui.widgets.toolbar.CDropDownMenu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Application launcher is a part of trim layout that is attached to shell and contains shortcuts to the
 * common commands.
 * 
 */
public class CApplicationLauncher extends Composite {

	/**
	 * This is static, so all launcher instances share one list.
	 */
	public static List<String> favs = new ArrayList<String>();

	private CShortcutBar shortcutBar;
	private CDropDownMenu dropDown;

	private static CApplicationLauncher instance;

	/**
	 * @param parent
	 *            - parent composite
	 * @param style
	 *            - SWT style
	 */
	public CApplicationLauncher(Composite parent, int style) {
		super(parent, style);
		// Each new launcher replaces the static instance, so getInstance returns the last one
		// created, or null before any.
		instance = this;
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 5;

		setLayout(layout);

		// Hiding and showing acts on this wrapper, so the shortcut bar and the drop-down menu
		// disappear together.
		Composite wrap = new Composite(this, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 10;
		layout.horizontalSpacing = 5;
		layout.marginLeft = 5;
		wrap.setLayout(layout);
		wrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		shortcutBar = new CShortcutBar(wrap, SWT.NONE);
		shortcutBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		dropDown = new CDropDownMenu(wrap);

		// Items are populated before they are updated, and the layout runs only after all children
		// exist.
		shortcutBar.populateItems();
		shortcutBar.updateItems();

		layout();
	}

	public static CApplicationLauncher getInstance() {
		return instance;
	}

	/**
	 * Trigger a resize of the trim when displaying or hiding the
	 * application launcher shortcut bar.
	 */
	private void fixTrimLayout() {
		// This needs an active workbench window. Eclipse 4.x has no TrimLayout: the trim follows the
		// wrapper's own visibility, set by the callers before this method, once the shell is laid
		// out again.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		shell.layout(true, true);
	}

	public CDropDownMenu getDropDown() {
		return dropDown;
	}

	/**
	 * @return toolbar
	 */
	public CShortcutBar getShortcutBar() {
		return shortcutBar;
	}

	public void hideShortcutBar() {
		// Visibility is set first because fixTrimLayout reads it; exclude stops GridLayout from
		// reserving space for the hidden wrapper.
		shortcutBar.getParent().setVisible(false);

		((GridData) shortcutBar.getParent().getLayoutData()).exclude = true;
		fixTrimLayout();
	}

	public void showShortcutBar() {
		// Visibility is set before fixTrimLayout reads it, and exclude is cleared so the wrapper
		// gets space again.
		shortcutBar.getParent().setVisible(true);

		((GridData) shortcutBar.getParent().getLayoutData()).exclude = false;
		fixTrimLayout();
	}

	/**
	 * Update the content of the application launcher shortcut bar.
	 */
	public void updateShortcutBar() {
		shortcutBar.updateItems();
	}

	/**
	 * Update the toolbar items of the application launcher shortcut bar.
	 */
	public void updateShortcutBarItems() {
		shortcutBar.updateToolbarItems();
	}
}
