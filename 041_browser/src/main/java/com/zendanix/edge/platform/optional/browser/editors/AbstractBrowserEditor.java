/*
 * Shows a web page in an editor, loading it only on the first activation and not when the editor
 * is created. createPartControl registers a part listener, sets up the inherited progress
 * animation and the browser with its listeners, then puts a "click to load" panel on top of the
 * parent's StackLayout. On first activation, checkAndInitBrowser hides that panel, shows the
 * preloader and restarts NavigateHomePageJob. That job's long operation stores getUrl() in
 * homeUrl, and its callback passes homeUrl to navigate on the UI thread. The first completed page
 * load sets initialized, hides the preloader and hands progress display to an
 * UpdateProgressListener; focus and printing check that flag first.
 */
package com.zendanix.edge.platform.optional.browser.editors;

import com.zendanix.edge.platform.core.common.threading.AbstractLongTimeOperationJob;
import com.zendanix.edge.platform.core.editor.animation.UpdateProgressListener;
import com.zendanix.edge.platform.core.editor.editors.AbstractAppEditor;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.listeners.PartListenerAdapter2;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.browser.BrowserBoxFactory;
import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.function.internal.ServiceFunctionFactory;
import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.browser.internal.Messages;
import com.zendanix.edge.platform.optional.browser.internal.listeners.BrowserLocationListener;
import com.zendanix.edge.platform.optional.browser.listeners.OpenBrowserWindowListener;
import com.zendanix.edge.platform.optional.browser.listeners.additional.RemovableProgressListener;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for a plugin which opens an embedded browser control.<br/>
 */
@Deprecated
public abstract class AbstractBrowserEditor extends AbstractAppEditor
{
    public static final String NAME_PARAMETER = "name"; //$NON-NLS-1$
    /**
     * Resolved once when the class loads; it is null if the bundle activator is not available at
     * that time.
     */
    private static final ILoggerService logger = AbstractBrowserEditor.getLoggerService();

    /**
     * Returned by getHelpContextId, which createBrowserControl attaches to the browser's parent.
     */
    private static final String DEFAULT_HELP_CONTEXT_ID = "com.zendanix.edge.platform.optional.browser.__browser_help_context";
    /**
     * True once checkAndInitBrowser has started loading the home page; nothing shown resets it, so
     * later activations never reload.
     */
    private boolean ready;
    /**
     * Set by InitialProgressListener when the first page load completes; setFocus, print,
     * printPreview and hidePreloader check it through isInitialized.
     */
    private boolean initialized;
    protected IBrowserBox browserBox;
    private Composite waiting;
    private Composite clickToLoad;
    private Image waitingImage;
    private Label waitingLabel;
    /**
     * Written by the job's runLongTimeOperation and read by its callback, so the URL passes
     * between the two through this field.
     */
    private String homeUrl;
    /**
     * The URL most recently passed to navigate, returned by getInitialUrl.
     */
    private String initialUrl;
    /**
     * Field initializers run before any subclass constructor body, so an override of
     * createNavigateHomePageJob runs while the subclass's own fields still hold default values.
     */
    private NavigateHomePageJob navigateHomePageJob = createNavigateHomePageJob();
    /**
     * Kept so dispose can unregister the same listener instance from the window's part service.
     */
    PartListenerAdapter2 partListener;

    protected NavigateHomePageJob createNavigateHomePageJob()
    {
        return new NavigateHomePageJob("retrieving home page content");
    }

    public AbstractBrowserEditor()
    {
        // Loaded once here; createWaitingPanel shows it in the waiting label.
        waitingImage = getWaitingImage();
    }

    protected Image getWaitingImage()
    {
        final Activator activator = Activator.getDefault();
        // Returns null when there is no activator, and the waiting label then shows no image.
        return activator != null ? activator.getImage("/images/waiting.png") : null;
    }

    /**
     * @see AbstractAppEditor#createPartControl(org.eclipse.swt.widgets.Composite)
     */

