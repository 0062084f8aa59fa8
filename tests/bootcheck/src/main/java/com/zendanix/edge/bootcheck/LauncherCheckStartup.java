/*
 * Runs the launcher checks on the UI thread. earlyStartup queues checkOnceTheWindowIsOpen, which
 * polls until the window shows, waits one more second, runs check and then hands over to
 * CloseCheckStartup. check walks widget trees with find, fills menus through texts before reading
 * them, fires Selection events as clicks through select and prints each result through report.
 * Preference changes are made by arming onPreferenceDialog first and then selecting the item that
 * opens the dialog. Launches are read back from LaunchedAppHandler.LAUNCHED.
 */
package com.zendanix.edge.bootcheck;

import com.zendanix.edge.platform.core.ui.widgets.AbstractCApplicationSideBar;
import com.zendanix.edge.platform.core.ui.widgets.CApplicationLauncher;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Active only with {@code -Dbootcheck.launcher=true}: once the program's window is open, checks its launcher bar
 * (top), side bar (right) and Tools menu with the check apps of this bundle's plugin.xml, launches an app from each
 * of them, chooses a favourite on the Favorites page and the icon mode on the Toolbar page as a user does (preference
 * dialog, check box, OK), prints one {@code bootcheck: PASS} or {@code bootcheck: FAIL} line a check, then closes the
 * workbench as {@link CloseCheckStartup} does.
 */
public class LauncherCheckStartup implements IStartup {

	private static final int POLL_MS = 200;
	private static final String AIR = "Air Check App";
	/**
	 * A preference manager path: page ids joined by '/', General first and then the Toolbar page
	 * under it.
	 */
	private static final String TOOLBAR_PAGE = "org.eclipse.ui.preferencePages.Workbench/com.zendanix.edge.app.preferences.ToolbarSettings";

