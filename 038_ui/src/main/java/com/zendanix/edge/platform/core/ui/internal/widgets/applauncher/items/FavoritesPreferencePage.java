/*
 * Preference page that shows one check box per launcher app and saves the checked ones as
 * favorites. init must run before createContents, because it creates the listener attached to each
 * box. Boxes start from FavoritesStore's saved state. Every toggle either shows the limit error or
 * recomputes whether Apply and Restore Defaults are enabled. The favorites list is the snapshot
 * that selections are compared with, and saving replaces it. When the error appears, the enclosing
 * scrolled area's minimum size grows to fit it and is restored once the error goes away.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.items;

import com.zendanix.edge.platform.core.errors.DefaultErrorComposite;
import com.zendanix.edge.platform.core.errors.ErrorComposite;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.menus.CommandContributionItem;

public class FavoritesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Up to 15 checked boxes are allowed; the 16th triggers the error and blocks OK.
	 */
	protected static final int MAX_ITEMS_NUMBER = 15;

	protected ErrorComposite errorComposite;

	private SelectionListener selectionListener;
	/**
	 * The saved favorites as last loaded or saved; changedState compares the boxes against it.
	 */
	private List<CommandContributionItem> favorites;
	private Button[] buttons;
	private ScrolledComposite scrolled;
	/**
	 * The scrolled area's size, captured the first time an error is shown and reused as the
	 * baseline afterwards.
	 */
	private Point parentSize;

	/**
	 * Creates a new preference page instance.
	 */
	public FavoritesPreferencePage() {
		super();
	}

	/**
	 * Creates a new preference page instance with the given title.
	 *
	 * @param title the preference page title
	 */
	public FavoritesPreferencePage(final String title) {
		super(title);
	}

	/**
	 * Creates a new preference page instance with the given title and image.
	 *
	 * @param title the preference page title
	 * @param image the preference page title image, or <code>null</code>
	 */
	public FavoritesPreferencePage(final String title, final ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page's own parent may sit inside a scrolled composite; finding it now lets the error
		// display resize it later.
		scrolled = getScrolledParent(parent);
		final Composite composite = new Composite(parent, SWT.NONE);
		buildPage(composite);
		// Must follow buildPage, since it selects the buttons built there.
		loadState();
		applyDialogFont(composite);
		return composite;
	}
	
	/**
	 * Walks up from the given composite itself and stops when the next parent has no parent.
	 * Returns null if no scrolled composite is found on the way.
	 */
	private ScrolledComposite getScrolledParent(Composite composite) {
		ScrolledComposite scrolledComposite = null;
		Composite parent = composite;
		do {
			if (parent instanceof ScrolledComposite) {
				scrolledComposite = (ScrolledComposite) parent;
				break;
			}
			parent = parent.getParent();
		} while (parent.getParent() != null);
		return scrolledComposite;
	}

	private void buildPage(Composite composite) {
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		buildErrorComposite(composite);
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.favorites_preference_group_title);
		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.favorites_preference_message);
		buildButtons(group);
	}

	private void buildErrorComposite(Composite composite) {
		errorComposite = new DefaultErrorComposite(composite);
		GridData erData = new GridData(GridData.FILL_HORIZONTAL);
		// Excluded from the grid, so the error area starts out taking no space.
		erData.exclude = true;
		errorComposite.setLayoutData(erData);
		errorComposite.setBackground(composite.getBackground());
		errorComposite.setSolutionText(Messages.favorites_max_items_exceeded);
	}

	private void buildButtons(Composite composite) {
		Set<CommandContributionItem> apps = AppsStore.getApps();
		// Buttons follow AppsStore's label order, one per app.
		buttons = new Button[apps.size()];
		int index = 0;
		for (CommandContributionItem contItem : apps) {
			Button button = new Button(composite, SWT.CHECK);
			bindShortcut(button, contItem);
			button.addSelectionListener(selectionListener);
			buttons[index++] = button;
		}
	}

	private void bindShortcut(final Button button, final CommandContributionItem shortcut) {
		CommandContributionItem cci = shortcut;
		button.setText(cci.getData().label);
		button.setToolTipText(cci.getData().tooltip);
		if (cci.getData().icon != null)
			button.setImage(Activator.getDefault().getImage(cci.getData().icon));
		// The button keeps its item so that load, save and change checks can map boxes back to
		// commands.
		button.setData(shortcut);
	}

	public void init(IWorkbench workbench) {
		selectionListener = new ButtonSelectionListener();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Refreshing on show keeps Apply and Defaults in step with the boxes.
			updateStandardButtons();
		}
		super.setVisible(visible);
	}

	private class ButtonSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Past the limit, Apply is forced off rather than recomputed. Otherwise both standard
			// buttons are recomputed from the current boxes.
			if (isMaxExceeded()) {
				showErrors();
				updateApplyButtonPrivate(false);
			} else {
				hideErrors();
				updateStandardButtons();
			}
		}
	}
	
	private void showErrors() {
		loadParentSize();
		errorComposite.showErrors();
		calculateScrolledSize();
	}
	
	private void hideErrors() {
		errorComposite.hideErrors();
		restoreScrolledSize();
	}
	
	private void calculateScrolledSize() {
		if (parentSize != null) {
			final Point errorSize = errorComposite.getSize();
			// The width is reduced by 25 and the height grows by the error's height. For example,
			// a 400x300 parent with a 40-pixel error gives a minimum size of 375x340.
			final int x = parentSize.x - 25;
			final Point size = new Point(x, parentSize.y + errorSize.y);
			scrolled.setMinSize(size);
		}
	}
	
	private void restoreScrolledSize() {
		if (parentSize != null) {
			scrolled.setMinSize(parentSize);
		}
	}

	private void loadParentSize() {
		// Only the first size is kept. With no scrolled parent it stays null, and both resize
		// methods do nothing.
		if (parentSize == null && scrolled != null) {
			parentSize = scrolled.getSize();
		}
	}
	
	private void updateStandardButtons() {
		updateApplyButtonPrivate();
		updateDefaultsButton();
	}
	
	private void updateApplyButtonPrivate() {
		updateApplyButtonPrivate(changedState());
	}
	
	private void updateApplyButtonPrivate(boolean changed) {
		Button button = getApplyButton();
		if (button != null) {
			button.setEnabled(changed);
		}
	}
	
	private void updateDefaultsButton() {
		// Since the default is no favorites, Defaults is enabled whenever any box is checked.
		updateDefaultsButton(notDefaultState());
	}
	
	private void updateDefaultsButton(boolean changed) {
		Button button = getDefaultsButton();
		if (button != null) {
			button.setEnabled(changed);
		}
	}

	@Override
	protected void performApply() {
		super.performApply();
		// super.performApply runs performOk, which saves the selection and replaces the snapshot,
		// so Apply is simply switched off.
		updateApplyButtonPrivate(false);
		updateDefaultsButton();
	}

	@Override
	protected void performDefaults() {
		hideErrors();
		// Unchecks every box but saves nothing. Apply then lights up only if favorites had been
		// saved.
		resetState();
		updateApplyButtonPrivate();
		updateDefaultsButton(false);
	}

	@Override
	public boolean performOk() {
		// Returning false stops saving and keeps the dialog open while too many boxes are checked.
		if (isMaxExceeded()) {
			return false;
		}
		saveState();
		return super.performOk();
	}

	private void resetState() {
		for (Button button : buttons) {
			button.setSelection(false);
		}
	}

	private boolean notDefaultState() {
		for (Button button : buttons) {
			if (button.getSelection()) {
				return true;
			}
		}
		return false;
	}

	private void loadState() {
		favorites = FavoritesStore.getFavorites();
		for (Button button : buttons) {
			for (CommandContributionItem item : favorites) {
				// Compares by identity, which works because FavoritesStore returns the same
				// instances held in AppsStore.
				if (item == button.getData()) {
					button.setSelection(true);
				}
			}
		}
	}

	private void saveState() {
		favorites = new ArrayList<>();
		for (Button button : buttons) {
			if (button.getSelection()) {
				favorites.add((CommandContributionItem) button.getData());
			}
		}
		FavoritesStore.storeFavorites(favorites);
	}

	private boolean changedState() {
		for (Button button : buttons) {
			// A box counts as changed when its checked state differs from whether its item is in
			// the snapshot.
			if (button.getSelection() != favorites.contains(button.getData())) {
				return true;
			}
		}
		return false;
	}

	private boolean isMaxExceeded() {
		int counter = 0;
		for (Button button : buttons) {
			if (button.getSelection()) {
				// Stops counting as soon as the 16th checked box is reached.
				if (++counter > MAX_ITEMS_NUMBER) {
					return true;
				}
			}
		}
		return false;
	}
}
