/*
 * Embeds a Chromium browser in an SWT Composite, with every instance sharing one static Engine.
 * The first instance builds that engine from JVM system properties, scheme and permission
 * handlers, the proxy and the session cookies. Each instance then creates or adopts a Browser,
 * registers callbacks on it and wraps it in a BrowserView. Navigation, JavaScript, editing and
 * zoom calls mostly go through the main frame that getMainFrame caches. Listeners and callbacks
 * given to the instance are remembered, so reload can close the browser, build a new one on a
 * background thread and register them again. The isLoading flag and reloadLatch tie reloads to
 * main-frame load events.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import static com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsContextsEnum.BROWSER_CREATION_START;
import static com.zendanix.edge.platform.optional.jxbrowser.JxBrowser.geDefaultBrowserType;
import static java.lang.Boolean.getBoolean;
import static java.lang.Long.getLong;
import static java.lang.String.format;
import static java.lang.String.join;
import static java.lang.System.currentTimeMillis;
import static java.time.LocalDateTime.now;
import static java.util.Optional.ofNullable;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.OFF;
import static java.util.stream.Collectors.joining;
import static org.apache.commons.lang3.StringUtils.normalizeSpace;
import static org.eclipse.jface.util.Util.isMac;

import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsList;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;
import com.zendanix.edge.platform.optional.jxbrowser.JxBrowser;
import com.zendanix.edge.platform.optional.jxbrowser.JxBrowserUtils;
import com.zendanix.edge.platform.optional.jxbrowser.LicenseReader;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.BrowserProtocolHandler;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.BundleEntryProtocolHandler;
import com.zendanix.edge.platform.optional.jxbrowser.protocolhandler.ProtocolHandlerWrapper;
import com.zendanix.edge.platform.optional.jxbrowser.sso.CookieSetter;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.SavePageType;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.callback.SaveCreditCardCallback;
import com.teamdev.jxbrowser.browser.callback.SavePasswordCallback;
import com.teamdev.jxbrowser.browser.callback.SaveUserDataProfileCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.callback.input.MoveMouseWheelCallback;
import com.teamdev.jxbrowser.browser.callback.input.ReleaseKeyCallback;
import com.teamdev.jxbrowser.browser.event.FocusRequested;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.EditorCommand;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.internal.FrameImpl;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.NavigationEntry;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.event.RedirectResponseCodeReceived;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;
import com.teamdev.jxbrowser.spellcheck.SpellChecker;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.view.swt.BrowserView;
import com.teamdev.jxbrowser.zoom.Zoom;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Per-instance state covers the browser, its view and the remembered callbacks. The engine field
 * is static, so engine options set by the first instance apply to every later one.
 */
public class SwtSwingBrowser {

    /**
     * Header name that loadURL merges session cookies into.
     */
    private static final String COOKIE_HEADER = "Cookie";
    /**
     * Kept as a string because it is used both inside a switch value and, after Integer.parseInt,
     * as the debugging port number.
     */
    protected static final String DEFAULT_REMOTE_DEBBUGING_PORT = "9222";
    protected static final String JAVA_VERSION = "java.version";
    
    /**
     * The keys below are JVM system property names, read through Boolean.getBoolean or
     * Long.getLong. getBoolean yields true only for the text "true" in any case, and getLong
     * yields null when the property is absent or not a valid long.
     */
    protected static final String DYNAMO_TESTING_REMOTE_DEBUGGING = "dynamo_testing_remote_debugging";
    protected static final String DYNAMO_TESTING_REMOTE_DEBUGGING_PORT = "dynamo_testing_remote_debugging_port";
    protected static final String DYNAMO_JXBROWSER_LOGGING_BY_CLASS_LOGGER = "dynamo_jxbrowser_logging_by_class_logger";
    protected static final String DYNAMO_JXBROWSER_ENABLE_PRECISE_MEMORY = "dynamo_jxbrowser_enable_precise_memory";
    protected static final String DYNAMO_JXBROWSER_PRECISE_MEMORY_CHECK_FREQUENCY = "dynamo_jxbrowser_precise_memory_check_fequency";    
    protected static final String DYNAMO_JXBROWSER_ENABLE_IMPLICIT_GC_CALL = "dynamo_jxbrowser_enable_implicit_gc_call";
    protected static final String DYNAMO_JXBROWSER_ENABLE_JS_HEAP_SIZE_OVERRRIDE = "dynamo_jxbrowser_enable_js_heap_size_override";
    protected static final String DYNAMO_JXBROWSER_OVERRIDDEN_JS_HEAP_SIZE = "dynamo_jxbrowser_overridden_js_heap_size";
    /**
     * A JavaScript expression, not a property key; addPreciseMemoryLogger evaluates it on every
     * sample.
     */
    protected static final String DYNAMO_JXBROWSER_PRECISE_COMMAND = "window.performance.memory";
    protected static final String DYNAMO_JXBROWSER_DISABLE_WEB_SECURITY = "dynamo_jxbrowser_disable_web_security";
    protected static final String DYNAMO_JAVA_SCRIPT_SYNCHRONIZATION = "dynamo.java.script.synchronization";
    protected static final String DYNAMO_JXBROWSER_BROWSER_TYPE = "browser_type";

    /**
     * Chromium command-line switches. The two JS flags are merged into one --js-flags= switch by
     * composeJsFlagsValueString.
     */
    private static final String ENABLE_PRECISE_MEMORY_SWITCH = "--enable-precise-memory-info"; 
    private static final String JS_FLAGS_SWITCH = "--js-flags=";
    private static final String ENABLE_IMPLICIT_GC_CALL_JS_FLAG = "--expose-gc";
    private static final String MAX_OLD_SPACE_SIZE_JS_FLAG = "--max_old_space_size=";
    /**
     * Map keys for the data handed to LoadListener.onBeforeURLRequest and onBeforeRedirect.
     */
    private static final String EVENT_REQUESTED_URL = "event.requested.url";
    private static final String EVENT_CURRENT_URL = "event.current.url";
    private static final String EVENT_NEW_REDIRECT_URL = "event.new.redirect.url";
    
    /**
     * Local configuration key read by getMainFrame. Only a value parsing as true enables the
     * click-to-focus listener.
     */
    static final String MAINFRAME_CLICK_EVENT_LISTENER = "MainframeClickEventListener";
    
