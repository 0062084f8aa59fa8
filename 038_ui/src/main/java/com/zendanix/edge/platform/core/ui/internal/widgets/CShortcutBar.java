package com.zendanix.edge.platform.core.ui.internal.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.commands.CommandItems;
import com.zendanix.edge.platform.core.ui.widgets.toolbar.CToolBarManager;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledItem;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The class provides the Shortcut bar area
 * 
 */
public class CShortcutBar extends Composite {

	/** The toolbar ID */
	private static final String TOOLBAR_ID = "toolbar:com.zendanix.edge.toolbar.main";//$NON-NLS-1$
	private static final String TOLBAR_TEXT_MODE = "__tolbar_mode";
	/** Model tag that makes an Eclipse 4.x tool item show its text (CommandContributionItem.MODE_FORCE_TEXT in 3.x). */
	private static final String FORCE_TEXT = "FORCE_TEXT"; //$NON-NLS-1$

	private CToolBarManager toolBarManager;
	private ToolBar toolBar;

	/**
	 * 
	 * The class constructor
	 * 
	 * @param parent
	 *            The parent
	 * @param style
	 *            The style
	 */
	public CShortcutBar(Composite parent, int style) {
		// Margins are zeroed so the tool bar fills the whole composite.
		super(parent, style);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		// The font comes from the branding service under the key "toolbar".
		toolBar.setFont(Activator.getDefault().getBrandingService().getFont("toolbar"));
		toolBar.setData("id", "shortcutBar"); //$NON-NLS-1$ //$NON-NLS-2$
		toolBarManager = new CToolBarManager(toolBar);
	}

	/**
	 * Create items of the Shortcut bar
	 */
	public void populateItems() {
		IMenuService menuService = Activator.getService(IMenuService.class);
		// Fills the manager with the items contributed to TOOLBAR_ID. Until populateItems is
		// called, the bar stays empty.
		menuService.populateContributionManager(toolBarManager, TOOLBAR_ID);
	}

	/**
	 * 
	 * Update items of the Shortcut bar
	 */
	public void updateItems() {
		for (IContributionItem element : toolBarManager.getItems()) {
			// Eclipse 4.x fills the bar with HandledContributionItems, whose text mode is a tag of
			// their model.
			if (element instanceof HandledContributionItem) {
				MHandledItem model = ((HandledContributionItem) element).getModel();
				// The text shown is the model's label, which 4.x leaves out for items with an icon.
				model.setLabel(CommandItems.getLabel(model));
				List<String> tags = model.getTags();
				// An unset preference reads as false, so the default is icon mode.
				if (!getToolBarMode()) {
					tags.remove(FORCE_TEXT);
				} else if (!tags.contains(FORCE_TEXT)) {
					tags.add(FORCE_TEXT);
				}
			}
		}
		toolBarManager.update(true);
	}

	/**
	 * 
	 * Update items of the Shortcut bar
	 */
	public void updateToolbarItems() {
		// Redraw stays off while every item's text changes, and is turned back on after the modes
		// are applied.
		toolBar.setRedraw(false);

		for (ToolItem element : toolBar.getItems()) {

			// Only items backed by a command contribution are touched. Other tool items keep their
			// text.
			CommandContributionItem cci = element.getData() instanceof IContributionItem
					? CommandItems.toCommandItem((IContributionItem) element.getData()) : null;
			if (cci != null) {
				if (!getToolBarMode()) {
					// In icon mode, an item with no image keeps its label so it is never blank.
					if (element.getImage() == null) {
						element.setText(cci.getData().label);
					} else {
						element.setText("");
					}
				} else {
					element.setText(cci.getData().label);
				}
			}
		}

		updateItems();
		toolBar.setRedraw(true);

		toolBarManager.update(true);
	}

	private boolean getToolBarMode() {
		// A new store is built on each call, so the current value of the "com.zendanix.edge.app"
		// preference is always read.
		IPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.zendanix.edge.app"); //$NON-NLS-1$
		return store.getBoolean(TOLBAR_TEXT_MODE);
	}

}
