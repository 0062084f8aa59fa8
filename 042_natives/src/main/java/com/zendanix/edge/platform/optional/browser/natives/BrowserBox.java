package com.zendanix.edge.platform.optional.browser.natives;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.pp.PrivacyPolicyListener;

import org.eclipse.swt.browser.Browser;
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
	 * Executes a print command on the web browser: the Linux browser (WebKitGTK) has no OLE
	 * commands, so both print and print preview open the page's print dialog.
	 */
	private void oleExecWB(int cmdId, int cmdExecOpt) {
		if (!browser.execute("window.print();")) {
			logger.severe("Problem executing web browser command " + cmdId);
		}
	}
}
