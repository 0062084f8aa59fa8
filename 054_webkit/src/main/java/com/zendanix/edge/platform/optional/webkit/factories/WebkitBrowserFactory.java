package com.zendanix.edge.platform.optional.webkit.factories;

import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.errors.DefaultErrorComposite;
import com.zendanix.edge.platform.core.errors.ErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.listeners.internal.InitialProgressListener;
import com.zendanix.edge.platform.optional.webkit.extensions.injectors.JsHandlerInjector;
import com.zendanix.edge.platform.optional.webkit.function.DocumentTitleApiInjector;
import com.zendanix.edge.platform.optional.webkit.function.SrwWebkitApiInjector;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;
import com.zendanix.edge.platform.optional.webkit.util.PopupEditorOpener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Factory for creation of WebkitBrowser with additional extensions.
 *
 */
public class WebkitBrowserFactory {

    /**
     * Static, so the plugin activator must already be started when this class is loaded.
     */
    private static final ILoggerService logger = getLoggerService();
    /**
     * Set inside the UI-thread runnable and read after syncExec returns. Holds the browser from
     * the latest create call.
     */
    private WebkitBrowser browser;

    /**
     * Create webkit browser with progressAnimation and workbenchPart already added.
     * 
     * @param parent
     *            browser parent composite
     * @param workbenchPart
     *            workbench part that browser is associated with (like text editor)
     * @param progressAnimation
     * @return webkit browser
     */
    public WebkitBrowser create(Composite parent, IWorkbenchPart workbenchPart,
            ProgressAnimation progressAnimation) {
        return create(parent, workbenchPart, progressAnimation, null);
    }

    /**
     * Create webkit browser with progressAnimation and workbenchPart already added. For the purposes of
     * testing also Browser object can be injected.
     * 
     * @param parent
     *            browser parent composite
     * @param workbenchPart
     *            workbench part that browser is associated with (like text editor)
     * @param progressAnimation
     * @param browserToInject
     *            Browser object only for testing
     * @return webkit browser
     */
    public WebkitBrowser create(final Composite parent, final IWorkbenchPart workbenchPart,
            final ProgressAnimation progressAnimation, final Object browserToInject) {
        try {
            // syncExec runs widget creation on the SWT UI thread and blocks until it finishes, so
            // browser is assigned before it is returned. The display hands a failure inside the
            // runnable to its own exception handler, so it is kept and rethrown into this catch.
            RuntimeException[] failure = new RuntimeException[1];
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                  try {
                    browser = new WebkitBrowser(createParentComposite(parent), browserToInject);
                    if (browser.isRemoteDebuggingEnabled()) {
                        logger.info("DevToolRemoteDebuggingUrl: " + browser.getRemoteDebuggingUrl());
                    }
                    // Marked initialized before any load listener is added.
                    browser.setInitialized(true);

                    // The popup opener and the SRW and document-title APIs need a workbench part.
                    // Without one, only the JS handler and progress listeners are added.
                    if (workbenchPart != null) {
                        browser.setPopupOpener(new PopupEditorOpener(workbenchPart));
                        browser.addLoadListener(new SrwWebkitApiInjector(browser, workbenchPart));
                        browser.addLoadListener(new DocumentTitleApiInjector(browser, workbenchPart));
                    }
                    // Added for every browser, and receives workbenchPart even when it is null.
                    browser.addLoadListener(new JsHandlerInjector(browser, workbenchPart));
                    if (progressAnimation != null) {
                        addInitialProgressListener(browser, progressAnimation);
                    }
                  } catch (RuntimeException e) {
                    failure[0] = e;
                  }
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
            return browser;
        } catch (Exception e) {
            // The error composite is shown in the given parent (on the UI thread), and the
            // exception is still rethrown, so callers never receive a browser from a failed create.
            Display.getDefault().syncExec(() -> handleErrors(e.getMessage(), parent, progressAnimation));
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void addInitialProgressListener(WebkitBrowser browser, ProgressAnimation progressAnimation) {
        InitialProgressListener initialProgressListener = new InitialProgressListener(progressAnimation,
                browser);
        browser.addLoadListener(initialProgressListener);
    }

    private Composite createParentComposite(final Composite parent) {
        // Wrapper composite with a zero-margin FillLayout so the browser fills the parent's whole
        // area. SWT.NULL sets no style bits.
        final Composite parentComposite = new Composite(parent, SWT.NULL);
        final FillLayout layout = new FillLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parentComposite.setLayout(layout);
        return parentComposite;
    }

    /**
     * err may be null when the exception had no message. The preloader is hidden behind the error
     * composite only when an animation is given.
     */
    private void handleErrors(String err, Composite parent, ProgressAnimation progressAnimation) {
        ErrorComposite errorComposite = new DefaultErrorComposite(parent);
        errorComposite.setSolutionText(err);
        errorComposite.showErrors();
        if (progressAnimation != null) {
            progressAnimation.hidePreloader(errorComposite);
        }
    }

    private static ILoggerService getLoggerService() {
        return Activator.getDefault().getLoggerService();
    }
}
