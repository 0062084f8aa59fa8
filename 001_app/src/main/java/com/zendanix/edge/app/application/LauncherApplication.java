/*
 * Drives the launch in a fixed order: apply a saved language, create the display, run
 * pre-authentication security checks and actions contributed through extension points, pick the
 * environment, authenticate, then hand off to the provisioning director service, whose result sets
 * the exit code. authenticateUser is the overridable step; the command-line subclass replaces it.
 * The signInContext field is written by the dialog branch of authenticateUser and read by
 * rememberUser to save preferences. The signed-in agent's details are passed on as system
 * properties, and proxy properties are cleared only on the path that reaches the director service.
 */
package com.zendanix.edge.app.application;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.ProfilesSupplier;
import com.zendanix.edge.app.internal.handlers.ApplicationUncaughtExceptionHandler;
import com.zendanix.edge.app.internal.ui.CocoaUIEnhancer;
import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.common.locator.LocatorBasedConfig;
import com.zendanix.edge.platform.core.common.profile.IPreAuthAction;
import com.zendanix.edge.platform.core.common.prov.IP2DirectorService;
import com.zendanix.edge.platform.core.common.providers.IProfilesProviderConfig;
import com.zendanix.edge.platform.core.common.providers.InstalledP2ProfilesProvider;
import com.zendanix.edge.platform.core.common.security.IPreAuthSecurity;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetricsStore;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.sso.AuthArguments;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.prefs.SignInPreferencesFactory;
import com.zendanix.edge.platform.core.wizard.IWizardService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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
 * This class controls all aspects of the application's execution
 */
public class LauncherApplication extends AbstractApplication implements IApplication {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private static final String COMMON_PACKAGE = "com.zendanix.edge.platform.core.common";

	/**
	 * Extension point ids built from the common package prefix; checkSecurityExtensions and
	 * executePreAuthenticationExtensions look them up in the registry.
	 */
	private static final String PRE_AUTH_SECURITY_EXT = COMMON_PACKAGE + ".preAuthSecurity";
	private static final String PRE_AUTH_EXT = COMMON_PACKAGE + ".preAuthAction";

	/**
	 * Also the director result codes that performActionOnP2DirectorService maps to EXIT_ERROR.
	 */
	private static final int EXIT_CANCEL = 1;
	private static final int EXIT_ERROR = 13;

	/**
	 * Set only when the sign-in dialog runs; it stays null after a cookie sign-in or in the
	 * command-line subclass, so preferences are saved only after a dialog sign-in.
	 */
	private SignInContext signInContext;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		
		// Runs first, before the display or any dialog is created. Outside single-exe mode the
		// sign-in preferences keep no language (null), and osgi.nl is left as it is.
		String lastLanguage = SignInPreferencesFactory.getSignInPreferences().getLastLanguage();
		if (lastLanguage != null) {
			System.setProperty("osgi.nl", lastLanguage);
		}
		
		// Created before the security check, whose failure opens a message dialog.
		Display display = createDisplay();

		int result = EXIT_OK;

		hideMacApplicationMenu();

		// Reference point for both the security-check duration and the total time since the window
		// opened.
		long startTimer = new Date().getTime();
		// 12-hour clock with an AM/PM marker; one formatter serves every timing log in this
		// method.
		final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm:ss:SS aaa");
		logger.info("Application start time " + sdf.format(new Date(startTimer)));

		// exit if security checks not passed
		if (!checkSecurityExtensions()) {
			// A failed check ends the launch with EXIT_ERROR before the exception handler is
			// installed or any service is used.
			showMessage(true, Messages.security_title, Messages.security_message);
			return EXIT_ERROR;

		}

		logger.info("Security checks took " + (new Date().getTime() - startTimer) + " ms");

		Thread.setDefaultUncaughtExceptionHandler(new ApplicationUncaughtExceptionHandler());

		IConfigService config = Activator.getDefault().getConfigService();

		IProfileService profile = Activator.getDefault().getProfileService();

		// Runs before the argument check, so a valid environment argument is applied after it.
		profile.updateEposEnvironment();

		String envArg = extractEnvArgValue(context);
		// The literal text "null" in any case is treated like a missing argument; for example,
		// NULL keeps the environment chosen above.
		if (envArg != null && !envArg.equalsIgnoreCase("null")) {
			logger.info("Environment set to " + envArg);
			profile.setEposEnvironment(envArg);
		}

		config.setActiveEposEnvironment(profile.getEposEnvironment().getLowerCaseName());

		// Pre-authentication actions run after the environment is fixed and before sign-in; their
		// failures are only logged.
		executePreAuthenticationExtensions();