	@Override
	public void earlyStartup() {
		if (!Boolean.getBoolean("bootcheck.launcher")) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> checkOnceTheWindowIsOpen(workbench));
	}

	private static void checkOnceTheWindowIsOpen(IWorkbench workbench) {
		Display display = workbench.getDisplay();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null || !window.getShell().isVisible()) {
			display.timerExec(POLL_MS, () -> checkOnceTheWindowIsOpen(workbench));
			return;
		}
		// the side bar fills itself in a runnable of its own
		display.timerExec(1000, () -> {
			check(window.getShell());
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
		});
	}

	private static void check(Shell shell) {
		// The cast holds only when the window uses the e4 trimmed layout; its top and right
		// composites are where the two bars must sit.
		TrimmedPartLayout layout = (TrimmedPartLayout) shell.getLayout();
		CApplicationLauncher launcher = CApplicationLauncher.getInstance();
		// The first ToolBar found in the launcher is taken as its bar.
		ToolBar bar = find(launcher, ToolBar.class).get(0);
		// Passes only if the bar sits in the top trim, is visible with some height and lists both
		// the Air app and Preferences; for icon-only items their tooltip is used.
		report("launcher bar in the top trim", launcher.getParent() == layout.top && launcher.isVisible()
				&& launcher.getSize().y > 0 && texts(bar).contains(AIR) && texts(bar).contains("Preferences"), texts(bar));
		AbstractCApplicationSideBar sideBar = AbstractCApplicationSideBar.getInstance();
		List<String> sideBarLabels = new ArrayList<>();
		// Side bar entries are read from their labels, not from tool items.
		find(sideBar, Label.class).forEach(label -> sideBarLabels.add(label.getText()));
		report("side bar in the right trim", sideBar.getParent() == layout.right && sideBar.isVisible()
				&& sideBarLabels.contains(AIR) && sideBarLabels.contains("Preferences"), sideBarLabels);

		// Menu texts are compared as shown, with '&' mnemonic markers kept.
		Menu tools = subMenu(shell.getMenuBar(), "&Tools");
		// after what other bundles contribute to the Tools menu itself, each once
		List<String> toolsTexts = texts(tools).stream().filter(text -> !text.isEmpty()).toList();
		// The pattern allows any items before the four groups. For example "X Air[Air Check App]
		// Hotels[Hotel Check App] Other[A Booking Check App B] Agency[Preferences]" matches. The
		// HashSet size differs from the list size as soon as any text repeats.
		report("Tools menu in the launcher's order", describe(tools).matches("(.* )?Air\\[Air Check App\\] "
				+ "Hotels\\[Hotel Check App\\] Other\\[[^]]*Booking Check App[^]]*\\] Agency\\[Preferences\\]")
				&& toolsTexts.size() == new HashSet<>(toolsTexts).size(), describe(tools));

		// The three launches must record "air", "bar" and "side" in this order, and nothing may
		// have been launched earlier, since the whole list is compared.
		select(item(subMenu(tools, "Air"), AIR));
		select(item(bar, AIR));
		// The side bar item is the CToolsItem holding a label with the Air app's name; orElseThrow
		// ends check with an exception if none does.
		CToolsItem sideBarApp = find(sideBar, CToolsItem.class).stream()
				.filter(item -> find(item, Label.class).stream().anyMatch(label -> AIR.equals(label.getText())))
				.findFirst().orElseThrow();
		sideBarApp.notifyListeners(SWT.Selection, new Event());
		report("apps launched from the Tools menu, launcher bar and side bar",
				List.of("air", "bar", "side").equals(LaunchedAppHandler.LAUNCHED), LaunchedAppHandler.LAUNCHED);

		Menu favorites = subMenu(shell.getMenuBar(), "F&avorites");
		// Armed before the menu item that opens the dialog: it ticks the Hotel Check App box there
		// and presses OK.
		onPreferenceDialog(shell.getDisplay(), "Hotel Check App");
		select(item(favorites, "Add or remove favorites"));
		// After OK, the menu must read the add entry, a separator (empty text) and the chosen app.
		// Selecting its last item must then record "hotel" as the latest launch.
		List<String> favoriteTexts = texts(favorites);
		select(favorites.getItem(favorites.getItemCount() - 1));
		report("favourite chosen on the Favorites page in the Favorites menu",
				favoriteTexts.equals(List.of("Add or remove favorites", "", "Hotel Check App"))
						&& "hotel".equals(LaunchedAppHandler.LAUNCHED.get(LaunchedAppHandler.LAUNCHED.size() - 1)),
				favoriteTexts);

		// Text and contribution id are read first: once the bar shows icons the item's text is
		// empty, so it is found again by id.
		String textBefore = item(bar, AIR).getText();
		String airId = ((IContributionItem) item(bar, AIR).getData()).getId();
		onPreferenceDialog(shell.getDisplay(), "Show text on the toolbar buttons");
		select(item(subMenu(subMenu(shell.getMenuBar(), "&Tools"), "Agency"), "Preferences"));
		// item falls back to the contribution id here because the text is now empty.
		ToolItem air = item(bar, airId);
		report("toolbar page switches the launcher bar to icons", AIR.equals(textBefore) && air.getText().isEmpty()
				&& air.getImage() != null && "Preferences".equals(item(bar, "Preferences").getText()), texts(bar));
	}

	/**
	 * Once a preference dialog shows, goes to the Toolbar page (under General) if the check box with this text is
	 * not on the page shown, toggles the box as a click does and presses the dialog's default button (OK).
	 */
	private static void onPreferenceDialog(Display display, String checkBox) {
		// Each attempt is a new timer of POLL_MS that repeats until a visible shell carries a
		// PreferenceDialog as data; it never gives up.
		display.timerExec(POLL_MS, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof PreferenceDialog && shell.isVisible()) {
					PreferenceDialog dialog = (PreferenceDialog) shell.getData();
					// If no button on the shown page has this text, the tree selection moves to
					// the Toolbar page; true asks the viewer to reveal it.
					if (find(shell, Button.class).stream().noneMatch(button -> checkBox.equals(button.getText()))) {
						dialog.getTreeViewer().setSelection(new StructuredSelection(PlatformUI.getWorkbench()
								.getPreferenceManager().find(TOOLBAR_PAGE)), true);
					}
					for (Button button : find(shell, Button.class)) {
						if (checkBox.equals(button.getText()) && button.isVisible()) {
							// setSelection alone sends no event, so the flip is followed by the
							// Selection event a click would send.
							button.setSelection(!button.getSelection());
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
					// The default button is taken to be OK; pressing it closes the dialog and
					// applies the change.
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			onPreferenceDialog(display, checkBox);
		});
	}

	private static void report(String check, boolean passed, Object seen) {
		System.out.println("bootcheck: " + (passed ? "PASS " : "FAIL ") + check + ": " + seen);
	}

	/** The controls of that type in the tree from control on, control itself included. */
	static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		// An anonymous class rather than a lambda, so that accept can call itself. The walk is
		// depth-first, each control before its children, in getChildren order.
		Consumer<Control> walk = new Consumer<>() {
			@Override
			public void accept(Control each) {
				if (type.isInstance(each)) {
					found.add(type.cast(each));
				}
				if (each instanceof Composite) {
					for (Control child : ((Composite) each).getChildren()) {
						accept(child);
					}
				}
			}
		};
		walk.accept(control);
		return found;
	}

	private static List<String> texts(ToolBar bar) {
		List<String> texts = new ArrayList<>();
		for (ToolItem item : bar.getItems()) {
			// Items showing only an icon have empty text, so their tooltip is listed instead.
			texts.add(item.getText().isEmpty() ? item.getToolTipText() : item.getText());
		}
		return texts;
	}

	/** The menu's item texts (separators as ""), after it was filled as it is before it shows. */
	private static List<String> texts(Menu menu) {
		// The Show event runs the listeners that fill a menu before it opens, so contributed items
		// are present when the items are read.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** "Item[subitem subitem] Item" for the menu's items and those of their menus, separators left out. */
	private static String describe(Menu menu) {
		StringBuilder text = new StringBuilder();
		// Called only for the filling it does; its list is not needed here.
		texts(menu);
		for (MenuItem item : menu.getItems()) {
			// Separators are left out. For example, items Air (holding Air Check App), a separator
			// and Agency give "Air[Air Check App] Agency".
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				text.append(text.length() > 0 ? " " : "").append(item.getText());
				if (item.getMenu() != null) {
					text.append('[').append(describe(item.getMenu())).append(']');
				}
			}
		}
		return text.toString();
	}

	private static Menu subMenu(Menu menu, String text) {
		// The result is null when the found item has no cascade menu.
		return ((MenuItem) item(menu, text)).getMenu();
	}

	private static Widget item(Menu menu, String text) {
		// The menu is filled first, so items that are added only on Show can be found.
		texts(menu);
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		// The message lists the texts the menu does have.
		throw new IllegalStateException(text + " not in " + texts(menu));
	}

	/** The item with this text, else the one of the contribution with this id. */
	private static ToolItem item(ToolBar bar, String text) {
		for (ToolItem item : bar.getItems()) {
			// Matching by id finds the item after its text was emptied; every item's data is cast
			// to IContributionItem.
			if (text.equals(item.getText()) || text.equals(((IContributionItem) item.getData()).getId())) {
				return item;
			}
		}
		throw new IllegalStateException(text + " not in " + texts(bar));
	}

	private static void select(Widget item) {
		// The same Selection event a click sends, whatever the widget's type.
		item.notifyListeners(SWT.Selection, new Event());
	}
}
