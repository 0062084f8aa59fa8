package com.zendanix.edge.bootcheck;

import com.zendanix.edge.platform.core.editor.editors.elements.EditorAssistantPaneManager;
import com.zendanix.edge.platform.optional.browsers.SrwApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Active only with {@code -Dbootcheck.browser=<page URL>}: once the program's workbench window is open, calls SrwApi
 * (043) as the two browser bundles, opens the example red app's web app from the Tools menu as a user would, waits
 * for its page (that URL), prints what the page's scripts got back from the program, drives the navigation and
 * clipboard commands, opens a second page by the open-browser command, lists and chooses the Window menu's editors,
 * opens the second page in the browser view, shows a second view beside the editor and closes the browser view, opens
 * a page outside the privacy-policy white list and a web editor (054), then closes the workbench as CloseCheckStartup
 * does. One {@code bootcheck: browser ...} line per finding.
 */
public class BrowserCheckStartup implements IStartup {

	private static final int POLL_MS = 200;
	private static final int TIMEOUT_MS = 60000;
	private static final String PREFIX = "com.zendanix.edge.platform.optional.browser.";

	private final List<BooleanSupplier> steps = new ArrayList<>();
	private IWorkbench workbench;
	private long stepStart;

	@Override
	public void earlyStartup() {
		String page = System.getProperty("bootcheck.browser");
		if (page == null) {
			return;
		}
		workbench = PlatformUI.getWorkbench();
		String second = page.replace("index.html", "page2.html");
		String name = "Example Web App";

		steps.add(() -> window() != null && window().getShell().isVisible());
		List<String> srwApi = new CopyOnWriteArrayList<>();
		steps.add(() -> {
			new Thread(() -> callSrwApi(srwApi)).start();
			return true;
		});
		steps.add(() -> srwApi.size() == 4 && srwApi.stream().allMatch(line -> print("srwapi", line)));
		steps.add(() -> print("window menu before", menu("Window").toString()));
		steps.add(() -> print("tools menu", menu("Tools").toString()));
		steps.add(() -> choose("Tools", name));
		steps.add(() -> "done".equals(evaluate("loaded")));
		steps.add(() -> print("page", browser().getUrl() + " " + evaluateScript("return document.title;")));
		for (String id : new String[] { "callOSGIService", "refused", "sso", "showInEmu", "unlock", "sws", "swsEmpty", "greet" }) {
			steps.add(() -> evaluate(id) != null && print(id, evaluate(id)));
		}
		steps.add(() -> evaluateScript("document.getElementById('next').click(); return true;") != null);
		steps.add(() -> atUrl("link", second));
		steps.add(() -> run(PREFIX + "back", Map.of()));
		steps.add(() -> atUrl("back", page));
		steps.add(() -> run(PREFIX + "forward", Map.of()));
		steps.add(() -> atUrl("forward", second));
		steps.add(() -> run(PREFIX + "home", Map.of()));
		steps.add(() -> atUrl("home", page));
		steps.add(() -> "done".equals(evaluate("loaded")) && run(PREFIX + "refresh", Map.of()));
		steps.add(() -> "done".equals(evaluate("loaded")) && print("refresh", browser().getUrl()));
		steps.add(() -> run(PREFIX + "stop", Map.of()) && print("stop", browser().getUrl()));
		steps.add(() -> run("org.eclipse.ui.edit.selectAll", Map.of()) && run("org.eclipse.ui.edit.copy", Map.of()));
		steps.add(() -> clipboard().contains("Open editors") && print("copy", "page text on the clipboard"));
		steps.add(() -> {
			setClipboard("pasted by the check");
			evaluateScript("document.getElementById('field').focus(); return true;");
			return run("org.eclipse.ui.edit.paste", Map.of());
		});
		steps.add(() -> "pasted by the check".equals(evaluateScript("return document.getElementById('field').value;"))
				&& print("paste", "clipboard text in the page's field"));
		steps.add(() -> run(PREFIX + "focusOrOpenBrowserEditor", Map.of("name", "Second Page", "url", second)));
		steps.add(() -> "Second Page".equals(activeTitle()) && print("window menu", menu("Window").toString()));
		steps.add(() -> choose("Window", name));
		steps.add(() -> name.equals(activeTitle()) && print("window menu chose", activeTitle()));
		steps.add(() -> run(PREFIX + "openBrowserView", Map.of("viewId", PREFIX + "views.BrowserView", "url", second)));
		steps.add(() -> {
			Browser view = browser(window().getActivePage().findView(PREFIX + "views.BrowserView"));
			return view != null && second.equals(view.getUrl()) && view.evaluate("return document.readyState;")
					.equals("complete") && print("view", second);
		});
		// the page's title event reaches the browser's listeners shortly after the page is complete
		steps.add(() -> System.currentTimeMillis() - stepStart > 1000);
		// a second view shown beside the editor becomes the editor's assistant
		steps.add(() -> {
			try {
				window().getActivePage().showView(AssistantCheckView.ID);
			} catch (PartInitException e) {
				return print("view not shown", e.toString());
			}
			IViewReference assistant = EditorAssistantPaneManager.getInstance()
					.getEditorAssistant(window().getActivePage().getActiveEditor());
			return print("editor assistant", assistant == null ? "none" : assistant.getId());
		});
		// closing the view releases the copy of its icon that its progress animation shows
		steps.add(() -> {
			IViewPart view = window().getActivePage().findView(PREFIX + "views.BrowserView");
			Image icon = view.getTitleImage();
			window().getActivePage().hideView(view);
			return print("view closed, icon released", String.valueOf(icon.isDisposed()));
		});
		// a first navigation to a host outside the privacy-policy white list (nothing listens there)
		String outside = page.replaceFirst("//127.0.0.1:", "//127.0.0.2:");
		steps.add(() -> run(PREFIX + "focusOrOpenBrowserEditor", Map.of("name", "Outside", "url", outside)));
		steps.add(() -> {
			for (Shell shell : window().getShell().getShells()) {
				if (shell.isVisible() && texts(shell).contains("127.0.0.2")) {
					return print("privacy notice", texts(shell));
				}
			}
			return false;
		});
		steps.add(() -> run("com.zendanix.edge.platform.optional.webkit.focusOrOpenWebkitEditor",
				Map.of("name", "Web Page", "url", page)));
		steps.add(() -> "Web Page".equals(activeTitle()) && System.currentTimeMillis() - stepStart > 3000
				&& print("web editor", String.valueOf(texts((Control) window().getActivePage().getActiveEditor().getSite()
						.getService(MPart.class).getWidget()))));
		steps.add(() -> {
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
			return true;
		});
		workbench.getDisplay().asyncExec(this::next);
	}