		int signInDialogStyle = evaluateSignInDialogStyle(context);

		int logged = authenticateUser(context, profile, signInDialogStyle);

		// The sign-in flow stamps this time; the command-line subclass sets it directly before
		// signing in.
		long okPressedTime = config.getOkPressedTime();
		logger.info("Application, authentication start (okPressed) time " + sdf.format(new Date(okPressedTime)));
		long authenticationEndTime = System.currentTimeMillis();
		logger.info("Application, authentication end time " + sdf.format(new Date(authenticationEndTime)));
		logger.info("Application, Time taken in authentication " + (authenticationEndTime - okPressedTime)
				+ " ms");
		logger.info("Application, Total time taken in authentication since opening window "
				+ (authenticationEndTime - startTimer));
		
		// Any non-zero result, such as a cancelled dialog or a failed sign-in, ends the
		// application with EXIT_OK and skips the director and proxy cleanup.
		if (logged != 0) {
			return EXIT_OK;
		}

		long startPlatformInit = authenticationEndTime;  
		logger.info("Application, Platform Initialization start time "
				+ sdf.format(new Date(startPlatformInit)));

		rememberUser(profile);

		if (EdgeMode.isSingleExe()) {
			((IPerformanceMetricsStore) Activator.getDefault().getPerformanceService()).setToSystemProperty();
		}

		IP2DirectorService p2DirectorService = (IP2DirectorService) Activator.getDefault()
				.getServiceReference(IP2DirectorService.class);

		// Replaces the initial EXIT_OK; only EXIT_RESTART or EXIT_ERROR can come back from here.
		result = performActionOnP2DirectorService(display, profile, context, p2DirectorService);

		// Proxy properties are cleared before the result is returned.
		cleanupProxySettings();

