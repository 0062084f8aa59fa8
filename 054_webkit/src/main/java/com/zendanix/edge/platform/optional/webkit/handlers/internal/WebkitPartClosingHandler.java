package com.zendanix.edge.platform.optional.webkit.handlers.internal;

import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.factories.internal.LeaveSiteDialogFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import com.zendanix.edge.platform.core.ui.handlers.IPartClosingHandler;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Handler called when a part is closing to see if it is safe to close it.
 * Implements {@link IPartClosingHandler#beforeClose(IWorkbenchPart)} so if the
 * page in the browser has an onbeforeunload handler set, prompt the user if
 * they really want to close the page.
 */
public class WebkitPartClosingHandler implements IPartClosingHandler {
    private WebkitBrowser browser;

    /**
     * Constructor
     *
     * @param browser
     *            webkit browser
     */
    public WebkitPartClosingHandler(WebkitBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean beforeClose(IWorkbenchPart part) {
        // With no browser the part closes without a prompt. Otherwise the dialog appears only when
        // the page has set an onbeforeunload handler.
        if (browser != null
                && browser.executeJavaScriptAndReturnValue(
                        "window.onbeforeunload != null").getBooleanValue()) {
            return showLeaveSiteDialog();
        }
        return true;
    }

    /**
     * Returns true, allowing the close, only when the user presses OK. Any other result keeps the
     * part open.
     */
    boolean showLeaveSiteDialog() {
        int result = new LeaveSiteDialogFactory().create().open();
        if (result == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }
}
