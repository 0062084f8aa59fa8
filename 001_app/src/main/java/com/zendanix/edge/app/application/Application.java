package com.zendanix.edge.app.application;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.handlers.ApplicationUncaughtExceptionHandler;
import com.zendanix.edge.app.internal.preferences.PreferencesSynchronizingHandler;
import com.zendanix.edge.app.internal.ui.CocoaUIEnhancer;
import com.zendanix.edge.app.internal.ui.advisors.ApplicationWorkbenchAdvisor;
import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.profile.IPostAuthAction;
import com.zendanix.edge.platform.core.common.profile.IPreAuthAction;
import com.zendanix.edge.platform.core.common.security.IPreAuthSecurity;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.common.utils.RotatingAgentsUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.sso.AuthArguments;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.wizard.IWizardService;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;

import java.awt.Toolkit;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the Main-Class application.
 */
public class Application extends AbstractApplication implements IApplication {

    /** The logging service reference. */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
    /** The common package. */
    private static final String COMMON_PACKAGE = "com.zendanix.edge.platform.core.common"; //$NON-NLS-1$
    
    /** The post auth ext extension id. */
    private static final String POST_AUTH_EXT = COMMON_PACKAGE + ".postAuthAction"; //$NON-NLS-1$
    
    /** The pre auth security ext extension id. */
    private static final String PRE_AUTH_SECURITY_EXT = COMMON_PACKAGE + ".preAuthSecurity"; //$NON-NLS-1$
    
    /** The pre auth ext extension id. */
    private static final String PRE_AUTH_EXT = COMMON_PACKAGE + ".preAuthAction"; //$NON-NLS-1$
    
    /** The Constant PROP_EXIT_CODE. Property name for accessing the exit code after workbench shutdown */
    private static final String PROP_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$
    
    /** Constant for relaunching the application */
    private static final int EXIT_RELAUNCH_VALUE = 24;
     
    /** the application's ID. */
    public static String ID = Activator.ID;

    /** This class has static access to the application context */
    public static IApplicationContext context;

    /** the application sign in context. */
    private SignInContext signInContext;