    /**
     * Starts true, so reload refuses to run until a main-frame load finishes or fails. Only the
     * handlers installed by addLoadListener set it back to false, and reload sets it true again
     * through compareAndSet.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(true);
    private ILoggerService logger = Activator.getDefault().getLoggerService();

    BrowserLoggerType type = BrowserLoggerType.BROWSER;
    /**
     * Computed once per instance at construction time. setHighLoggingLevel records this name.
     */
    String jxbrowserLoggingFileName = type.getFileNameWithDate();
    
    /**
     * Replaced by every reload. It is counted down by the first main-frame FrameLoadFinished and
     * awaited by reloadComposite on threads other than the excluded ones.
     */
    private CountDownLatch reloadLatch;
    /**
     * Shared by all instances. configureEngine sets it only while it is null, and only
     * disposeEngine clears it.
     */
    private static Engine engine;

    private Browser browser;
    private BrowserView view;
    private Composite composite;
    /**
     * Lazily refreshed cache. getMainFrame refetches it when it is null or closed, and reload sets
     * it to null so the new browser's frame is picked up.
     */
    private Frame mainFrame;
    /**
     * Bound to the parent's Display; paste reads text from it.
     */
    private Clipboard clipboard;
    private List<LoadListener> loadListeners = new ArrayList<>();
    /**
     * Copy-on-write, so the InjectJsCallback can iterate it while listeners are added without a
     * ConcurrentModificationException.
     */
    private List<ScriptContextListener> scriptContextListeners = new CopyOnWriteArrayList<>();
    /**
     * Engine-level subscriptions outlive any single browser because the engine is shared. They are
     * unsubscribed on reload and dispose so that handlers of closed browsers stop firing.
     */
    private List<Subscription> engineSubscriptions = new ArrayList<>();
    /**
     * These four are stored only so that reloadComposite can apply them again to the replacement
     * browser.
     */
    private PopupOpener popupOpener;
    private Menu contextMenu;
    private MoveMouseWheelCallbackBridge mouseWheelCallback;
    private OpenFileCallback openFileCallback;

    /**
     * Set by setHighLoggingLevel and cleared by setDefaultLoggingLevel. addLogger reads it when
     * deciding how to configure handlers.
     */
    private boolean diagnosticModeEnabled = false;
    private List<String> diagnosticModeFilesNames = new ArrayList<>();
    
    /**
     * Passing null makes the other constructor create a fresh browser from the engine.
     */
    public SwtSwingBrowser(Composite parentComposite) {
        this(parentComposite, null);
    }
    
    /**
     * Order matters here: the engine must exist before engine.newBrowser, and callbacks are
     * registered before the view is built. A non-null browserToInsert that is not a Browser fails
     * the cast with ClassCastException.
     */
    public SwtSwingBrowser(Composite parentComposite, Object browserToInsert) {
        this.composite = parentComposite;
        clipboard = new Clipboard(parentComposite.getDisplay());
        configureEngine();

        if(browserToInsert==null) {
            this.browser = engine.newBrowser();
        } else {
            this.browser = (Browser) browserToInsert;
        }
        
        registerBrowserHandlers();

        configureView();

        setUpBrowserView(view);

    }

    /**
     * Runs on construction and again after each reload, because these callbacks belong to one
     * Browser. Password saving is ignored, while credit-card and profile saving are declined, so
     * Chromium shows no save prompts.
     */
    private void registerBrowserHandlers() {
        this.browser.on(FocusRequested.class, event -> {
            // The focus check runs on the display thread through asyncExec, because SWT widgets
            // may only be touched there. Focus moves to the browser only when the current focus
            // control's toString contains "SwingMainControl".
            Display.getDefault().asyncExec(()->{
                Control focusControl = composite.getDisplay().getFocusControl();
                if(focusControl!=null && focusControl.toString().contains("SwingMainControl")){
                    logger.info("Focus control is SwingMainControl");
                    forceFocus();
                }
            });
        });

        this.browser.set(SavePasswordCallback.class,
                (SavePasswordCallback) (params, tell) -> tell.ignore());

        this.browser.set(SaveCreditCardCallback.class,
                (SaveCreditCardCallback) (params, tell) -> tell.decline());

        this.browser.set(SaveUserDataProfileCallback.class,
                (SaveUserDataProfileCallback) (params, tell) -> tell.decline());
    }

    /**
     * Protected so that subclasses can supply a different view. The constructor calls it after the
     * browser exists.
     */
    protected void configureView() {
        view = BrowserView.newInstance(composite, browser);

    }

    /**
     * Builds the engine only while the static field is null, so every later instance reuses it.
     * The lock is this instance's monitor, not a class-wide one.
     */
    protected synchronized void configureEngine() {
        if (engine == null) {
            // Platform fixes, the native keyboard property and file cleanup all run before
            // Engine.newInstance, so the new engine starts with them in place.
            JxBrowser.fixPlatformSpecificIssues();
            enableNativeKeyboardInput();
            new PlatformSpecificIssuesManager(logger).removeExtraFiles();
            String userDataDir = Activator.getDefault().getJxBrowserContextDir().getAbsolutePath();
            setDefaultLoggingLevel();
            
            // The default browser type is mapped to BrowserType by constant name, and its
            // getOriginal value selects the engine's rendering setting.
            EngineOptions.Builder builder =
                    EngineOptions.newBuilder(getBrowserType().getOriginal());
            
            if (isDisabledWebSecurity()) 
                builder.disableWebSecurity();
            
            // The sandbox is disabled in every configuration, not only when web security is off.
            builder.disableSandbox();

            builder.userDataDir(Paths.get(userDataDir))
                   .licenseKey(LicenseReader.readLicense());

            builder.addSwitch("--allow-file-access-from-files")
                   .addSwitch("--overscroll-history-navigation=0")
                   .addSwitch("--disable-background-timer-throttling")
                   .addSwitch("--disable-features=NativeNotifications");

            if (isEnablePreciseMemoryEnabled()) 
                builder.addSwitch(ENABLE_PRECISE_MEMORY_SWITCH);
            
            if (isRemoteDebuggingEnabled())  { 
                builder.addSwitch("--remote-allow-origins=http://localhost:"+getDebuggingPort()); 
                builder.remoteDebuggingPort(Integer.parseInt(getDebuggingPort()));
            }

            String jsFlagsString = composeJsFlagsValueString(isImplicitGcCallEnabled(),
                                                             isJsHeapSizeOverrideEnabled(),
                                                             getOverriddenJsHeapSize());

            // An empty string means neither JS flag was requested, so no --js-flags switch is
            // added.
            if (!jsFlagsString.isEmpty()) 
                builder.addSwitch(jsFlagsString);

            BackwardCompatibilityManager.getDefault().fixCompatibilityIssues();

            // Records the creation-start time before the engine is built, so the measured span
            // includes engine start-up.
            reportBrowserLoadingStart();

            // Each bundleentry request wraps a new BundleEntryProtocolHandler in a
            // ProtocolHandlerWrapper and returns its response as the intercepted result.
            builder.addScheme(Scheme.of("bundleentry"), params -> {
                ProtocolHandlerWrapper handler = new ProtocolHandlerWrapper(new BundleEntryProtocolHandler(logger));
                return InterceptUrlRequestCallback.Response.intercept(handler.onRequest(params));
            });

            // Runs before the engine is created. It replaces every hyphen in java.version with an
            // underscore, for example "17.0.2-ea" becomes "17.0.2_ea".
            fixJavaVersion();

            // A RuntimeException from engine creation is logged, not rethrown, and the engine
            // field stays null.
            try {
                engine = Engine.newInstance(builder.build());
            } catch(RuntimeException e) {
                logger.warning("Unable to run jxbrowser", e);
            }

            // Only CLIPBOARD_SANITIZED_WRITE is granted here; requests of any other permission
            // type get no grant from this callback.
            engine.permissions().set(RequestPermissionCallback.class, (params, tell) -> {
                PermissionType type = params.permissionType();
                if (type == PermissionType.CLIPBOARD_SANITIZED_WRITE) {
                    tell.grant();
                }
            });

            // These profile and spell-check settings apply engine-wide, so every browser that is
            // created later inherits them.
            engine.profiles().defaultProfile().preferences().disableAutofill();

            configureSpellChecker();

            JxBrowserUtils.setupProxy(engine);

            // Copy the current session cookies to JxBrowser.
            setCookies();
        }

    }

