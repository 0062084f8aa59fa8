package com.zendanix.edge.platform.optional.browser.natives;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.pp.PrivacyPolicyListener;

import java.lang.reflect.Field;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * This class is a IE Browser wrapper that supplies additional
 * support for IE-specific operations such as printing
 * </p>
 */
public class BrowserBox implements IBrowserBox {
	private static final int OLECMDID_PRINT = 6;
	private static final int OLECMDID_PRINTPREVIEW = 7;
	private static final int OLECMDEXECOPT_DODEFAULT = 0;

	/**
	 * Resolved once when the class loads, so the activator must already return a default instance;
	 * otherwise class initialization fails.
	 */
	private static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();

	private final Browser browser;
	private PrivacyPolicyListener ppListener = new PrivacyPolicyListener();

	/**
	 * Constructs a new instance of this class
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style; if the 0x8000 style bit is set, an
	 *            IllegalArgumentException is thrown
	 */
	public BrowserBox(Composite parent, int style) {
		// Rejects the 0x8000 style bit before any widget is created, so a rejected call leaves no
		// Browser in the parent.
		if ((style & 0x8000) != 0) {
			throw new IllegalArgumentException("Only Internet Explorer supported");
		}
		this.browser = new Browser(parent, style);
		// Registered before any URL is set, so the privacy policy listener sees every navigation
		// of this browser.
		this.browser.addLocationListener(ppListener);
	}

	/**
	 * Returns the underlying Browser
	 *
	 * @return Browser
	 */
	public Browser getBrowser() {
		return browser;
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.IBrowserBox#print()
	 */
	public void print() {
		// A disposed or disabled browser is skipped silently; callers get no signal that nothing
		// was printed.
		if (isReady()) {
			oleExecWB(OLECMDID_PRINT, OLECMDEXECOPT_DODEFAULT);
		}
	}

	/**
	 * @see com.zendanix.edge.platform.optional.browser.IBrowserBox#printPreview()
	 */
	public void printPreview() {
		if (isReady()) {
			oleExecWB(OLECMDID_PRINTPREVIEW, OLECMDEXECOPT_DODEFAULT);
		}
	}

	/*
	 * Checks if the Browser is in a state where an external command can be
	 * executed; returns true if the Browser is not disposed and is enabled;
	 * false otherwise
	 */
	private boolean isReady() {
		// The disposed check must come first, because SWT throws when isEnabled is called on a
		// disposed widget.
		if (!browser.isDisposed() && browser.isEnabled()) {
			return true;
		}
		return false;
	}

	/*
	 * Executes a OLE command on web browser
	 */
	private void oleExecWB(int cmdId, int cmdExecOpt) {
		oleExecWB(getOleAutomation(browser), cmdId, cmdExecOpt);
	}

	/**
	 * This method gets the OleAutomation object of a Browser using reflection
	 * API
	 * 
	 * @param browser
	 *            the browser object to retrieve the automation from
	 * @return automation for the browser, or null if retrieving failed
	 */
	private static OleAutomation getOleAutomation(Browser browser) {
		OleAutomation auto = null;
		try {
			// Reads private SWT fields by name; a missing field or a null webBrowser ends in the
			// catch, a logged warning and null.
			Field webBrowserField = browser.getClass().getDeclaredField(
					"webBrowser");
			webBrowserField.setAccessible(true);
			Object webBrowser = webBrowserField.get(browser);
			Field autoField = webBrowser.getClass().getDeclaredField("auto");
			autoField.setAccessible(true);
			Object autoObj = autoField.get(webBrowser);
			// The cast sits inside the try, so a value of another type also yields null instead of
			// escaping.
			auto = (OleAutomation) autoObj;
		} catch (Exception e) {
			logger.warning("Cannot retrieve browser automation", e);
		}

		return auto;
	}

	/**
	 * This method executes a OLE command on a web browser.
	 * 
	 * Pass the cmdId and optional cmdexecopt parameter.
	 * 
	 */
	private static void oleExecWB(OleAutomation auto, int cmdId, int cmdExecOpt) {
		// the automation could not be retrieved; the failure is already logged
		if (auto == null) {
			return;
		}
		// call the web browser OLE command called ExecWB. It takes two
		// parameter:
		// 1) A LONG value containing the command that needs to be executed.
		// 2) A LONG value containing optional argument for the given command

		int[] ids = auto.getIDsOfNames(new String[] { "ExecWB", "cmdID",
				"cmdexecopt" });
		// Arguments pair by position with ids[1] and ids[2], so cmdId and cmdexecopt must keep the
		// order of the names passed above.
		Variant retVal = auto.invoke(ids[0], new Variant[] { new Variant(cmdId),
				new Variant(cmdExecOpt) }, new int[] { ids[1], ids[2] });
		// A null result means the call failed; the caller is not told, and only the log records
		// it.
		if (retVal == null) {
			logger.severe("Problem executing web browser command. Last error: "
					+ auto.getLastError());
		}
	}
}