    /**
     * This method is called when the application is started (before the Workbench begins running). It checks if the workspace is locked
     * and logins into EDGE. Upon successful login a new Workbench is created.
     * 
     * @param context
     *            the application context
     * @return object the object
     * @throws Exception
     *             If an exception was throws during the start (usually on workbench creation).
     */
    @Override
    public Object start(IApplicationContext context) throws Exception {

        // Runs before createDisplay(), so on macOS the AWT toolkit exists before the SWT display.
        initAWTToolkitOnMac();
        Display display = createDisplay();

        // Kept in a static field so other code can reach the context; it is never cleared here.
        Application.context = context;
        int result = IApplication.EXIT_OK;
        // Hidden until sign-in and wizards are done; shown again just before the workbench runs.
        this.showMacApplicationMenu(false);

        // If the workspace lock fails, createLock() has already warned the user and start returns
        // EXIT_OK without signing in.
        if (createLock()) {

            // 'listener' for the application elapsed time it takes for the app to load
            long startTimer = (new Date()).getTime();
            // "SS" is milliseconds with a minimum width of two: 5 ms prints "05", 123 ms prints
            // "123". "hh" is the 12-hour clock, paired with the am/pm marker.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm:ss:SS aaa");  
            
            logger.info("Application start time "+ sdf.format(new Date(startTimer)));
            
            // Any failed check ends start with EXIT_OK after a warning, before any sign-in.
            if (!checkSecurityExtensions()) {
                showMessage(true, Messages.security_title, Messages.security_message);
                return IApplication.EXIT_OK;
            }

            logger.info("Security checks took " + (new Date().getTime() - startTimer) + " ms");

            // Installed only once the security checks have passed.
            Thread.setDefaultUncaughtExceptionHandler(new ApplicationUncaughtExceptionHandler());

            int logged = -1;
            IConfigService config = Activator.getDefault().getConfigService();
            IProfileService profile = Activator.getDefault().getProfileService();

            // Runs before the command-line override, so a valid --edge.env value wins. A literal
            // "null" in any case is ignored.
            profile.updateEposEnvironment();
            
            String envArg = extractEnvArgValue(context);
            if (envArg != null && !envArg.equalsIgnoreCase("null")) {
                logger.info("Environment set to " + envArg);
                profile.setEposEnvironment(envArg);
            }
            
            config.setActiveEposEnvironment(profile.getEposEnvironment().getLowerCaseName());
            
            // Pre-auth actions run before the sign-in. A failing action is logged and does not
            // stop start-up.
            executePreAuthenticationExtensions();

            // The process scope is set before APP_START is sent. The event carries the JVM start
            // time, not startTimer.
            updateInstrumentationData();
            Activator.getDefault().getBAInstrumentationHandler().handleEvent(EventTypes.APP_START, getAppStartEventParams(), null, getAppStartTime());

            // 0 means signed in. Any other value skips the workbench, and start returns EXIT_OK.
            logged = authenticateUser(context, profile);
            
            long okPressedTime = config.getOkPressedTime();
            logger.info("Application, authentication start (okPressed) time " + sdf.format(new Date(okPressedTime)));
            long authenticationEndTime = System.currentTimeMillis();
            logger.info("Application, authentication end time " + sdf.format(new Date(authenticationEndTime)));    
            logger.info("Application, Time taken in authentication " + (authenticationEndTime - okPressedTime) + " ms"); 
            logger.info("Application, Total time taken in authentication since opening window " + (authenticationEndTime - startTimer));
            
            // Get Platform Init Start Time
            if (logged == 0) {
                // Platform initialisation is timed from the moment authentication ended.
                long startPlatformInit = authenticationEndTime;
                logger.info("Application, Platform Initialization start time " + sdf.format(new Date(startPlatformInit)));
                config.setPlatformInitTime(startPlatformInit);
                setProfileLanguage(profile);
                executePostAuthenticationExtensions();

                // The field is set only on the sign-in dialog path of authenticateUser. A cookie
                // sign-in uses a local variable, so nothing is saved here.
                if (signInContext != null) {
                    signInContext.savePreferences();
                }

                PreferencesSynchronizingHandler syncHandler = new PreferencesSynchronizingHandler();
                RotatingAgentsUtils rotatingAgentUtils = new RotatingAgentsUtils();
                boolean rotatingAgentEnabled = rotatingAgentUtils.isRotatingAgentsEnabled();

                // Preference sync wraps the wizard on both sides, and only when rotating agents
                // are enabled.
                if (rotatingAgentEnabled) {
                    //configuration can be changed during the pre-wizards steps.
                    syncHandler.handlePrefSyncPreWizards();
                }

                openWizardIfNeeded();

                if (rotatingAgentEnabled) {
                    //configuration can be changed as a result of post-wizards steps.
                    syncHandler.handlePrefSyncPostWizards();
                }
                
                this.showMacApplicationMenu(true);
                result = createAndRunWorkbench(display);
            }
        }
        return result;
    }
    