    /**
     * Walks a map of URL to raw cookie header strings and passes each string to setCookie. An
     * empty map sets nothing.
     */
    private void setCookies() {
        Map<String, List<String>> cookies = CookieSetter.INSTANCE.getCookies();
        for (String url : cookies.keySet()) {
            List<String> cookieValueList = cookies.get(url);
            for (String cookieValue : cookieValueList) {
                setCookie(url, cookieValue);
            }            
        }
    }

    private void configureSpellChecker() {
        SpellChecker spellChecker = engine.spellChecker();
        spellChecker.disable();
    }

    /**
     * Prefers the registered IPerformanceMetrics service and falls back to the
     * PerformanceMetricsList singleton when none is available. Both paths record
     * BROWSER_CREATION_START with the current time.
     */
    private void reportBrowserLoadingStart() {
        IPerformanceMetrics serviceReference = Activator.getDefault().getServiceReference(IPerformanceMetrics.class);
        if (serviceReference != null)
            serviceReference.registerTime(BROWSER_CREATION_START, false, currentTimeMillis());
        else
            PerformanceMetricsList.getInstance().registerTime(BROWSER_CREATION_START, false, currentTimeMillis());
    }

    public boolean isDisabledWebSecurity() {
        return getBoolean(DYNAMO_JXBROWSER_DISABLE_WEB_SECURITY);
    }
    
    public boolean isRemoteDebuggingEnabled() {
        return getBoolean(DYNAMO_TESTING_REMOTE_DEBUGGING);
    }

    public boolean isJxBrowserLoggingByClassLoggerEnabled() {
        return getBoolean(DYNAMO_JXBROWSER_LOGGING_BY_CLASS_LOGGER);
    }
    
    public boolean isEnablePreciseMemoryEnabled() {
        return getBoolean(DYNAMO_JXBROWSER_ENABLE_PRECISE_MEMORY);
    }
    
    public boolean isImplicitGcCallEnabled() {
        return getBoolean(DYNAMO_JXBROWSER_ENABLE_IMPLICIT_GC_CALL);
    }
    
    /**
     * Returns null when the property is missing or not a valid long; addPreciseMemoryLogger checks
     * for that.
     */
    public Long getPreciseMemoryCheckFrequency() {
        return getLong(DYNAMO_JXBROWSER_PRECISE_MEMORY_CHECK_FREQUENCY);
    }
    
    public boolean isJsHeapSizeOverrideEnabled() {
        return getBoolean(DYNAMO_JXBROWSER_ENABLE_JS_HEAP_SIZE_OVERRRIDE);
    }
    
    public Long getOverriddenJsHeapSize() {
        return getLong(DYNAMO_JXBROWSER_OVERRIDDEN_JS_HEAP_SIZE);
    }
    
    /**
     * Runs only when precise memory is enabled and the frequency is positive. A frequency of 30
     * gives a first sample after 30 seconds and then one every 30 seconds. Each sample evaluates
     * window.performance.memory synchronously and logs it as a single-line JSON-like record with a
     * date.
     */
    public void addPreciseMemoryLogger() {
        if(isEnablePreciseMemoryEnabled()) {
            Long frequency = getPreciseMemoryCheckFrequency();
            if(frequency!=null && frequency>0L) {
                Logger memoryLogger = Logger.getLogger(getClass().getName() + ".Memory");
                
                // The formatter writes only the message and a newline, so each sample stays on one
                // line of the memory log.
                addLogger(memoryLogger, BrowserLoggerType.MEMORY, new SimpleFormatter() {
                    @Override
                    public synchronized String format(LogRecord record) {
                        return record.getMessage() + "\n";
                    }
                });
                
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(
                        () -> {
                            JSValue value = executeJavaScriptAndReturnValue(DYNAMO_JXBROWSER_PRECISE_COMMAND);
                            // normalizeSpace collapses runs of whitespace inside the formatted
                            // record, so values that contain line breaks still yield one line.
                            memoryLogger.info(normalizeSpace(mapToJsonLogWithDate(value.getObject().getProperties())));
                       }
                       , frequency, getPreciseMemoryCheckFrequency(), TimeUnit.SECONDS);
            }
        }
    }

    /**
     * The reduce starts from "" and puts ", " before every entry, so jsonPart begins with a comma
     * and can follow the date field directly. For {a=1, b=2} the result is {"date": "<now>", "a":
     * "1", "b": "2"}, and an empty map gives just the date field. Entries keep the map's iteration
     * order.
     */
    private String mapToJsonLogWithDate(Map<String, String> map) {
        String jsonPart = map.entrySet()
                             .stream()
                             .map(e -> format("\"%s\": \"%s\"", 
                                              e.getKey(), 
                                              e.getValue()))
                             .reduce("", (a, b) -> a + ", " + b);
       
        return format("{%s%s}", 
                      format("\"%s\": \"%s\"", 
                             "date", 
                             now()),
                      jsonPart); 
       
    }