		return result;
	}

	/**
	 * Starts from 0 and sets the bit of value 8 when the nsis.locale.id argument is present at
	 * all, whatever its value; the result is passed to showSignInDialog.
	 */
	private int evaluateSignInDialogStyle(IApplicationContext context) {
		String nsisLocaleId = extractAppArgValue(context, "nsis.locale.id");

		int style = 0;

		if (null != nsisLocaleId) {
			style |= 8;
		}

		return style;
	}

	/**
	 * Agent id and pcc must be non-null because System.setProperty rejects null values; the
	 * optional atk and source IP are cleared when null so no stale value is left.
	 */
	private void rememberUser(IProfileService profile) {
		if (signInContext != null) {
			signInContext.savePreferences();
		}

		System.setProperty("edge.agentId", profile.getAgentId());
		System.setProperty("edge.agentPcc", profile.getPcc());
		String atk = profile.getAtk();
		if (atk != null) {
			System.setProperty("edge.agentAtk", atk);
		} else {
			System.clearProperty("edge.agentAtk");
		}

		String srcIP = profile.getSrcIP();
		if (srcIP != null) {
			System.setProperty("edge.agentSrcIP", srcIP);
		} else {
			System.clearProperty("edge.agentSrcIP");
		}
	}

	/**
	 * Returns EXIT_RESTART when the service is absent or returns any code other than 1 or 13; for
	 * example, a director result of 0 gives EXIT_RESTART and 1 gives EXIT_ERROR. The finally block
	 * disposes the display even if execute throws, and that exception then propagates out of
	 * start.
	 */
	private Integer performActionOnP2DirectorService(Display display, IProfileService profile,
			IApplicationContext context, IP2DirectorService p2DirectorService) throws Exception {
		try {
			if (p2DirectorService != null) {
				int executeResult = p2DirectorService.execute();

				// an updater error or cancellation is reported as an error
				if (executeResult == EXIT_ERROR || executeResult == EXIT_CANCEL) {
					return EXIT_ERROR;
				}
			}
			return EXIT_RESTART;
		} finally {
			display.dispose();
		}
	}

	/**
	 * Instantiates the "class" attribute of every configuration element of every extension and
	 * runs it; an exception from one element is logged and the remaining ones still run.
	 */
	private void executePreAuthenticationExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(PRE_AUTH_EXT);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] configs = extension.getConfigurationElements();
			for (IConfigurationElement element : configs) {
				try {
					IPreAuthAction preAuth = (IPreAuthAction) element.createExecutableExtension("class");
					preAuth.execute();
				} catch (Exception e) {
					logger.severe("Caught exception while executing pre authentication action", e);
				}
			}
		}
	}

	/**
	 * all pre-authentication security checks are submitted from this method
	 * 
	 * @return false if any of the checks fail and true only if all are passed
	 */
	private boolean checkSecurityExtensions() {
		// Every element is checked even after a failure. An exception while creating or running a
		// check counts as a failure, and with no extensions the result stays true.
		boolean result = true;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(PRE_AUTH_SECURITY_EXT);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] configs = extension.getConfigurationElements();
			for (IConfigurationElement element : configs) {
				try {
					IPreAuthSecurity auth = (IPreAuthSecurity) element.createExecutableExtension("class");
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
	 * Tries a cookie sign-in with the atk from the launch arguments first. With no atk the status
	 * is set to USER_NOT_FOUND, so the dialog runs. The result is 0 on cookie success, otherwise
	 * the dialog's status.
	 */
	protected int authenticateUser(IApplicationContext context, IProfileService profile, int signInDialogStyle) {
		int logged = -1;

		AuthArguments authArguments = extractAuthArguments(context);

		IProfileService.SIGN_IN_ENUM cookieValid;
		if (authArguments.getAtk() == null || authArguments.getAtk().isEmpty()) {
			cookieValid = IProfileService.SIGN_IN_ENUM.USER_NOT_FOUND;
		} else {
			SignInContext signInContext = new SignInContext();
			signInContext.setAuthArguments(authArguments);
			cookieValid = profile.signInWithCookie(signInContext);

			// Copies the argument atk into the profile only when the profile still has none, so an
			// atk set during the cookie sign-in is kept.
			if (authArguments.getAtk() != null && !authArguments.getAtk().isEmpty()) {
				if (profile.getAtk() == null || profile.getAtk().isEmpty()) {
					profile.setAtk(authArguments.getAtk());
				}
			}
		}

		if (cookieValid != IProfileService.SIGN_IN_ENUM.OK) {
			// Profile data is supplied before the dialog opens only when the locator-based config
			// asks for it.
			if (getProviderConfig().shouldFetchProfiles()) {
				getProfilesSupplier().supplyProfileData();
			}
			// Assigns the field, not a local, so rememberUser can save this context's preferences
			// after a successful sign-in.
			signInContext = profile.showSignInDialog(signInDialogStyle);

			logged = signInContext.getDialogStatus();
		} else {
			logged = 0;
		}

		return logged;
	}

	protected ProfilesSupplier getProfilesSupplier() {
		return new ProfilesSupplier(new InstalledP2ProfilesProvider());
	}

	/**
	 * Looks up the locator content service and wraps it in a new config on each call.
	 */
	protected IProfilesProviderConfig getProviderConfig() {
		ILocatorContentProvider contentProvider = (ILocatorContentProvider) Activator.getDefault()
				.getServiceReference(ILocatorContentProvider.class);

		return new LocatorBasedConfig(contentProvider);
	}

	protected void openWizardIfNeeded() {
		IWizardService wizard = Activator.getDefault().getWizardService();
		wizard.showWizardIfNeeded(null);
	}

	/**
	 * Opens with a null parent shell; asWarning chooses a warning dialog over an error dialog.
	 */
	protected void showMessage(boolean asWarning, String title, String message) {
		if (asWarning) {
			MessageDialog.openWarning(null, title, message);
		} else {
			MessageDialog.openError(null, title, message);
		}
	}

	protected Display createDisplay() {
		return PlatformUI.createDisplay();
	}

	@Override
	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}

	private void cleanupProxySettings() {
		// Keys are collected into a separate set first, so the property map is not changed while
		// it is being iterated.
		for (String key : getPropertiesToClean()) {
			System.clearProperty(key);
		}
	}

	private Set<String> getPropertiesToClean() {
		Set<String> toClean = new HashSet<>();

		final Iterator<Map.Entry<Object, Object>> iterator = System.getProperties().entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Object, Object> nextEntry = iterator.next();
			String key = (String) nextEntry.getKey();
			// Prefix match: for example, http.proxyHost, https.proxyPort and http.nonProxyHosts
			// are removed, while socksProxyHost is kept.
			if (key.startsWith("http.proxy")
					|| key.startsWith("https.proxy")
					|| key.startsWith("http.nonProxy")
					|| key.startsWith("https.nonProxy")) {
				toClean.add(key);
			}
		}

		return toClean;
	}

	/**
	 * Hides Eclipse application menu on Mac OS.
	 */
	private void hideMacApplicationMenu() {
		// Runs only on macOS; other platforms keep their menus unchanged.
		if (Util.isMac()) {
			new CocoaUIEnhancer().showApplicationMenu(false);
		}
	}
}