    /**
     *  Updates the RUM process scope.
     */
    private void updateInstrumentationData() {
        final IBAInstrumentationContextService contextService = Activator.getDefault().getBAInstrumentationContextService();
        ISessionService sessionService = Activator.getDefault().getSessionService();
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        
        // Stays empty when the host name is empty, giving an ID like "_<startTime>".
        String processIdPart = "";
        
        // Try to create a long-term stable process ID
        // DO NOT use any information that can lead to identification of natural persons
        // Use a hash of the hostname. If not available, fallback to the VM name.
        try {
          String hostName = InetAddress.getLocalHost().getHostName();
          if (!"".equals(hostName)) {
              // A SHA-256 digest is 32 bytes, which Base64-encodes to 44 characters.
              final byte[] digest = MessageDigest.getInstance("SHA-256").digest(hostName.getBytes(Charset.defaultCharset()));
              processIdPart = Base64.getEncoder().encodeToString(digest);
          }
        } catch (UnknownHostException | NoSuchAlgorithmException e) {
            logger.fine("Unable to extract hostname " + e.getMessage() + " fallbacking.");
            
            // Hash the VM name (usually containing the PID) to avoid identification
            // If SHA-256 is not available, use its hash code instead
            String vmName = runtimeMXBean.getName();
            try {
                final byte[] digest = MessageDigest.getInstance("SHA-256").digest(vmName.getBytes());
                processIdPart = new String(digest, Charset.defaultCharset());
            } catch (NoSuchAlgorithmException e1) {
                // Hash-code fallback, used only when SHA-256 is unavailable.
                processIdPart = String.valueOf(vmName.hashCode());
            }
        }
        long startTime = runtimeMXBean.getStartTime();
        
        // Format is "<hash>_<JVM start millis>". With the host hash that is 44 characters, then
        // "_", then the start time.
        String processId = String.format("%s_%s", processIdPart, startTime); 
        contextService.updateProcessScope(processId);
        logger.info(String.format("[BAI] Workflow instrumentation process ID: %s", processId));
        
        // Add an observer on the ATH ID
        sessionService.addAthObserver(new Observer() {            
            @Override
            public void update(Observable o, Object athId) {
                String athIdString = (String) athId;
                if (athIdString != null) { 
                    contextService.updateSessionAth(athIdString);
                }
            }
        });
    }

    /**
     * Sets the profile language.
     *
     * @param profile the new profile language
     * @throws ConfigKeyNotFoundException If a suitable language was not found
     */
    private void setProfileLanguage(IProfileService profile) throws ConfigKeyNotFoundException {
        // An exact match comes first: "pt_BR", if listed, gives "PT_BR". Otherwise the first two
        // characters are tried, so "pt" gives "PT". No match leaves the profile language
        // unchanged, and values shorter than two characters are skipped.
        String language = Platform.getNL();

        if (language != null && language.length() >= 2) {
            IBrandingService brandingService = Activator.getDefault().getBrandingService();
            List<String> supportedLanguages = brandingService.getSupportedLanguages();

            if (supportedLanguages.contains(language)) {
                profile.setLanguage(language.toUpperCase());
            } else {
                language = language.substring(0, 2);
                if (supportedLanguages.contains(language)) {
                    profile.setLanguage(language.toUpperCase());
                }
            }
        }
    }

    /**
     * Execute post authentication extensions.
     */
    private void executePostAuthenticationExtensions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(POST_AUTH_EXT);
        IExtension[] extentions = point.getExtensions();