    /**
     * Falls back to 9222 when the port property is absent.
     */
    public String getDebuggingPort() {
        return System.getProperty(DYNAMO_TESTING_REMOTE_DEBUGGING_PORT, 
                                  DEFAULT_REMOTE_DEBBUGING_PORT);
    }
    
    /**
     * Returns INFO for every logger type in this class. That makes the OFF branch in addLogger
     * reachable only through an override.
     */
    public Level getLoggingLevel(BrowserLoggerType loggertype) {
         return INFO;
    }
    
    /**
     * valueOf throws IllegalArgumentException if the default type's name has no matching
     * BrowserType constant.
     */
    public BrowserType getBrowserType() {
        return BrowserType.valueOf(geDefaultBrowserType().toString());
    }
    
    /**
     * Each call subscribes new navigation handlers on the current browser; these are not tracked
     * and go away with the browser on reload. The engine-wide BeforeUrlRequestCallback is set
     * again on every call, so the most recently added listener is the one it notifies.
     */
    public void addLoadListener(final LoadListener loadlistener) {
        loadListeners.add(loadlistener);
        logger.finest("FrameLoadFinished added: " + loadlistener);
        // Only main-frame loads reach the listener. The listener gets the frame's
        // executeJavaScript as a function, and the load also clears isLoading so that reload may
        // run again.
        browser.navigation().on(FrameLoadFinished.class, event -> {
            logger.finest("FrameLoadFinished precalled: " + loadlistener);
            if (isMainFrame(event)) {
                loadlistener.onFinishLoadingFrame(event.frame()::executeJavaScript);
                logger.fine("FrameLoadFinished called: " + loadlistener);
                // The count check keeps later page loads from touching an already released latch.
                if(reloadLatch!=null && reloadLatch.getCount()>0)  {
                    reloadLatch.countDown();
                    logger.info(String.format("Page has been loaded: %s", event.url()));
                }
                isLoading.set(false);
            }
        });

        browser.navigation().on(NavigationStarted.class, event -> {
            if(event.isInMainFrame()) loadlistener.onStartLoadingFrame();
        });

        // ABORTED errors, such as a navigation replaced by another one, do not notify the
        // listener, but isLoading is still cleared. A failed load does not count down reloadLatch,
        // so a waiting reload returns only when its one-minute timeout expires.
        browser.navigation().on(FrameLoadFailed.class, event -> {
            if(event.frame().isMain()) {
                if (event.error() != NetError.ABORTED) {
                    loadlistener.onFailLoadingFrame();
                }
                isLoading.set(false);
            }
        });
        
        logger.finest("BeforeUrlRequestCallback registered: " + loadlistener);

        // Reports the requested URL of every network request and always lets the request proceed
        // unchanged.
        engine.network().set(BeforeUrlRequestCallback.class, params -> {
            Map<String, String> data = new HashMap<String, String>();
            data.put(EVENT_REQUESTED_URL, params.urlRequest().url());
           
            loadlistener.onBeforeURLRequest(data);
            logger.finest("BeforeUrlRequestCallback called: " + loadlistener);
            return BeforeUrlRequestCallback.Response.proceed();
        });

        // Stored in engineSubscriptions because it is engine-wide; reload unsubscribes it before
        // listeners are added again.
        engineSubscriptions.add(engine.network().on(RedirectResponseCodeReceived.class, event -> {
            Map<String, String> data = new HashMap<String, String>();
            data.put(EVENT_CURRENT_URL, event.urlRequest().url());
            data.put(EVENT_NEW_REDIRECT_URL, event.newUrl());
            loadlistener.onBeforeRedirect(data);
        }));
    }

    /**
     * The InjectJsCallback reads the whole list at call time, so one callback serves every
     * registered listener. Setting it again on each call only replaces it with an equivalent
     * callback.
     */
    public void addScriptContextListener(final ScriptContextListener scriptContextListener) {
        scriptContextListeners.add(scriptContextListener);
        logger.finest("addScriptContextListener registered: " + scriptContextListener);
        browser.set(InjectJsCallback.class, (params) -> {
            scriptContextListeners.forEach(listener -> {
                listener.onScriptContextCreated();
                logger.finest("addScriptContextListener called: " + listener);
            });
            return InjectJsCallback.Response.proceed();
        });
    }

    /**
     * Fetches the JavaScript window object synchronously from the main frame and adds a property
     * that adapts JsFunctionCallback to JSFunctionCallback. Without a main frame it logs a warning
     * and registers nothing.
     */
    public void registerFunction(final String functionName, final JSFunctionCallback function) {
        if (!checkMainFrameSet("register function: " + functionName)) return;
        JsObject window = (JsObject) getMainFrame().executeJavaScript("window");
        if (window != null) window.putProperty(functionName, (JsFunctionCallback) i -> function.invoke(i));
    }

    /**
     * A null object is ignored, and no main frame is needed because the property goes onto the
     * given wrapper.
     */
    public void registerFunctionOnObject(final JSObject object, final String functionName, final JSFunctionCallback function) {
        if (object != null) object.setProperty(functionName, (JsFunctionCallback) i -> function.invoke(i));

    }

    /**
     * Passing a no-op callback uses the callback form of executeJavaScript, so the script's result
     * is discarded.
     */
    public void executeJavaScript(String javaScript) {
        if (!checkMainFrameSet("execute JavaScript: " + javaScript)) return;
        getMainFrame().executeJavaScript(javaScript, o -> {});
    }

    public void executeJavaScript(String javaScript, Consumer<Object> f) {
        if (!checkMainFrameSet("execute JavaScript: " + javaScript)) return;
        getMainFrame().executeJavaScript(javaScript, f);
    }

    /**
     * The script runs through SynchUtils' synchronous function with this browser. The array check
     * comes first, so array results get the JSArray wrapper rather than JSObject, and any other
     * value gets a plain JSValue.
     */
    public JSValue executeJavaScriptAndReturnValue(String javaScript) {
        Object o = new SynchUtils.SynchFunctionFactory().getSynchFunction().apply(this, javaScript);
        JSValue returnValue;
        if (JSValue.isArray(o)) returnValue = new JSArray(o);
        else if (o instanceof JsObject) returnValue = new JSObject(o);
        else returnValue = new JSValue(o);
        return returnValue;
    }