	/**
	 * Calls the pages' SrwApi (043) as the web editors' bundle (054) and the browser bundle (041) would, off the UI
	 * thread as the browser's script thread does: a host command, a lock, the same lock for the second, its release.
	 */
	private static void callSrwApi(List<String> lines) {
		SrwApi webkit = new SrwApi(Platform.getBundle("com.zendanix.edge.platform.optional.webkit"));
		SrwApi browser = new SrwApi(Platform.getBundle("com.zendanix.edge.platform.optional.browser"));
		lines.add("host " + webkit.host("*A"));
		String lock = webkit.lockWithTimeout(60.0);
		Matcher lockId = Pattern.compile("\"lockId\":(\\d+)").matcher(lock);
		lines.add("lock " + lock);
		lines.add("held lock " + browser.lockWithTimeout(60.0));
		lines.add("unlock " + (lockId.find() ? webkit.unlock(lockId.group(1)) : "no lock id"));
	}

	private void next() {
		if (steps.isEmpty()) {
			return;
		}
		if (stepStart == 0) {
			stepStart = System.currentTimeMillis();
		}
		boolean done;
		try {
			done = steps.get(0).getAsBoolean();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			done = false;
		}
		if (done) {
			steps.remove(0);
			stepStart = 0;
		} else if (System.currentTimeMillis() - stepStart > TIMEOUT_MS) {
			System.out.println("bootcheck: browser timed out; closing");
			steps.clear();
			CloseCheckStartup.closeOnceTheWindowIsOpen(workbench);
			return;
		}
		workbench.getDisplay().timerExec(POLL_MS, this::next);
	}