    @Override
    public void createPartControl(final Composite parent)
    {
        // Reacts only when the activated part is this editor, so the page load is deferred until
        // the user first brings the editor up.
        partListener = new PartListenerAdapter2()
        {
            @Override
            public void partActivated(IWorkbenchPartReference partRef)
            {
                // getPart(false) asks for the part without restoring it, so the call does not
                // create other editors.
                if (partRef.getPart(false) == AbstractBrowserEditor.this)
                {
                    checkAndInitBrowser(parent);
                }
            }
        };

        // register browser editor listener to automatically init browser after first activation
        getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);

        // init must run before createBrowserControl, which reads the browser's parent from
        // progressAnimation.getParent().
        progressAnimation.init(parent);
        progressAnimation.createPreloader();

        // The browser is built first so the click-to-load panel, created next, becomes the top
        // control and hides it.
        createBrowserControl();
        createClickToLoadPanel(parent);
    }

    private void createClickToLoadPanel(final Composite parent)
    {
        clickToLoad = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        clickToLoad.setLayout(layout);
        final Label clickToLoadLabel = new Label(clickToLoad, SWT.NONE);
        clickToLoadLabel.setText(Messages.click_to_load_content);
        clickToLoadLabel.setFont(JFaceResources.getBannerFont());

        final GridData labelGridData = new GridData();
        labelGridData.grabExcessVerticalSpace = true;
        labelGridData.grabExcessHorizontalSpace = true;
        labelGridData.horizontalAlignment = SWT.CENTER;
        labelGridData.verticalAlignment = SWT.CENTER;
        clickToLoadLabel.setLayoutData(labelGridData);

        // The parent's layout must be a StackLayout, or this cast throws ClassCastException.
        final StackLayout parentLayout = (StackLayout) parent.getLayout();
        parentLayout.topControl = clickToLoad;
        parent.layout();

    }

    private void checkAndInitBrowser(final Composite parent)
    {
        // Guards against repeated activations restarting the navigation job.
        if (!ready)
        {
            clickToLoad.setVisible(false);
            progressAnimation.showPreloader();
            home();
            ready = true;
        }

    }

    @Override
    public void dispose()
    {
        // remove listener
        if (partListener != null)
        {
            getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
        }

        // The superclass is disposed first, then the browser and the progress animation it uses.
        super.dispose();

        // browserBox is null if createPartControl never ran.
        if (browserBox != null && browserBox.getBrowser() != null)
        {
            browserBox.getBrowser().dispose();
        }

        if (progressAnimation != null)
        {
            progressAnimation.dispose();
        }
    }

    /**
     * Creates browser control
     */
    public void createBrowserControl()
    {
        // The browser shares its parent with the progress animation, which switches between
        // preloader and browser.
        Composite parent = progressAnimation.getParent();
        browserBox = createBrowserBox(parent);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());

        // Exposes the registered JavaScript functions to pages loaded in this browser, with this
        // editor passed to them.
        ServiceFunctionFactory.registerJavascriptFunctions(browserBox.getBrowser(), this);
    }

    private IBrowserBox createBrowserBox(final Composite parent)
    {
        final IBrowserBox box = new BrowserBoxFactory(false).create(parent, SWT.NONE);

        final Browser browser = box.getBrowser();

        // The default getBrowserId returns null, so no "id" data is set unless a subclass
        // overrides it.
        if (getBrowserId() != null)
        {
            browser.setData("id", getBrowserId());
        }

        /*
         * need to add this listener to know when page is loaded and hide preloader and show browser control
         */
        browser.addProgressListener(getInitialProgressListener());

        browser.addLocationListener(new BrowserLocationListener());

        // This listener forwards every changing event to onLocationChange, the subclass hook for
        // link clicks.
        browser.addLocationListener(getLocationListener());

        // Popup requests go to the listener from getOpenWindowListener, which subclasses may
        // replace.
        browser.addOpenWindowListener(getOpenWindowListener(parent));

        return box;

    }

    /**
     * Override this method to get browser id to associate with the "id" data key of the browser
     * 
     * @return browser id, or null for none
     */
    protected String getBrowserId()
    {
        return null;
    }

    /**
     * Executes javascript in the context of loaded page.<br/>
     * Implemented by means of {@link Browser#execute(String)}
     * 
     * @param javaScript
     *            text to be evaluated as a javascript
     */
    public void executeJavaScript(String javaScript)
    {
        // browserBox exists only after createPartControl, so this must not be called before that.
        browserBox.getBrowser().execute(javaScript);
    }

    /**
     * Handles link clicks
     */
    private LocationListener getLocationListener()
    {
        // Only changing is forwarded; changed events are ignored here.
        return new LocationAdapter()
        {
            @Override
            public void changing(LocationEvent event)
            {
                AbstractBrowserEditor.this.onLocationChange(event);
            }
        };
    }

    protected ProgressListener getInitialProgressListener()
    {
        return new InitialProgressListener();
    }

    /**
     * Allows to handle link clicking
     * 
     * <pre>
     * This method is called at {@link LocationListener#changing(LocationEvent)} This interface is part of link handling utilities
     * @param event 
     * </pre>
     * 
     */
    protected void onLocationChange(LocationEvent event)
    {
        // does nothing. override to provide behavior
    }

    /**
     * This method delegates open window requests to new browser.<br/>
     * Clients may want to override this method to handle this kind of request.
     * 
     * @param editorParent
     *            parent of editor banner can be attached to
     * 
     * @return window listener to deal with new windows opening by browser
     */
    protected OpenBrowserWindowListener getOpenWindowListener(final Composite editorParent)
    {
        // New windows take the editor's title and the editor parent's current size, ignoring the
        // size hint.
        return new OpenBrowserWindowListener()
        {

            @Override
            protected String getWindowTitle()
            {
                return getTitle();
            }

            @Override
            protected Point getWindowSize(Point hint)
            {
                return editorParent.getSize();
            }
        };
    }

    /**
     * Each browser gets one of these; it acts on the first completed load and then removes itself,
     * so later loads are not treated as the first.
     */
    protected class InitialProgressListener extends RemovableProgressListener
    {
        @Override
        public void changed(ProgressEvent event)
        {
            // nothing to do
        }

        @Override
        public void completed(ProgressEvent event)
        {
            final Browser browser = browserBox.getBrowser();
            logger.fine("Address " + browser.getUrl() + " loaded");
            // From here on setFocus, print and printPreview act on the browser.
            setInitialized();

            // hide preloader and add animation
            progressAnimation.hidePreloader(browser);
            // Later loads show progress through this listener instead of the full preloader.
            browser.addProgressListener(new UpdateProgressListener(progressAnimation));

            removeListenerAsynchronously(browser);
        }
    }

    protected void createWaitingPanel()
    {
        final Composite parent = progressAnimation.getParent();
        // The image label is bottom-aligned and the text label top-aligned, each row taking spare
        // space, so the two meet at the vertical centre.
        waiting = new Composite(parent, SWT.NONE);
        waiting.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        final GridLayout layout = new GridLayout();
        waiting.setLayout(layout);
        waitingLabel = new Label(waiting, SWT.NONE);
        waitingLabel.setImage(waitingImage);
        final Label label = new Label(waiting, SWT.NONE);
        label.setText(Messages.application_not_ready);
        label.setFont(JFaceResources.getBannerFont());
        // INHERIT_DEFAULT lets the child labels show the white background.
        waiting.setBackgroundMode(SWT.INHERIT_DEFAULT);
        GridData imageGridData = new GridData();
        imageGridData.grabExcessVerticalSpace = true;
        imageGridData.grabExcessHorizontalSpace = true;
        imageGridData.horizontalAlignment = SWT.CENTER;
        imageGridData.verticalAlignment = SWT.BOTTOM;
        waitingLabel.setLayoutData(imageGridData);
        GridData labelGridData = new GridData();
        labelGridData.grabExcessVerticalSpace = true;
        labelGridData.grabExcessHorizontalSpace = true;
        labelGridData.horizontalAlignment = SWT.CENTER;
        labelGridData.verticalAlignment = SWT.TOP;
        label.setLayoutData(labelGridData);
    }

    private void showWaitingPanel()
    {
        // Skips the switch after the animation has been disposed.
        if (progressAnimation.isDisposed())
        {
            return;
        }

        progressAnimation.setTopControl(waiting);
    }

    /**
     * Opens page the specified uri
     * 
     * @param url
     *            URL
     */
    public void navigate(String url)
    {
        // Calls made before createPartControl are ignored.
        if (browserBox == null)
        {
            return;
        }

        // The "initialUrl" browser data keeps only the first URL ever navigated, while the field
        // keeps the latest: navigate(a) then navigate(b) leaves data a and field b.
        Object data = browserBox.getBrowser().getData("initialUrl");
        if (data == null)
        {
            browserBox.getBrowser().setData("initialUrl", url);
        }

        initialUrl = url;
        logger.info("navigating to: " + url);
        browserBox.getBrowser().setUrl(url);
    }

    private void navigateInitialHome(final String url)
    {
        // Runs navigate through syncExec on the UI thread and checks browserBox again there, since
        // it may still be null.
        UiThreadInvoker<Void> invoker = new UiThreadInvoker<Void>()
        {
            @Override
            protected Void invoke()
            {
                if (browserBox == null)
                {
                    return null;
                }
                navigate(url);
                return null;
            }
        };

        invoker.syncExec();
    }

    /**
     * Returns URL address to be navigated by {@link #home() } method
     * 
     * @return URL addres to be navigated
     * @throws Exception
     */
    protected abstract String getUrl() throws Exception;

    public String getBundleId()
    {
        return Activator.getDefault().getBundle().getSymbolicName();
    }

    /**
     * @see AbstractAppEditor#setFocus()
     */
    @Override
    public void setFocus()
    {
        // Focus goes to the browser only after a page has loaded and while the widget is not
        // disposed.
        if (isInitialized())
        {
            if (browserBox.getBrowser().isDisposed() == false)
            {
                browserBox.getBrowser().setFocus();
            }
        }
    }

    public void print()
    {
        if (isInitialized())
        {
            browserBox.print();
        }
    }

    public void printPreview()
    {
        if (isInitialized())
        {
            browserBox.printPreview();
        }
    }

    protected void setInitialized()
    {
        this.initialized = true;
    }

    /**
     * Indicates browser created and setup, that is it could be navigated to certain URL.
     */
    public boolean isInitialized()
    {
        // Both conditions are needed: the flag alone does not prove the box was created.
        if ((browserBox != null) && initialized)
        {
            return true;
        }
        return false;
    }

    public boolean isBackEnabled()
    {
        // Returns false while there is no browser or it is disposed, so back() never touches a
        // disposed widget.
        if ((browserBox != null) && (browserBox.getBrowser().isDisposed() == false))
        {
            return browserBox.getBrowser().isBackEnabled();
        }
        return false;
    }

    public void back()
    {
        if (isBackEnabled())
        {
            browserBox.getBrowser().back();
        }
    }

    public boolean isForwardEnabled()
    {
        // Same guard as isBackEnabled, applied to forward navigation.
        if ((browserBox != null) && (browserBox.getBrowser().isDisposed() == false))
        {
            return browserBox.getBrowser().isForwardEnabled();
        }
        return false;
    }

    public void forward()
    {
        if (isForwardEnabled())
        {
            browserBox.getBrowser().forward();
        }
    }

    public void refresh()
    {
        if (browserBox == null)
        {
            return;
        }

        // After reloading, navigateToHomePage checks the URL and, if it is about:blank, restarts
        // the home job.
        browserBox.getBrowser().refresh();
        navigateToHomePage();
    }

    // Goes home instead when the browser shows about:blank after a refresh.
    private void navigateToHomePage()
    {
        // Reads the URL right after refresh; only the exact string about:blank triggers home().
        String url = browserBox.getBrowser().getUrl();
        if ("about:blank".equals(url))
        {
            home();
        }
    }

    public void stop()
    {
        if (browserBox == null)
        {
            return;
        }

        // After stopping, the preloader is hidden only if no page has completed yet.
        browserBox.getBrowser().stop();
        hidePreloader();
    }

    private void hidePreloader()
    {
        // Once initialized, InitialProgressListener has already hidden the preloader, so it is
        // hidden again only before that.
        if (isInitialized() == false)
        {
            progressAnimation.hidePreloader(browserBox.getBrowser());
        }
    }

    public void home()
    {
        // home and refreshFromState both restart the same job, so each call runs getUrl again.
        navigateHomePageJob.restart();
    }

    public void refreshFromState()
    {
        navigateHomePageJob.restart();
    }

    public void copy()
    {
        simulateKeyEvents('c', new int[] { SWT.CTRL });
    }

    public void paste()
    {
        simulateKeyEvents('v', new int[] { SWT.CTRL });
    }

    public void selectAll()
    {
        simulateKeyEvents('a', new int[] { SWT.CTRL });
    }

    /**
     * Focus is set right away and the key events are queued with asyncExec, so they reach the
     * focused browser; for copy() the posted order is KeyDown CTRL, KeyDown 'c', KeyUp 'c', KeyUp
     * CTRL.
     */
    protected void simulateKeyEvents(final char character, final int[] modifiers)
    {
        // make sure browser is focused along with..
        browserBox.getBrowser().setFocus();
        // post the key events asynchronously on the UI thread, after the focus has been set
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Event event = null;

                if (modifiers != null && modifiers.length > 0)
                {
                    // One Event object is reused for all modifier presses, with only keyCode
                    // changed before each post.
                    event = new Event();

                    // pressing modifier keys - 1st loop
                    event.type = SWT.KeyDown;
                    for (int i = 0; i < modifiers.length; i++)
                    {
                        event.keyCode = modifiers[i];
                        PlatformUI.getWorkbench().getDisplay().post(event);
                    }
                }

                // pressing our zeKey - 2nd
                event = new Event();
                // A new Event holds the character, so the keyCode from the modifier loop does not
                // carry over.
                event.type = SWT.KeyDown;
                event.character = character;
                PlatformUI.getWorkbench().getDisplay().post(event);

                // releasing our zeKey - 3rd
                event.type = SWT.KeyUp;
                // The same event is posted again with only its type changed, releasing the same
                // character.
                PlatformUI.getWorkbench().getDisplay().post(event);

                // realising modifier keys - 4th loop done in reverse order
                if (modifiers != null && modifiers.length > 0)
                {
                    event = new Event();
                    event.type = SWT.KeyUp;
                    // Modifiers are released in reverse order: for {CTRL, SHIFT} the presses are
                    // CTRL then SHIFT and the releases SHIFT then CTRL.
                    for (int i = modifiers.length - 1; i >= 0; i--)
                    {
                        event.keyCode = modifiers[i];
                        PlatformUI.getWorkbench().getDisplay().post(event);
                    }
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
    }

    protected String getHelpContextId()
    {
        return DEFAULT_HELP_CONTEXT_ID;
    }

    private static ILoggerService getLoggerService()
    {
        // Returns null when the activator is not available, as during class loading outside a
        // running bundle.
        return Activator.getDefault() != null ? Activator.getDefault().getLoggerService() : null;
    }

    public String getInitialUrl()
    {
        return initialUrl;
    }

    /**
     * Splits loading the home page into getUrl(), which may throw, and a callback that navigates
     * to the stored result.
     */
    protected class NavigateHomePageJob extends AbstractLongTimeOperationJob
    {

        public NavigateHomePageJob(String name)
        {
            super(name);
            // The callback reads homeUrl, which runLongTimeOperation stored.
            setOperationCallbackLauncher(new IOperationCallbackLauncher()
            {
                @Override
                public void callback()
                {
                    navigateInitialHome(homeUrl);
                }
            });
        }

        /**
         * Upon running, this job will get a url from
         * {@link AbstractBrowserEditor#getUrl()}; a subclass of this class may override this to provide different behaviors.
         */
        @Override
        protected void runLongTimeOperation() throws Exception
        {
            // Exceptions from getUrl() go to handleException instead of the callback.
            homeUrl = getUrl();
        }

        @Override
        protected void handleException(Exception e)
        {
            logger.throwing(e);
            // After a failure the browser is navigated to an empty string, and navigate still
            // records it as initialUrl.
            navigateInitialHome("");
        }
    }
}