    public void loadURL(String url) {
        loadURL(url, null, null);
    }

    public void loadURL(String url, String postData) {
        loadURL(url, postData, null);
    }

    /**
     * postData is treated as a URL-encoded form: it is split on "&" and "=", and values are
     * decoded as UTF-8 while keys are not. "a=1&b=x%20y&c" becomes the pairs (a,"1"), (b,"x y")
     * and (c,""). Null or empty postData sends no upload data.
     */
    public void loadURL(String url, String postData, Map<String, String> extraHeaders) {

        LoadUrlParams.Builder builder = LoadUrlParams.newBuilder(url);

        if (postData != null && !postData.isEmpty()) {

            FormData.Builder formDataBuilder = FormData.newBuilder();
            Arrays.stream(postData.split("&"))
                    .map(postParam -> postParam.split("="))
                    .map(param -> {
                        if (param.length > 1) {
                            try {
                                return FormData.Pair.of(param[0], URLDecoder.decode(param[1], "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                logger.severe("Cannot decode param value", e);
                                return FormData.Pair.of(param[0], param[1]);
                            }
                        }
                        return FormData.Pair.of(param[0], "");
                    })
                    .forEach(pair -> formDataBuilder.addPair(pair));
            builder.uploadData(formDataBuilder.build());
        }

        // On macOS, for URLs containing the fixed host fragment, all session cookie strings are
        // joined with "; " into a Cookie header. With cookies ["a=1","b=2"] and an existing header
        // "c=3" the result is "a=1; b=2; c=3". The caller's map is copied, not changed.
        if (isMac() && url.contains("corp.example")) {
            String cookies = CookieSetter.INSTANCE.getCookies().values().stream().flatMap(Collection::stream)
                    .collect(joining("; "));
            extraHeaders = new HashMap<>(ofNullable(extraHeaders).orElse(new HashMap<>()));
            if (extraHeaders.containsKey(COOKIE_HEADER)) {
                cookies += "; " + extraHeaders.get(COOKIE_HEADER);
            }
            extraHeaders.put(COOKIE_HEADER, cookies);
        }

        if (extraHeaders != null) {
            extraHeaders.entrySet().stream().forEach(e -> builder.addExtraHeader(HttpHeader.of(e.getKey(), e.getValue())));
        }

        browser.navigation().loadUrl(builder.build());
    }

    public void loadHTML(String html) {
        loadHTML(html, "UTF-8", null);
    }

    /**
     * The HTML bytes in the given encoding are Base64-encoded into a data: URL with the charset in
     * lower case, so no file or server is needed. An unsupported encoding is logged and nothing is
     * loaded.
     */
    public void loadHTML(String html, String textEncoding, String baseURL) {
        try {
            String base64Html = Base64.getEncoder().encodeToString(html.getBytes(textEncoding));
            String dataUrl = "data:text/html;charset=" + textEncoding.toLowerCase() + ";base64," + base64Html;
            browser.navigation().loadUrl(dataUrl);
        } catch (UnsupportedEncodingException e) {
            logger.severe("Unsupported encoding: " + textEncoding, e);
        }
    }

    /**
     * Returns null when the browser has no main frame.
     */
    public String getHTML() {
        return browser.mainFrame().map(Frame::html).orElse(null);
    }

    /**
     * compareAndSet lets a reload start only when no page load is running and no other reload has
     * started. The new page's load event later clears the flag.
     */
    public void reload() {
        if(isLoading.compareAndSet(false, true)) {
            logger.info("Reloading browser started.");
            reloadLatch = new CountDownLatch(1);
            reloadComposite();
            logger.info("Reloading browser completed.");
        } else {
            logger.info("Reload ongoing, skipping next one.");
        }
    }

    /**
     * Copies and then clears both listener lists because addLoadListener and
     * addScriptContextListener add to them again on the new browser. Without the clear, every
     * reload would double each entry.
     */
    private void reloadComposite() {
        List<LoadListener> loadListenersCopy = new ArrayList<>(loadListeners);
        List<ScriptContextListener> scriptContextListenersCopy = new ArrayList<>(scriptContextListeners);
        loadListeners.clear();
        scriptContextListeners.clear();

        Thread browserReloadThread = new Thread(() -> {
            // The URL is captured before the old browser is closed, with one trailing "#" removed.
            String url = sanitizeUrl(browser.url());
            // The view is disposed on the display thread and the thread waits for it, so the
            // widget is gone before its browser closes.
            Display.getDefault().syncExec(() -> view.dispose());
            browser.close();
            browser = engine.newBrowser();
            registerBrowserHandlers();

            // Replays everything on the display thread: it builds a new view, reapplies the
            // remembered callbacks and unsubscribes the old engine subscriptions before
            // addLoadListener creates new ones. It then resets the cached main frame, loads the
            // saved URL, focuses the browser and lays out the composite.
            Display.getDefault().syncExec(() -> {
                view = BrowserView.newInstance(composite, browser);
                setUpBrowserView(view);
                if (popupOpener != null) setPopupOpener(popupOpener);
                if (contextMenu != null) setContextMenu(contextMenu);
                if (mouseWheelCallback != null) setMouseWheelCallback(mouseWheelCallback);
                if (openFileCallback != null) setOpenFileCallback(openFileCallback);
                engineSubscriptions.forEach(Subscription::unsubscribe);
                engineSubscriptions.clear();
                loadListenersCopy.forEach(l -> {
                    addLoadListener(l);
                });
                scriptContextListenersCopy.forEach(l -> {
                    addScriptContextListener(l);
                });
                mainFrame = null;
                loadURL(url);
                forceFocus();
                composite.layout();
            });

        });
        browserReloadThread.setName("BrowserReload");
        browserReloadThread.start();
        // The caller waits up to one minute for the new page unless its thread name is "main" or
        // contains "browser", ignoring case. The reload thread needs the display thread for
        // syncExec, so blocking the display thread here would stall it until the timeout. The
        // await result is ignored, so a timeout simply returns.
        String currentThreadNameLowerCase = Thread.currentThread().getName().toLowerCase();
        if(!currentThreadNameLowerCase.equals("main") && !currentThreadNameLowerCase.contains("browser")) {
            try {
                reloadLatch.await(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                logger.warning("Waiting for latch has been interrupted");
            }
        }
    }

    /**
     * Reloads the page in the same browser, unlike reload, which replaces the browser and view.
     */
    public void refresh() {
        browser.navigation().reload();
    }

    private String sanitizeUrl(String url) {
        String sanitizedUrl = url;
        if (url != null) {
            if (sanitizedUrl.endsWith("#")) {
                sanitizedUrl = sanitizedUrl.substring(0, sanitizedUrl.length() - 1);
            }
        }
        return sanitizedUrl;
    }

    /**
     * Becomes false after dispose sets the browser to null.
     */
    public boolean isBrowserSet() {
        if (browser != null) return true;
        return false;
    }

    public Composite getBrowserComposite() {
        return composite;
    }

    /**
     * Closes this instance's browser and view but leaves the shared engine open; disposeEngine
     * closes it separately.
     */
    public void dispose() {
        if (view != null && !view.isDisposed()) {
            view.dispose();
        }

        engineSubscriptions.forEach(Subscription::unsubscribe);
        browser.close();
        browser = null;

    }

    /**
     * The view parameter is not read here. Popup creation is allowed by default, and
     * setPopupOpener later replaces this CreatePopupCallback.
     */
    protected void setUpBrowserView(BrowserView view) {

        browser.set(ReleaseKeyCallback.class, (params) -> {
            return ReleaseKeyCallback.Response.proceed();
        });
        
        browser.set(CreatePopupCallback.class, params -> {
            // Allow the browser to create a popup:
            return CreatePopupCallback.Response.create();
        });

    }

    /**
     * A shell that contains a CBanner is treated as the main shell.
     */
    private boolean isMainShell(Shell shell) {

        // A shell counts as main when any direct child is a CBanner; the loop stops at the first
        // one found.
        boolean main = false;

        for (Control c : shell.getChildren()) {
            main = c instanceof CBanner;
            if (main) break;
        }

        return main;
    }

    /**
     * Chooses the Mac or Windows activation listener and attaches it to the main shell found by
     * getMainShell.
     */
    private void registerShellActivationListener() {

        org.eclipse.swt.events.ShellAdapter listener;

        listener = isMac() ? new ShellActivationListenerMac(composite) : new ShellActivationListenerWin(composite);

        getMainShell().addShellListener(listener);

    }

    /**
     * Returns the first Display shell that has a CBanner child, or null when no shell has one.
     */
    private Shell getMainShell() {

        Shell shell = null;

        for (Shell s : Display.getDefault().getShells()) {
            boolean mainShell = isMainShell(s);
            if (mainShell) {
                shell = s;
                break;

            }
        }

        return shell;

    }

    /**
     * When the level is OFF and neither class-logger logging nor diagnostic mode is on, the logger
     * only loses its handlers. Otherwise the level is applied, with OFF turned into INFO. When
     * class-logger logging is on outside diagnostic mode, the handlers of the logger two levels
     * above this class's logger are attached.
     */
    private void addLogger(Logger browserLogger, BrowserLoggerType type, SimpleFormatter formatter) {
       
    	Level level = getLoggingLevel(type);

        
        if (level == OFF && !isJxBrowserLoggingByClassLoggerEnabled() && !diagnosticModeEnabled) {
            removeHandlers(browserLogger);
        }
       // Diagnostic Mode enabled or Logging By Class Logger enabled or logger level is not off
        else {
            removeHandlers(browserLogger);
            browserLogger.setLevel(level == OFF ? INFO : level);
            if (isJxBrowserLoggingByClassLoggerEnabled() && !diagnosticModeEnabled) {
                Logger jsBrowserLogger = Logger.getLogger(SwtSwingBrowser.class.getName());
                Stream.of(jsBrowserLogger.getParent().getParent().getHandlers()).forEach(handler -> {
                        browserLogger.addHandler(handler);
                });
            }
      
       
        }
    }

    /**
     * FileHandlers are closed after removal, so their log files are released and not left open.
     */
    private void removeHandlers(Logger browserLogger) {
            Stream.of(browserLogger.getHandlers()).forEach(handler -> {
                browserLogger.removeHandler(handler);
                if (handler instanceof FileHandler) {
                    handler.close();
                }
            });
       
    }


    protected Browser getBrowser() {
        return browser;
    }

    /**
     * Zoom is per browser, so a reload starts the new browser at the engine's default zoom level.
     */
    private Zoom getZoom() {
        return browser.zoom();
    }

    public void zoomIn() {
        getZoom().in();
    }

    public void zoomOut() {
        getZoom().out();
    }

    public void zoomReset() {
        getZoom().reset();
    }

    public double getZoomLevel() {
        return getZoom().level().value();
    }

    public void setZoomLevel(double zoomLevel) {
        getZoom().level(ZoomLevel.of(zoomLevel));
    }

    /**
     * Engine-wide default that applies to all browsers, in contrast to getZoomLevel.
     */
    public double getDefaultZoomLevel() {
        return engine.zoomLevels().defaultLevel().value();
    }

    /**
     * Indicates whether this Browser can navigate backward.
     * 
     * @return true if this Browser can navigate backward or false otherwise.
     */
    public boolean canGoBack() {
        // A leading about:blank entry is dropped so that it cannot be navigated back to.
        removeAboutBlankNavigationItem();
        return browser.navigation().canGoBack();
    }
    
    /**
     * Runs only when there is more than one entry. For [about:blank, page] the first entry is
     * removed, leaving [page], so canGoBack then returns false.
     */
    private void removeAboutBlankNavigationItem() {
        if(browser.navigation().entryCount()>1) {
            NavigationEntry firstEntry = browser.navigation().entryAtIndex(0);
            if(firstEntry != null && "about:blank".equals(firstEntry.url())) {
                browser.navigation().removeEntryAtIndex(0);
            }
        }
    }

    /**
     * Navigates this Browser backward.
     */
    public void goBack() {
        browser.navigation().goBack();
    }

    /**
     * Indicates whether this Browser can navigate forward.
     * 
     * @return true if this Browser can navigate forward or false otherwise.
     */
    public boolean canGoForward() {
        return browser.navigation().canGoForward();
    }

    /**
     * Navigates this Browser forward.
     */
    public void goForward() {
        browser.navigation().goForward();
    }

    /**
     * Aborts current last operation of this browser.
     */
    public void stop() {
        browser.navigation().stop();
    }

    /**
     * The editor commands below act on the cached main frame and do nothing except log a warning
     * when it is missing.
     */
    public void copy() {
        if (!checkMainFrameSet("execute copy command")) return;
        getMainFrame().execute(EditorCommand.copy());
    }

    /**
     * Reads text from the SWT clipboard and inserts it into the current main frame. When the
     * clipboard holds no text or there is no main frame, nothing happens.
     */
    public void paste() {
        TextTransfer transfer = TextTransfer.getInstance();
        String clipBoardData = (String) clipboard.getContents(transfer);
        ofNullable(clipBoardData).ifPresent(data -> browser.mainFrame().ifPresent(frame -> frame.execute(EditorCommand.insertText(clipBoardData))));
    }

    public void cut() {
        if (!checkMainFrameSet("execute cut command")) return;
        getMainFrame().execute(EditorCommand.cut());
    }

    public void selectAll() {
        if (!checkMainFrameSet("execute selectAll command")) return;
        getMainFrame().execute(EditorCommand.selectAll());
    }

    public void print() {
        if (!checkMainFrameSet("execute print command")) return;
        getMainFrame().print();
    }

    public String getURL() {
        return browser.url();
    }

    public boolean isLoading() {
        return isLoading.get();
    }

    /**
     * Returns an empty string when remote debugging is not active.
     */
    public String getRemoteDebuggingUrl() {
        return browser.devTools().remoteDebuggingUrl().orElse("");
    }

    /**
     * Remembered for reload. Each popup creation installs a fresh OpenPopupCallback that captures
     * that popup's URL and target name. The opener receives the popup browser with its initial
     * bounds converted to a java.awt.Rectangle.
     */
    public void setPopupOpener(final PopupOpener popupOpener) {
        this.popupOpener = popupOpener;
        browser.set(CreatePopupCallback.class, createParams -> {
            String target = createParams.targetName();
            String url = createParams.targetUrl();
            // Allow the browser to create a popup:
            browser.set(OpenPopupCallback.class, openParams -> {
                Rect rect = openParams.initialBounds();
                popupOpener.openPopup(openParams.popupBrowser(), new java.awt.Rectangle(rect.x(), rect.y(), rect.width(), rect.height()), url,
                        target);
                return OpenPopupCallback.Response.proceed();
            });

            return CreatePopupCallback.Response.create();

        });
    }

    /**
     * Remembered for reload. The bridge is notified and the wheel event then always proceeds.
     */
    public void setMouseWheelCallback(final MoveMouseWheelCallbackBridge callback) {
        mouseWheelCallback = callback;
        browser.set(MoveMouseWheelCallback.class, params -> {
            callback.on(new MoveMouseWheelCallbackBridge.Params(params));
            return MoveMouseWheelCallback.Response.proceed();
        });

    }

    /**
     * HttpCookie.parse may return several cookies for one header, and each is stored with its own
     * domain, name, value, path and httpOnly flag. Secure is always set to true, and maxAge is not
     * carried over. The url argument is only logged, and the store is persisted after every
     * cookie.
     */
    public void setCookie(final String url, final String cookie) {
        logger.fine(String.format("Passing cookie to browser: url=%s", url));
        List<HttpCookie> httpCookies = HttpCookie.parse(cookie);

        CookieStore cookieStore = engine.cookieStore();
        httpCookies.forEach(httpCookie -> {
            logCookieDetails(url, httpCookie);
            cookieStore.set(Cookie.newBuilder(httpCookie.getDomain())
                                  .name(httpCookie.getName())
                                  .value(httpCookie.getValue())
                                  .path(httpCookie.getPath())
                                  .secure(true)
                                  .httpOnly(httpCookie.isHttpOnly())
                                  .build()
                    );

            cookieStore.persist();

            logger.fine(String.format("Passing cookie to browser"));

        });

    }

    private void logCookieDetails(final String url, HttpCookie httpCookie) {
        logger.fine(String.format("Passing cookie to browser, url: %s", url));

        logger.fine(String.format("Passing cookie to browser, cookie name: %s", httpCookie.getName()));
        logger.fine(String.format("Passing cookie to browser, cookie domain: %s", httpCookie.getDomain()));
        logger.fine(String.format("Passing cookie to browser, cookie path: %s", httpCookie.getPath()));
        logger.fine(String.format("Passing cookie to browser, cookie maxAge: %s", httpCookie.getMaxAge()));
        logger.fine(String.format("Passing cookie to browser, cookie secure: %s", httpCookie.getSecure()));
        logger.fine(String.format("Passing cookie to browser, cookie httpOnly: %s", httpCookie.isHttpOnly()));
    }

    /**
     * Returns the first half, rounded down: "abcdefg" has length 7, so 7/2=3 gives "abc". Null
     * stays null.
     */
    protected String getCookieHalf(String cookie) {
        return cookie != null ? cookie.substring(0, cookie.length() / 2) : null;
    }

    public org.eclipse.swt.widgets.Composite getParentComposite() {
        return composite;
    }

    protected void forceFocus() {
        browser.focus();
    }

    /**
     * Remembered for reload. The SWT menu is shown asynchronously on the display thread at the
     * current cursor position.
     */
    public void setContextMenu(Menu menu) {
        contextMenu = menu;
        browser.set(ShowContextMenuCallback.class, (params, tell) -> {
            Display.getDefault().asyncExec(() -> {
                Point location = Display.getDefault().getCursorLocation();
                menu.setLocation(location.x, location.y);
                menu.setVisible(true);
            });

        });
    }
    
    /**
     * Saves complete HTML with resources, or only the HTML, and returns the library's success
     * result.
     */
    public boolean saveWebPage(String filePath, String dirPath, boolean completePage) {
        SavePageType type = completePage ? SavePageType.COMPLETE_HTML : SavePageType.ONLY_HTML;  
        return browser.saveWebPage(Paths.get(filePath), Paths.get(dirPath), type);
    }
    
    @Deprecated
    public void setProtocolHandler(String protocol, BrowserProtocolHandler handler) {
    }
    
    /** 
     * Diagnostic mode Logging Level
     */
    public void setHighLoggingLevel() {
    	// Switches JxBrowser logging to ALL and records this instance's log file name; repeated
    	// calls add the same name again.
    	diagnosticModeEnabled = true;
    	com.teamdev.jxbrowser.logging.Logger.level(type.mapToJxBrowserLoggingLevel(Level.ALL));
    	diagnosticModeFilesNames.add(jxbrowserLoggingFileName);
    }
    
    /** 
     * Default Logging Level
     */
    public void setDefaultLoggingLevel() {
    	// Also called from configureEngine, so the engine starts with the level from
    	// getLoggingLevel.
    	diagnosticModeEnabled = false;
    	com.teamdev.jxbrowser.logging.Logger.level(type.mapToJxBrowserLoggingLevel(getLoggingLevel(type)));
    }
    
    /**
     * Returns the live list. clearDiagnosticModeFileList assigns a new list, so references
     * obtained earlier keep the old names.
     */
    public List<String> getDiagnosticModeFilesNames(){
    	return diagnosticModeFilesNames;
    }
    
    public void clearDiagnosticModeFileList(){
    	diagnosticModeFilesNames = new ArrayList<>();
    }
    
    public boolean isSelection() {
        if (!checkMainFrameSet("check selection")) return false;
        return !getMainFrame().selectionAsText().isEmpty();
    }
    
    /**
     * With both options enabled and a heap size of 2048 the result is "--js-flags=--expose-gc
     * --max_old_space_size=2048". With neither option, or with an override but no size, the result
     * is "". The size is read from the system property again and logged as a warning.
     */
    private String composeJsFlagsValueString(final boolean enableImplicitGcCalls,
                                             final boolean enableJsHeapOverride,
                                             final Long    overriddenJsHeapValue) {
       
        List<String> jsFlags = new ArrayList<String>();
        
        if (enableImplicitGcCalls)
            jsFlags.add(ENABLE_IMPLICIT_GC_CALL_JS_FLAG);

        if (enableJsHeapOverride && (overriddenJsHeapValue != null))  {
            jsFlags.add(format("%s%d", MAX_OLD_SPACE_SIZE_JS_FLAG, getOverriddenJsHeapSize()));  
            logger.warning(format("Javascript heap size was overridden! New value: %d MB.", getOverriddenJsHeapSize()));
        }

        if (!jsFlags.isEmpty()) {
            String mergedFlags = join(" ",jsFlags);
            String flagsSwitch = format("%s%s", JS_FLAGS_SWITCH, mergedFlags);
            return flagsSwitch;    
        }

        return "";
        
    }
    
    /**
     * Remembered for reload. The adapter wraps JxBrowser's params and action in this module's
     * OpenFileCallback types.
     */
    protected void setOpenFileCallback(final OpenFileCallback callback) {
        openFileCallback = callback;
        browser.set(com.teamdev.jxbrowser.browser.callback.OpenFileCallback.class, new com.teamdev.jxbrowser.browser.callback.OpenFileCallback() {

            @Override
            public void on(
                    com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Params params,
                    com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Action action) {
                callback.on(new OpenFileCallback.Params(params), new OpenFileCallback.Action(action));
            }

        });
    }
    
    public void setFocus() {
        browser.focus();
    }

    /**
     * Intentionally empty.
     */
    public void layout() {
    }
    
    public Rectangle getBounds() {
        return view.getBounds();
    }
    
    protected Engine getEngine() {
        return engine;
    }

    /**
     * Closes the shared engine and clears it, so the next constructor builds a new one through
     * configureEngine.
     */
    protected void disposeEngine() {
        engine.close();
        engine = null;
        
    }

    /**
     * Gate used before main-frame operations. It logs the operation text and returns false when
     * there is no main frame.
     */
    boolean checkMainFrameSet(String operation) {
        if (!isMainFrameSet()) {
            logger.warning("Main frame is not set, cannot " + operation);
            return false;
        }
        return true;
    }

    boolean isMainFrameSet() {
        if (getMainFrame() != null) {
            return true;
        }
        return false;
    }

    /**
     * Refetches the frame when the cache is empty or closed, checked through FrameImpl. When the
     * click-listener key is true, a click listener is added only if the document has no
     * non-capture click listeners yet, so refetches do not stack listeners. That listener focuses
     * the browser through syncExec when a click has a target.
     */
    Frame getMainFrame() {
        if(mainFrame == null || ((FrameImpl)mainFrame).isClosed()) {
            if(browser==null) {
            	logger.warning("Browser is not set, cannot get the main frame");
            } else {
            	mainFrame = browser.mainFrame().orElse(null);
            	String isMainframeClickEventListenerEnabled = getLocalProperty(MAINFRAME_CLICK_EVENT_LISTENER);
            	if(Boolean.parseBoolean(isMainframeClickEventListenerEnabled)) {
            	    boolean isMainFrameOpened = mainFrame!=null && !((FrameImpl)mainFrame).isClosed();
            	    if(isMainFrameOpened && mainFrame.document().isPresent()) {
            	        final Document document = mainFrame.document().get();
            	        List<Observer<com.teamdev.jxbrowser.dom.event.Event>> eventListeners = document.eventListeners(EventType.CLICK, false);
            	        if(eventListeners==null || eventListeners.size()==0) {
    	                    mainFrame.document().get().addEventListener(EventType.CLICK, event -> {
    	                            logger.fine(String.format("Click event on mainFrame %s(%d) %s", browser, browser.hashCode(), mainFrame));
    	                            event.target().ifPresent(eventTarget -> {
    	                                    Display.getDefault().syncExec(() -> {
    	                                            forceFocus();
    	                                    });
    	                            });
    	                    }, false);
            	        }
            	    }
            	}
            }
        }
        return mainFrame;
    }
    
    /**
     * An IllegalStateException from event.frame() is logged and treated as "not main", so such
     * loads are ignored.
     */
    private boolean isMainFrame(FrameLoadFinished event) {
        boolean isMainFrame = false;
        try {
            isMainFrame = event.frame().isMain();
        } catch(IllegalStateException ise) {
            logger.warning("Unable to check if event's frame is main for url: " + event.url());
        }
        return isMainFrame;
    }
    
    /**
     * A missing key yields "", which Boolean.parseBoolean treats as false.
     */
    String getLocalProperty(String propertyName) {
        try {
            return Activator.getDefault().getConfigService()
                            .getLocalProperty(propertyName, "com.zendanix.edge.platform.optional.jxbrowser");
        } catch(ConfigKeyNotFoundException e) {
            return "";
        }
    }

    private void fixJavaVersion() {
        System.setProperty(JAVA_VERSION, System.getProperty(JAVA_VERSION).replaceAll("-", "_"));
    }

    /**
     * Set before the engine is created, so the engine starts with native keyboard input enabled.
     */
    private void enableNativeKeyboardInput() {
        System.setProperty("jxbrowser.native.input.enabled", "true");
    }
}