	private IWorkbenchWindow window() {
		return workbench.getActiveWorkbenchWindow();
	}

	private static boolean print(String what, String text) {
		System.out.println("bootcheck: browser " + what + ": " + text);
		return true;
	}

	private boolean run(String commandId, Map<String, String> parameters) {
		try {
			Command command = window().getService(ICommandService.class).getCommand(commandId);
			window().getService(IHandlerService.class)
					.executeCommand(ParameterizedCommand.generateCommand(command, parameters), null);
			return true;
		} catch (Exception e) {
			print("command " + commandId + " not run", e.toString());
			return false;
		}
	}

	private String activeTitle() {
		return window().getActivePage().getActiveEditor() == null ? null
				: window().getActivePage().getActiveEditor().getTitle();
	}

	/** The browser of the active part, else of the active editor. */
	private Browser browser() {
		Browser browser = browser(window().getActivePage().getActivePart());
		return browser != null ? browser : browser(window().getActivePage().getActiveEditor());
	}

	private static Browser browser(IWorkbenchPart part) {
		return part == null ? null : find((Control) part.getSite().getService(MPart.class).getWidget());
	}

	private static Browser find(Control control) {
		if (control instanceof Browser) {
			return (Browser) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Browser browser = find(child);
				if (browser != null) {
					return browser;
				}
			}
		}
		return null;
	}

	/** The texts of the labels and styled texts in the control, joined. */
	static String texts(Control control) {
		if (control instanceof Label) {
			return ((Label) control).getText();
		}
		if (control instanceof StyledText) {
			return ((StyledText) control).getText();
		}
		StringBuilder text = new StringBuilder();
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String childText = texts(child);
				if (!childText.isEmpty()) {
					text.append(text.length() > 0 ? " | " : "").append(childText);
				}
			}
		}
		return text.toString();
	}

	private Object evaluateScript(String script) {
		Browser browser = browser();
		return browser == null ? null : browser.evaluate(script);
	}

	/** The text of the page element with this id, or null. */
	private String evaluate(String id) {
		Object text = evaluateScript("var e = document.getElementById('" + id + "'); return e ? e.textContent : null;");
		return text == null ? null : text.toString();
	}

	private boolean atUrl(String what, String url) {
		return browser() != null && url.equals(browser().getUrl()) && print(what, url);
	}

	private String clipboard() {
		Clipboard clipboard = new Clipboard(workbench.getDisplay());
		try {
			Object text = clipboard.getContents(TextTransfer.getInstance());
			return text == null ? "" : text.toString();
		} finally {
			clipboard.dispose();
		}
	}

	private void setClipboard(String text) {
		Clipboard clipboard = new Clipboard(workbench.getDisplay());
		clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/** The items of a menu of the main menu, as a user opening it sees them. */
	private List<String> menu(String label) {
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menuItems(label)) {
			labels.add(item.getText());
		}
		return labels;
	}

	private MenuItem[] menuItems(String label) {
		for (MenuItem item : window().getShell().getMenuBar().getItems()) {
			if (label.equals(item.getText().replace("&", ""))) {
				Menu menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				return menu.getItems();
			}
		}
		return new MenuItem[0];
	}

	private boolean choose(String menu, String label) {
		for (MenuItem item : menuItems(menu)) {
			if (label.equals(item.getText().replace("&", ""))) {
				item.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		return false;
	}
}