        // Every configuration element is instantiated and run in registry order. An exception is
        // logged and the remaining actions still run.
        for (IExtension extension : extentions) {
            IConfigurationElement[] configs = extension.getConfigurationElements();
            for (IConfigurationElement element : configs) {
                try {
                    IPostAuthAction postAuth = (IPostAuthAction) element.createExecutableExtension("class"); //$NON-NLS-1$

                    postAuth.execute();
                } catch (Exception e) {
                    logger.severe("Caught exception while executing post authentication action", e);
                }
            }
        }
    }

    /**
     * Execute pre authentication extensions.
     */
    private void executePreAuthenticationExtensions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PRE_AUTH_EXT);
        IExtension[] extentions = point.getExtensions();

        // Same rules as the post-auth actions: each element runs, and failures are logged without
        // stopping the loop.
        for (IExtension extension : extentions) {
            IConfigurationElement[] configs = extension.getConfigurationElements();
            for (IConfigurationElement element : configs) {
                try {
                    IPreAuthAction preAuth = (IPreAuthAction) element.createExecutableExtension("class"); //$NON-NLS-1$

                    preAuth.execute();
                } catch (Exception e) {
                    logger.severe("Caught exception while executing pre authentication action", e);
                }
            }
        }
    }

    /**
     * Check security extensions.
     *
     * @return true, if successful
     */
    private boolean checkSecurityExtensions() {
        // True when no checks are registered. Every check runs even after one fails, and an
        // exception counts as a failure.
        boolean result = true;

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PRE_AUTH_SECURITY_EXT);
        IExtension[] extentions = point.getExtensions();

        for (IExtension extension : extentions) {
            IConfigurationElement[] configs = extension.getConfigurationElements();
            for (IConfigurationElement element : configs) {
                try {
                    IPreAuthSecurity auth = (IPreAuthSecurity) element.createExecutableExtension("class"); //$NON-NLS-1$

                    IStatus status = auth.check();

                    if (!status.isOK()) {
                        result = false;
                    }
                } catch (Exception e) {
                    logger.severe("Caught exception while checking pre authentication security", e);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Authentication user.
     *
     * @param context the application context
     * @param profile the profile
     * @return authentication status: 0 for OK, or different value if user cancelled the login
     */
    private int authenticateUser(IApplicationContext context, IProfileService profile) {
        int logged = -1;
        AuthArguments authArguments = extractAuthArguments(context);
        boolean isSingleExe = EdgeMode.isSingleExe();
        IProfileService.SIGN_IN_ENUM cookieValid;
        // Cookie sign-in is tried only with a non-empty atk or in single-exe mode. Otherwise the
        // result is treated as USER_NOT_FOUND and the dialog opens.
        if ((authArguments.getAtk() != null && !authArguments.getAtk().isEmpty()) || isSingleExe) {
            boolean useExtendedAuthService = useExtAuthService();
            // Source IP and atk go to the profile only when the extended auth service is enabled
            // in global config.
            if (useExtendedAuthService) {
                profile.setSrcIP(extractSrcIPArgValue(context));
                profile.setAtk(authArguments.getAtk());
            }
            // This local shadows the field, so the field stays unset after a cookie sign-in.
            SignInContext signInContext = new SignInContext();
            signInContext.setAuthArguments(authArguments);
            cookieValid = profile.signInWithCookie(signInContext);
        } else {
            cookieValid = IProfileService.SIGN_IN_ENUM.USER_NOT_FOUND;
        }

        if (cookieValid == IProfileService.SIGN_IN_ENUM.OK) {
            logged = 0;
        } else {
            // Any result other than OK opens the dialog, and the dialog's status becomes the
            // return value.
            signInContext = profile.showSignInDialog(0);
            logged = signInContext.getDialogStatus();
        }
        
        return logged;
    }

    /**
     * A missing "extended.auth.service.enabled" key counts as disabled.
     */
    private boolean useExtAuthService() {
        try {
            return getConfigService().getGlobalPropertyAsBoolean("extended.auth.service.enabled");
        } catch (ConfigKeyNotFoundException e) {
            return false;
        }
    }

    /**
     * Gets the config service.
     *
     * @return the config service
     */
    protected IConfigService getConfigService() {
        return Activator.getDefault().getConfigService();
    }

    /**
     * Open wizard if needed.
     */
    protected void openWizardIfNeeded() {
        IWizardService wizard = Activator.getDefault().getWizardService();
        wizard.showWizardIfNeeded(null);
    }

    /**
     * Show a warning.
     *
     * @param asWarning true, if message should be treated as a warning; false, if error message
     * @param title the title
     * @param message the message
     */
    protected void showMessage(boolean asWarning, String title, String message) {

        if (asWarning) {
            MessageDialog.openWarning(null, title, message);
        } else {
            MessageDialog.openError(null, title, message);
        }
    }

    /**
     * Create and run workbench. This method makes the following:
     * - Creates a new workbench from the given advisor.
     * - Runs the workbench UI.
     * - Disposes the workbench.
     * The workbench is created in a try-catch-finally statement which ensures no exception is thrown;
     * also ensures the disposal of the workbench's display 
     *
     * @param display the workbench's display
     * @return the return code for the application run
     */
    protected Integer createAndRunWorkbench(Display display) {
        try {
            int returnCode = -1;
            try {
                // On an exception this returns 3, and the finally block still disposes the
                // display.
                returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            } catch (Exception e) {
                logger.warning("Unexpected exception occurres during closing the workbench", e);
                return 3;
            }
            // if PlatformUI returns RETURN_RESTART, relaunch when the exit code property asks for it, otherwise restart
            if (returnCode == PlatformUI.RETURN_RESTART) {
                final String exitCode = System.getProperty(PROP_EXIT_CODE);
                if (exitCode != null && String.valueOf(EXIT_RELAUNCH_VALUE).equals(exitCode)) {
                    return IApplication.EXIT_RELAUNCH;
                }
                return IApplication.EXIT_RESTART;
            }
            // in other cases the workbench was closed and the app will be closed gracefully
            return IApplication.EXIT_OK;
        } finally {
            try {
                // dispose the display
                if (!display.isDisposed()) {
                    display.dispose();
                }
            } catch (Exception e) {
                logger.warning("Unexpected exception occurres during disposing the display", e);
            }
        }
    }

    /**
     * Creates the display.
     *
     * @return the display
     */
    protected Display createDisplay() {
        return PlatformUI.createDisplay();
    }

    /**
     * This method is called after the main application logic execution (after the workbench finishes running). It closes the
     * application's workbench.
     * 
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
    public void stop() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Released before the null check, so the lock is freed even when there is no workbench.
        releaseLock();

        if (workbench == null) {
            return;
        }
        final Display display = workbench.getDisplay();
        // syncExec blocks until close has run on the UI thread. Nothing is closed once the display
        // is disposed.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }

    /**
     * Creates the lock for the application's workspace.
     *
     * @return true, if successful
     */
    protected boolean createLock() {
        boolean lockSuccessful = false;
        try {
            logger.fine("Trying to lock: " + Platform.getInstanceLocation().getURL().getFile());

            // A location that is already locked fails without trying lock(). Every failure shows
            // the warning, and an IOException shows a different message.
            if (Platform.getInstanceLocation().isLocked()) {
                lockSuccessful = false;
            } else {
                lockSuccessful = Platform.getInstanceLocation().lock();
            }

            if (!lockSuccessful) {
                showMessage(true, Messages.workspacelocked_warning_title, Messages.workspacelocked_warning_message);
            }
        } catch (IOException e) {
            showMessage(true, Messages.workspacelocked_warning_title, Messages.workspacelocked_no_file_warning_message);
            logger.warning("Error while locking workspace", e);
            lockSuccessful = false;
        }

        return lockSuccessful;
    }

    /**
     * Tries to release the lock for the application's workspace.
     */
    protected void releaseLock() {
        Platform.getInstanceLocation().release();
    }

    /**
     * Show mac application menu.
     *
     * @param showMenu true, if menu should be shown.
     */
    private void showMacApplicationMenu(boolean showMenu) {
        if (Util.isMac()) {
            new CocoaUIEnhancer().showApplicationMenu(showMenu);
        }
    }
    
    private void initAWTToolkitOnMac() {
        if (Util.isMac()) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            logger.info("AWT Toolkit initialized: "+toolkit);    
        }
    }
    private ZonedDateTime getAppStartTime() {
        RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
        // The JVM start time, converted to the system default zone.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(mxbean.getStartTime()), ZoneId.systemDefault());
    }

    private Map<String,Object> getAppStartEventParams() {
        Map<String,Object> parameters = new HashMap<>(); 
        // APP_NAME comes from the branding variable "app_name".
        parameters.put("APP_NAME", Activator.getDefault().getBrandingService().getVariable("app_name"));
        parameters.put("APP_VERSION", PlatformUtils.getMarketingVersion());
        return parameters;
    }
}
