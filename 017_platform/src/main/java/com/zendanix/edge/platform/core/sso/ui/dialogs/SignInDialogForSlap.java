/*
 * Hosts the sign-in web page in an embedded JxBrowser inside a JFace dialog and turns what the
 * browser loads into a finished sign-in or a fallback. The constructor builds a primary and a
 * backup sign-in URL from configuration. createDialogArea loads one of them and registers this
 * dialog as the response-header callback and the frame-load observer, and also adds a navigation
 * listener. A settings-page response header or a committed settings navigation calls
 * triggerCompletion, which runs completeSignIn on a worker thread: the atk comes from cookies,
 * authenticate() calls the authenticator, and the outcome leads to goToApp, goToError,
 * goToDesktopBlocking or goToFallbackDialog. slapStatus in the shared SignInContext chooses the
 * URL, and two atomic flags limit completion and closing to once.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.sso.ScreenUtils;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.Messages;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl.DefaultAtkProfileAuthenticatorForSlap;
import com.zendanix.edge.platform.core.sso.internal.helper.AgentIdContextSource;
import com.zendanix.edge.platform.core.sso.prefs.ISignInPreferences;
import com.zendanix.edge.platform.core.sso.prefs.SignInPreferencesFactory;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;
import com.zendanix.edge.platform.optional.csvreader.CSVFileReader;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.jxbrowser.JxBrowserForSlap;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Acts as its own header callback and frame-load observer, so on(Params) sees every response's
 * headers and on(FrameLoadFinished) sees each finished frame; both run on browser callback
 * threads, not necessarily the SWT UI thread.
 */
public class SignInDialogForSlap extends TrayDialog implements ISignInDialog, ReceiveHeadersCallback, Observer<FrameLoadFinished> {
	/**
	 * Filled with the sign-in status name and passed to goToError; that method only logs the text.
	 */
	private static final String ERROR_FROM_REST = "SLAP auth went OK, but then... %s";
	private final static String SLAP_URL_PREFIX_KEY = "slapUrlPrefix";
	private final static String SLAP_BACKUP_URL_PREFIX_KEY = "slapBackupUrlPrefix";
	private final static String SLAP_URL_CONTEXT_KEY = "slapUrlContext";
	private final static String SLAP_URL_SUFFIX_KEY = "slapUrlSuffix";
	private final static String SLAP_URL_SETTING_SUFFIX = "/settings";
	private final static String SLAP_URL_ACCOUNT_SUFFIX = "/account";
	private static final String SLAP_URL_WELCOME_SUFFIX = "welcome";
	private static final String SLAP_URL_2FA_SUFFIX = "2fa";
	private static final String SLAP_URL_SIGN_IN_PATTERN = "%s?lang=%s&dataToAutofill=%s&useKopis=%s&useSabreId=%s";
	/**
	 * The user parameter is pcc then epr joined by an underscore, so pcc "AB12" and epr "777" give
	 * user=AB12_777.
	 */
	private static final String SLAP_URL_RE_SIGN_IN_PATTERN = "%s?lang=%s&mode=re-sign-in&user=%s_%s&dataToAutofill=%s&useKopis=%s&useSabreId=%s";
	private static final String SLAP_URL_SI_MASK_PATTERN = "%s?lang=%s&mode=si-mask&user=%s_%s&dataToAutofill=%s&useKopis=%s&useSabreId=%s";
	private static final String KOPIS_VALUE = "true";
	private static final String SABRE_ID_FLAG = "useSabreId";
	private static final String ENTRA_BRIDGE_FIDO_SCHEME = "https";
	private static final String ENTRA_BRIDGE_FIDO_HOST = "login.microsoft.com";
	/**
	 * Used with String.matches, so it must cover the whole path: "/t1/bridge/fido" and
	 * "/t1/bridge/fido/" match, but "/a/b/bridge/fido" does not, because [^/]+ is exactly one
	 * segment.
	 */
	private static final String ENTRA_BRIDGE_FIDO_PATH_PATTERN = "/[^/]+/bridge/fido/?";
	private static final String OKTA_AUTHORIZE_SCHEME = "https";
	private static final String OKTA_AUTHORIZE_PATH_PATTERN = "/oauth2/[^/]+/v1/authorize/?";

	/**
	 * Static, so shared by all instances: createDialogArea sets it, goToApp clears it, and
	 * isOpen() reports it.
	 */
	private static boolean open = false;
	private ILoggerService loggerService;
	private SignInContext signInContext;
	private IProfileService profileService;
	private IConfigService configService;
	private IRestService restService;
	private IDynamoUiService uiService;
	private ISelectableContainer<ProfileContext> profileContextContainer;
	/**
	 * Maps an exact request URL to an action, "reload" or "home", checked in on(Params); filled
	 * once from the bundled CSV, where a repeated URL keeps its last row's action.
	 */
	private Map<String, String> blockedRedirections = new HashMap<>();

	private JxBrowserForSlap browser;
	private String slapUrlPrefix;
	private String slapUrlContext;
	private String slapUrlSuffix;
	private String slapUrlSettingsSuffix;
	private String slapSsoUrlSettingsSuffix;
	private String slapBackupUrlPrefix;
	private String slapUrl;
	private String slapBackupUrl;
	/**
	 * Bit flags read by isRunDirectlyFromInstaller (value 8) and isShowLanguageDropdownStyle
	 * (value 2).
	 */
	private int style;
    private Composite compositeForBrowser;
    private Composite compositeForSwtComponents;
	/**
	 * Read by getSlapUrl and createDialogArea, so setMode must be called before the dialog area is
	 * built for the chosen mode to affect the first URL and the footer.
	 */
	private SignInDialogMode signInDialogMode = SignInDialogMode.SIGN_IN_MODE;
	/**
	 * In si-mask mode getSlapUrl splits it on '-' into epr and pcc; with the default "" both parts
	 * become empty and the autofill value is just "-".
	 */
	private String modeData = "";
	DefaultAtkProfileAuthenticatorForSlap authenticator;
	private Listener displayKeyListener;
	private String envName;
	private Label switchLabel;
	private boolean ableToSwitch = false;
	/**
	 * Set by the first completion path that reaches triggerCompletion and reset by goToSlap, so
	 * each loaded sign-in page can complete at most once.
	 */
	private final AtomicBoolean settingsHandled = new AtomicBoolean();
	// Guards goToApp() so the dialog is closed at most once.
	private final AtomicBoolean appLaunching = new AtomicBoolean();

	public SignInDialogForSlap(Shell parentShell, int style,
							   IProfileService profileService,
							   IConfigService configService,
							   IRestService restService,
							   IWorkStationIdService workstationIdService,
							   ILoggerService loggerService,
							   ISelectableContainer<ProfileContext> profileContextContainer,
							   IDynamoUiService uiService) {
		super(parentShell);


		// Only stores the collaborators and derives URLs; the browser and widgets are created
		// later in createDialogArea.
		ScreenUtils.printInfo();
		this.style = style;
		this.profileService = profileService;
		this.configService = configService;
		this.restService = restService;
		this.loggerService = loggerService;
		this.uiService = uiService;
		this.profileContextContainer = profileContextContainer;

		CSVFileReader reader = new CSVFileReader(loggerService);
		// Each CSV row must have at least two columns: the first is the URL key and the second is
		// the action.
		reader.getDataFromFile(getInputStream("/resources/BLOCKEDREDIRECTS.csv")).stream().forEach(redirect -> {
			blockedRedirections.put(redirect[0], redirect[1]);
		});
		authenticator = new DefaultAtkProfileAuthenticatorForSlap(restService, new SignInContext(), loggerService, configService, workstationIdService);
		// The dialog keeps the authenticator's own SignInContext, so the atk and cookies the
		// authenticator stores are the ones completeSignIn reads.
		signInContext = authenticator.getSignInContext();
		slapUrlSuffix = getLocalConfigProperty(SLAP_URL_SUFFIX_KEY);
		slapUrlPrefix = getLocalConfigProperty(SLAP_URL_PREFIX_KEY);
		slapUrlContext = getLocalConfigProperty(SLAP_URL_CONTEXT_KEY);
		// With slapUrlSuffix "x" this gives "/account/x/settings", while the SSO form below is
		// always "/account/settings"; isSettingsUrl accepts either.
		slapUrlSettingsSuffix = SLAP_URL_ACCOUNT_SUFFIX + "/" + slapUrlSuffix + SLAP_URL_SETTING_SUFFIX;
		slapSsoUrlSettingsSuffix = SLAP_URL_ACCOUNT_SUFFIX + SLAP_URL_SETTING_SUFFIX;
		// Plain concatenation: a property missing from configuration comes back null and appears
		// as the text "null" in the URL.
		slapUrl = slapUrlPrefix + slapUrlContext + slapUrlSuffix;
		slapBackupUrlPrefix = getLocalConfigProperty(SLAP_BACKUP_URL_PREFIX_KEY);
		slapBackupUrl = slapBackupUrlPrefix + slapUrlContext + slapUrlSuffix;
		// Environment switching with F11 is enabled only when the local "f11" property parses as
		// true; envName is then taken from the core config bundle and is the starting point for
		// switchEnvironment.
		if (Boolean.parseBoolean(getLocalConfigProperty("f11"))) {
			envName = getConfigProperty("envName", "com.zendanix.edge.platform.core.config");
			ableToSwitch = true;
		} else
			ableToSwitch = false;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return JxBrowserForSlap.getBrowserInitialLocation(initialSize);
	}

	@Override
	public ReceiveHeadersCallback.Response on(ReceiveHeadersCallback.Params params) {
		// Runs for every response the browser receives, including subresources; it only observes,
		// and it always returns the headers unchanged.
		List<HttpHeader> httpHeaders = params.httpHeaders();
		String url = params.urlRequest().url();
		int responseCode = params.responseCode();
		// The header name is compared case-insensitively, and the first match is used; location
		// stays null when the response has no such header.
		Optional<HttpHeader> locationHeader = httpHeaders.stream().filter(h -> h.name().toLowerCase().equals("location")).findAny();
		String location = locationHeader.isPresent()? locationHeader.get().value() : null;

		loggerService.info(String.format("[JXBS] Response headers received: url=%s, responseCode=%d, location=%s", url, responseCode, location));
		// Sign-in, backup and 2fa responses are checked for failures, but settings URLs are
		// excluded, because a settings response means sign-in succeeded and goes to
		// triggerCompletion instead.
		if ((isSlapUrl(url) || isSlapBackupUrl(url) || is2faUrl(url)) && !isSettingsUrl(url)) {
			if (responseCode == HttpStatus.FOUND.value()) {
				String originDomain = null;
				try {
					originDomain = new URI(url).getHost();
				} catch (URISyntaxException e) {
					loggerService.severe(String.format("Url '%s' is not valid.", url), e);
				}
				// On a 302 the Set-Cookie headers are collected for the atk; originDomain may be
				// null if the URL failed to parse, and it is passed on as is.
				authenticator.addExpectedCookiesToContext(httpHeaders, originDomain);
				// A redirect whose target ends in "welcome" is treated as a failed sign-in and
				// moves to the backup URL or closes.
				if (location != null && location.endsWith(SLAP_URL_WELCOME_SUFFIX)) {
					postSlapAuthEvent(responseCode, url, location, "other redirection error", null);
					goToFallbackDialog();
				}
			} else if (!(responseCode == HttpStatus.OK.value() // 200
					|| responseCode == HttpStatus.TEMPORARY_REDIRECT.value() // 307
					|| responseCode == HttpStatus.UNAUTHORIZED.value() // 401
					|| responseCode == HttpStatus.ACCEPTED.value() // 202
					|| responseCode == HttpStatus.PROXY_AUTHENTICATION_REQUIRED.value() // 407
			)) {
				// any other code, for example 503
				postSlapAuthEvent(responseCode, url, null, "other response code", null);
				goToFallbackDialog();
			}
		} else if (isSettingsUrl(url)) {
			triggerCompletion(responseCode, url, location, "response headers");
		}
		// Checked for every URL, separately from the branches above, and only on an exact string
		// match with a CSV key.
		if (blockedRedirections.containsKey(url)) {
			String redirection = blockedRedirections.get(url);
			if (redirection.equals("reload")) {
				browser.browser.navigation().reload();
			} else if (redirection.equals("home")) {
				goToSlap(signInContext.getLanguage());
			}
		}
		return ReceiveHeadersCallback.Response.override(httpHeaders);
	}

	/**
	 * Runs on the completion worker thread; the cookie wipe is only queued on the UI thread, so it
	 * happens after this call returns, not before authenticate().
	 */
	private void authenticate(final int responseCode, final String url, final String location) {
		loggerService.info(String.format("[JXBS] authenticate(%d, %s, %s)", responseCode, url, location));
		Display.getDefault().asyncExec(() -> {
			browser.browser.profile().cookieStore().deleteAll();
		});
		IProfileService.SignInResult result = authenticator.authenticate();
		final IProfileService.SIGN_IN_ENUM status = result.getSignInStatus();
		loggerService.info(String.format("[JXBS] authenticate.status = %s", status));
			// Each non-OK branch posts an AUTHENTICATION_FAILURE event with a distinct error text
			// before it navigates, so failures can be told apart in instrumentation.
			if (status == IProfileService.SIGN_IN_ENUM.DESKTOP_BLOCKED) {
				postSlapAuthEvent(responseCode, url, location, "desktop blocked", status.name());
				goToDesktopBlocking();
			} else if (status == IProfileService.SIGN_IN_ENUM.NOT_AUTHORIZED) {
				postSlapAuthEvent(responseCode, url, location, "rest error", status.name());
				goToError(String.format(ERROR_FROM_REST, status.toString()));
			} else if (status == IProfileService.SIGN_IN_ENUM.OK) {
				String pcc = result.getSiteMinderData().getPcc();
				String user = result.getSiteMinderData().getUser();
				loggerService.info(String.format("[JXBS] authenticated: %s_%s", pcc, user));

				// The profile service is updated before the context gets pcc and user, and
				// goToApp(true) comes last so the return code is 0 only after all sign-in state is
				// stored.
				restService.manageStoreProxyPassword(false);
				profileService.postSignInProccess(result);
				signInContext.setPcc(pcc);
				signInContext.setUser(user);
				signInContext.setRememberMeSelected(true);
				postSlapLoginCompletedEvent();
				goToApp(true);
			} else {
				postSlapAuthEvent(responseCode, url, location, "other authorization error", status.name());
				// Clears the atk so a retry on the backup URL has to collect it again from that
				// page's cookies.
				signInContext.setAtk(null);
				goToFallbackDialog();
			}
	}

	/**
	 * Instance variant that logs unparseable URLs before treating them as non-settings.
	 */
	private boolean isSettingsUrl(String url) {
		try {
			return isSettingsUrlOrThrow(url, slapUrlSettingsSuffix, slapSsoUrlSettingsSuffix);
		} catch (URISyntaxException e) {
			loggerService.severe(String.format("Url '%s' is not valid.", url), e);
			return false;
		}
	}

	/**
	 * Static variant with the suffixes passed in; an unparseable URL silently counts as
	 * non-settings.
	 */
	static boolean isSettingsUrl(String url, String slapUrlSettingsSuffix, String slapSsoUrlSettingsSuffix) {
		try {
			return isSettingsUrlOrThrow(url, slapUrlSettingsSuffix, slapSsoUrlSettingsSuffix);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private static boolean isSettingsUrlOrThrow(String url, String slapUrlSettingsSuffix, String slapSsoUrlSettingsSuffix) throws URISyntaxException {
		if (url == null) {
			return false;
		}
		String path = new URI(url).getPath();
		if (!matchesSettingsPath(path, slapUrlSettingsSuffix) && !matchesSettingsPath(path, slapSsoUrlSettingsSuffix)) {
			return false;
		}
		return true;
	}

	// True if the path ends with the settings suffix, optionally followed by a slash.
	private static boolean matchesSettingsPath(String path, String settingsSuffix) {
		return path != null
				&& settingsSuffix != null
				&& Pattern.compile(Pattern.quote(settingsSuffix) + "/?\\z").matcher(path).find();
	}

	private void onNavigationFinished(NavigationFinished event) {
		// Ignores subframe loads, same-document changes such as hash changes, uncommitted
		// navigations and error pages, so only a real main-page arrival at settings counts.
		if (!event.isInMainFrame() || event.isSameDocument() || !event.hasCommitted() || event.isErrorPage()) {
			return;
		}

		String url = event.url();
		if (!isSettingsUrl(url)) {
			return;
		}

		// A second route to completion besides the header callback; no response code is available
		// here, so 200 is passed, and settingsHandled keeps the two routes from both proceeding.
		triggerCompletion(HttpStatus.OK.value(), url, null, "settings page committed");
	}

	private void triggerCompletion(final int responseCode, final String url, final String location, String reason) {
		// compareAndSet lets exactly one caller through until goToSlap resets the flag.
		if (!settingsHandled.compareAndSet(false, true)) {
			loggerService.info("[JXBS] Sign-in already completed via other path, ignoring: " + reason);
			return;
		}
		loggerService.info("[JXBS] Completing sign in (" + reason + "). " + url);
		// Authentication runs off the browser callback thread; the daemon flag keeps the thread
		// from holding the JVM open.
		Thread worker = new Thread(
				() -> completeSignIn(responseCode, url, location),
				"slap-sign-in-completion");
		worker.setDaemon(true);
		// completeSignIn already catches RuntimeException, so only Errors and other throwables
		// reach this handler; fatal VM errors are just logged, and anything else still falls back.
		worker.setUncaughtExceptionHandler((thread, error) -> {
			if (error instanceof OutOfMemoryError || error instanceof ThreadDeath || error instanceof LinkageError) {
				loggerService.severe("Fatal VM error on " + thread.getName() + ", giving up on " + url, error);
			} else {
				loggerService.severe("Unexpected error completing sign in for " + url, error);
				postSlapAuthEvent(responseCode, url, location, "unexpected error", error.getClass().getSimpleName());
				goToFallbackDialog();
			}
		});
		worker.start();
	}

	private void completeSignIn(final int responseCode, final String url, final String location) {
		try {
			String originDomain = null;
			try {
				originDomain = new URI(url).getHost();
			} catch (URISyntaxException e) {
				loggerService.severe(String.format("Url '%s' is not valid.", url), e);
			}

			// An atk may already be present from cookies gathered on an earlier 302 in on(Params);
			// otherwise the browser's stored cookies are read instead.
			if (signInContext.getAtk() == null) {
				authenticator.addExpectedCookiesToContext(readCookiesAsSetCookieHeaders(), originDomain);
			}

			if (signInContext.getAtk() != null) {
				authenticate(responseCode, url, location);
			} else {
				loggerService.severe("No atk available after reaching " + url);
				postSlapAuthEvent(responseCode, url, location, "no atk", null);
				goToFallbackDialog();
			}
		} catch (RuntimeException e) {
			loggerService.severe("Sign in completion failed for " + url, e);
			postSlapAuthEvent(responseCode, url, location, "completion error", null);
			goToFallbackDialog();
		}
	}

	// Turns the browser's cookie store contents into Set-Cookie headers.
	private List<HttpHeader> readCookiesAsSetCookieHeaders() {
		List<Cookie> cookies = browser.browser.profile().cookieStore().cookies();
		loggerService.info("[JXBS] Cookies read from the cookie store: " + cookies.size());
		return cookies.stream()
				.map(c -> HttpHeader.of("Set-Cookie",
						String.format("%s=%s; Domain=%s; Path=%s", c.name(), c.value(), c.domain(), c.path())))
				.collect(Collectors.toList());
	}

	private void goToSlap(String lang) {
		// Resetting the completion flag before loading lets the newly loaded page complete sign-in
		// again; appLaunching is not reset, so a dialog that has started closing stays closing.
		settingsHandled.set(false);
		browser.loadUrl(getSlapUrl(lang));
	}

	private boolean isSlapBackupUrl(String url) {
		// Plain prefix test on the raw URL string, with no parsing.
		return url.startsWith(slapBackupUrlPrefix);
	}

	private boolean isSlapUrl(String url) {
		return url.startsWith(slapUrlPrefix);
	}

	private boolean is2faUrl(String url) {
		// Plain suffix test, so any URL whose text ends in "2fa" counts, whatever its host.
		return url.endsWith(SLAP_URL_2FA_SUFFIX);
	}

	// Entra bridge/fido page, which is left undecorated.
	static boolean isEntraBridgeFidoUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			String path = uri.getPath();
			return ENTRA_BRIDGE_FIDO_SCHEME.equalsIgnoreCase(uri.getScheme())
					&& ENTRA_BRIDGE_FIDO_HOST.equalsIgnoreCase(uri.getHost())
					&& path != null
					&& path.matches(ENTRA_BRIDGE_FIDO_PATH_PATTERN);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	// Okta authorize page, which is left undecorated.
	static boolean isOktaAuthorizeUrl(String url) {
		// Any non-null host is accepted; only the https scheme and the full path shape decide,
		// e.g. "/oauth2/default/v1/authorize".
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			String path = uri.getPath();
			return OKTA_AUTHORIZE_SCHEME.equalsIgnoreCase(uri.getScheme())
					&& uri.getHost() != null
					&& path != null
					&& path.matches(OKTA_AUTHORIZE_PATH_PATTERN);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private void goToError(String reason) {
		loggerService.warning("Redirecting to ERROR page. " + reason);
		// Message bundles are reset and reloaded before the bundled error page is shown; the
		// reason text goes only to the log.
		Messages.clearLocalSuffixes();
		Messages.initializeMessages("messages", Messages.class);
		// TODO: how to handle i18n here?
		URL u = FileLocator.find(Platform.getBundle("com.zendanix.edge.platform.core.sso"), new Path("bundleentry/error.html"), null);
		browser.loadUrl(u.toString());
	}

	private void goToDesktopBlocking() {
		String prefix = getLocalConfigProperty("desktopBlockingUrlPrefix");
		String suffix = getLocalConfigProperty("desktopBlockingUrlSuffix");
		// Both parts must be configured; otherwise the bundled error page is shown instead.
		if (prefix != null && suffix != null) {
			browser.loadUrl(prefix + suffix);
		} else {
			loggerService.warning("Desktop blocking URL not configured, loading error page");
			goToError("desktop blocked - URL not configured");
		}
	}

	private void goToApp() {
		goToApp(false);
	}

	private void goToApp(boolean successfulSignIn) {
		// Only the first call goes ahead; close(), the fallback path and successful sign-in may
		// all call this, possibly from different threads.
		if (!appLaunching.compareAndSet(false, true)) {
			loggerService.info("[JXBS] goToApp() ignored, already launching");
			return;
		}
		loggerService.info(String.format("[JXBS] goToApp(%s)", successfulSignIn));
		if(successfulSignIn) {
			// Only a successful sign-in sets 0; the fallback path sets CANCEL before calling, and
			// a plain close() keeps whatever code is already set.
			setReturnCode(0);
		}
		// Widget work is queued on the UI thread because callers include the completion worker.
		// Focus moves to the SWT footer and the display key filter is removed before the shell is
		// disposed, and the browser is closed last.
		Display.getDefault().asyncExec(() -> {
			loggerService.info(String.format("[JXBS] goToApp().close"));
			if (compositeForSwtComponents != null) {
			    compositeForSwtComponents.forceFocus();
			}
			if (displayKeyListener != null) {
				Display.getDefault().removeFilter(SWT.KeyDown, displayKeyListener);
			}
			triggerSlapWindowEvent("close");
			super.close();
			browser.close();
		});
		// Cleared at once, before the queued close has run.
		open = false;
	}

	/**
	 * slapStatus tracks the fallback: 0 is the primary URL, 1 is the backup URL, 2 means both
	 * failed. The first failure sets 1 before goToSlap(), so getSlapUrl() picks the backup URL. A
	 * second failure sets 2 and closes with the cancel code.
	 */
	private void goToFallbackDialog() {
		if (signInContext.getSlapStatus() == 1) {
			signInContext.setSlapStatus(2);
			setReturnCode(CANCEL);
			goToApp();
			return;
		}
		signInContext.setSlapStatus(1);
		goToSlap(signInContext.getLanguage());
		// Reached on each first failure, after the backup URL has already been requested.
		getInstrumentationHandler().handleEvent(EventTypes.SLAP_BACKUP_URL_USED, null, SignInDialogForSlap.class.getName());
	}

	private void makeZeroBorder(Layout layout) {
		// Only a GridLayout is changed; any other layout keeps its margins.
		if (layout instanceof GridLayout) {
			((GridLayout) layout).marginHeight = 0;
			((GridLayout) layout).marginWidth = 0;
			((GridLayout) layout).verticalSpacing = 0;
			((GridLayout) layout).horizontalSpacing = 0;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Marks the dialog as open and posts the opened event before any widget exists.
		open = true;
		getInstrumentationHandler().handleEvent(EventTypes.SIGN_IN_DIALOG_OPENED, null, SignInDialogForSlap.class.getName());

		Composite area = (Composite) super.createDialogArea(parent);
		compositeForBrowser = new Composite(area, SWT.NONE);
		compositeForBrowser.setLayout(new FillLayout());

		// The platform locale is stored first because createBrowser and getSlapUrl both read the
		// language.
		signInContext.setLanguage(Platform.getNL());

		browser = new JxBrowserForSlap();
		String lang = signInContext.getLanguage();
		browser.createBrowser(compositeForBrowser, this, lang, isReSignInMode(), isSiMaskMode());
		// Both listeners are registered before the first loadUrl, so events from the first page
		// are not missed.
		browser.browser.navigation().on(FrameLoadFinished.class, this);
		browser.browser.navigation().on(NavigationFinished.class, event -> onNavigationFinished((NavigationFinished) event));
		// A failed proxy check only logs; the browser still sets up the proxy and loads the page.
		if (checkProxySettingsInitialized() == false) {
			loggerService.warning("Proxy settings not initialized");
		}
		browser.setupProxy();
		browser.loadUrl(getSlapUrl(lang));
		// The footer with the proxy link, the environment label and the language selector exists
		// only in sign-in mode; re-sign-in and si-mask show the browser alone.
		if (isSignInMode()) {
			GridLayout gridLayout = new GridLayout(4, false);
			compositeForSwtComponents = new Composite(area, SWT.NONE);
			compositeForSwtComponents.setLayout(gridLayout);
			compositeForSwtComponents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			createProxySettingsLink();
			createSwitchContent();
			createLangCombo(parent);
		}
		makeZeroBorder(area.getLayout());
		// The browser composite is returned rather than the whole area.
		return compositeForBrowser;
	}

	private String getSlapUrl(String lang) {
		// Status 1 selects the backup URL; status 0 and 2 both use the primary URL.
		String url = (signInContext.getSlapStatus() == 1) ? slapBackupUrl: slapUrl;
		lang = Activator.getDefault().getSlapLanguage(lang);
		if (isReSignInMode()) {
			String pcc = profileService.getPcc();
			String epr = profileService.getAgentId();
			// The autofill value is epr-pcc, the reverse of the user parameter: pcc "AB12" and epr
			// "777" give user=AB12_777 and dataToAutofill=777-AB12.
			return buildReSignInUrl(url, lang, pcc, epr, epr + "-" + pcc, useSabreIdParam());
		}
		if (isSiMaskMode()) {
			// modeData "777-AB12" gives epr "777" and pcc "AB12"; with no dash the pcc is empty,
			// and only a null modeData falls back to the profile service's values.
			String[] eprPcc = modeData == null ? new String[] {profileService.getAgentId(), profileService.getPcc()} : modeData.split("-");
			String pcc = eprPcc.length > 1 ? eprPcc[1] : "";
			String epr = eprPcc.length > 0 ? eprPcc[0] : "";
			return buildSiMaskUrl(url, lang, pcc, epr, epr + "-" + pcc, useSabreIdParam());
		}
		String profile = readLastProfileFromSignInPreferences();
		// Sign-in mode prefills the last saved profile, or "" if none is saved.
		return buildSignInUrl(url, lang, (profile == null) ? "" : profile, useSabreIdParam());
	}

	static String buildSignInUrl(String url, String lang, String dataToAutofill, String useSabreId) {
		return String.format(SLAP_URL_SIGN_IN_PATTERN, url, lang, dataToAutofill, KOPIS_VALUE, useSabreId);
	}

	static String buildReSignInUrl(String url, String lang, String pcc, String epr, String dataToAutofill, String useSabreId) {
		return String.format(SLAP_URL_RE_SIGN_IN_PATTERN, url, lang, pcc, epr, dataToAutofill, KOPIS_VALUE, useSabreId);
	}

	static String buildSiMaskUrl(String url, String lang, String pcc, String epr, String dataToAutofill, String useSabreId) {
		return String.format(SLAP_URL_SI_MASK_PATTERN, url, lang, pcc, epr, dataToAutofill, KOPIS_VALUE, useSabreId);
	}

	private String useSabreIdParam() {
		// The flag defaults to true when the system property is unset; any value other than
		// "true", in any case, yields "false".
		return Boolean.toString(Boolean.parseBoolean(System.getProperty(SABRE_ID_FLAG, Boolean.TRUE.toString())));
	}

	private boolean isSignInMode() {
		if (this.signInDialogMode == SignInDialogMode.SIGN_IN_MODE) {
			return true;
		}
		return false;
	}

	private boolean isReSignInMode() {
		if (this.signInDialogMode == SignInDialogMode.RESIGN_IN_MODE) {
			return true;
		}
		return false;
	}

	private boolean isSiMaskMode() {
		if (this.signInDialogMode == SignInDialogMode.SI_MASK_MODE) {
			return true;
		}
		return false;
	}

	private boolean isSsoUser() {
		return profileService.isSsoUser();
	}

	@Override
	public SignInContext getSignInContext() {
		return signInContext;
	}

	protected void configureShell(Shell newShell) {
		newShell.setBackgroundMode(SWT.INHERIT_NONE);
		newShell.setText(JxBrowserForSlap.getBrowserTitle());
		newShell.setData("id","signInDialog");
		if (ableToSwitch) {
			// Registered as a Display filter, so F11 or Command+0 works whatever widget has focus;
			// stateMask must equal SWT.COMMAND exactly, so extra modifiers do not trigger it.
			displayKeyListener = new Listener() {
				@Override
				public void handleEvent(org.eclipse.swt.widgets.Event event) {
					if (event.keyCode == SWT.F11 || (event.stateMask == SWT.COMMAND && event.keyCode == '0')) {
						switchEnvironment();
					}
				}
			};
			// goToApp removes this filter on close.
			Display.getCurrent().addFilter(SWT.KeyDown, displayKeyListener);
		}
		super.configureShell(newShell);
	}

	private void switchEnvironment() {
		// Cycles to the entry after the current envName, or to the first entry if the current one
		// is last or not found. With "DEV,CERT,PROD", envName "cert" gives PROD and "PROD" gives
		// DEV. Entries are not trimmed, so " CERT" does not match "CERT".
		String[] envs = {"PROD"};
		String supportedEnvironments = getGlobalProperty("supportedEnvironments");
		if (supportedEnvironments != null) { envs = supportedEnvironments.split(","); }
		boolean found = false;
		String newEnv = null;
		String first = envs[0];
		for (String item: envs) {
			if (found) {
				newEnv = item;
				break;
			}
			if (item.equalsIgnoreCase(envName)) {
				found = true;
			}
		}
		if (newEnv == null) { newEnv = first; }
		String msg = envName = newEnv;
		profileService.setEposEnvironment(newEnv);
		// The URL properties are re-read only after the new active environment is set; the context
		// part is kept from the constructor.
		configService.setActiveEposEnvironment(profileService.getEposEnvironment().getLowerCaseName());
		slapUrlPrefix = getLocalConfigProperty(SLAP_URL_PREFIX_KEY);
		slapUrlSuffix = getLocalConfigProperty(SLAP_URL_SUFFIX_KEY);
		slapUrlSettingsSuffix = slapUrlSuffix + SLAP_URL_SETTING_SUFFIX;
		slapUrl = slapUrlPrefix + slapUrlContext + slapUrlSuffix;
		slapBackupUrl = getLocalConfigProperty(SLAP_BACKUP_URL_PREFIX_KEY) + slapUrlContext + slapUrlSuffix;
		// Returns to the primary URL, so fallback starts over in the new environment.
		signInContext.setSlapStatus(0);
		if (switchLabel != null) {
			switchLabel.setText(msg);
			switchLabel.setVisible(true);
			// The parent is laid out again so the changed label text is displayed.
			switchLabel.getParent().layout();
		}

		goToSlap(signInContext.getLanguage());
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Builds no buttons and returns the inherited field as it is, so the dialog shows no OK or
		// Cancel bar.
		return buttonBar;
	}

	@Override
	public void setMode(SignInDialogMode signInDialogMode) {
		this.signInDialogMode = signInDialogMode;
		// Also passed to the profile service so it has the same mode.
		profileService.setSignInDialogMode(signInDialogMode);
	}

	@Override
	public void setModeData(String data) {
		modeData = data;
	}

	private void createProxySettingsLink() {
		if (!isSignInMode()) return;
		Link proxySettingsLink = new Link(compositeForSwtComponents, SWT.NONE);
		proxySettingsLink.setData("id", "proxySettingsLink");
		proxySettingsLink.setFont(getFooterFont(proxySettingsLink.getDisplay()));
		proxySettingsLink.setText("<a>" + Messages.adjust_proxy_settings + "</a>");
		proxySettingsLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		proxySettingsLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The proxy is set up again and the page reloaded only when the settings provider
				// returns true.
				if (restService.executeProxySettingsProvider(false)) {
					browser.setupProxy();
					goToSlap(signInContext.getLanguage());
				}
			}
		});
	}

	private void createSwitchContent() {
		// Stays hidden until switchEnvironment writes the new environment name into it.
		switchLabel = new Label(compositeForSwtComponents, SWT.NONE);
		switchLabel.setForeground(Display.getCurrent().getSystemColor(36));
		switchLabel.setFont(getF11Font(switchLabel.getDisplay()));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalIndent = 90;
		switchLabel.setLayoutData(gridData);
		switchLabel.setVisible(false);
	}

	private void createLangCombo(final Composite parent) {
		// Parallel to the combo items: a language is added only when its label is found, so the
		// selection index always maps to the right code.
		final List<String> loginLanguages = new ArrayList<String>();
		Label langLabel = new Label(compositeForSwtComponents, SWT.RIGHT);
		langLabel.setVisible(false);
		langLabel.setText(Messages.dialog_language);
		langLabel.setFont(getFooterFont(langLabel.getDisplay()));
		langLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		final Combo langCombo = new Combo(compositeForSwtComponents, SWT.DROP_DOWN | SWT.READ_ONLY);
		langCombo.setVisible(false);
		langCombo.setFont(getFooterFont(langCombo.getDisplay()));
		GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		langCombo.setLayoutData(gridData);
        langCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String selectedLanguage = loginLanguages.get(((Combo)e.getSource()).getSelectionIndex());
                profileService.setLanguage(selectedLanguage);
                signInContext.setLanguage(selectedLanguage);
                // The JVM default locale changes only when the chosen language differs from its
                // current language.
                if (selectedLanguage != null  && !(Locale.getDefault().getLanguage().equals(selectedLanguage)) ) {
                    Locale.setDefault(SignInDialog.createLocale(selectedLanguage));
                }
				browser.loadUrl(getSlapUrl(selectedLanguage));
            }

        });
        for (String element : getSupportedLanguages()) {
        	try {
        		// Reads the static Messages field "general_language_" plus the code; languages
        		// without such a field are logged and skipped.
        		langCombo.add((String) Messages.class.getField("general_language_" + element).get(Messages.class));
        		loginLanguages.add(element);
	        } catch (NoSuchFieldException | IllegalAccessException e1) {
	            loggerService.severe("Cannot get message/icon for language "+ element);
	        }
        }
        langCombo.setVisibleItemCount(loginLanguages.size());
	    // At least one language must have a label, because get(index) below needs a non-empty
	    // list.
	    int index = SignInDialog.getDefaultLangIndex(loginLanguages, Locale.getDefault().toString(), getDefaultLanguage());
		langCombo.select(index);
		profileService.setLanguage(loginLanguages.get(index));
		signInContext.setLanguage(loginLanguages.get(index));
		// With style bit 8 the language comes from the default locale and the selector stays
		// hidden; otherwise it is shown for style bit 2 or a single exe run without a set
		// language.
		if (isRunDirectlyFromInstaller()) {
	         profileService.setLanguage(Locale.getDefault().toString());
		} else if (isShowLanguageDropdownStyle() || isSingleExeWithoutSetLanguage()) {
			langLabel.setVisible(true);
			langCombo.setVisible(true);
		}
	}

	private Font getF11Font(Display display) {
		// Creates a new 12-point bold font on each call.
		FontData fontData = new FontData();
		fontData.setHeight(12);
		fontData.setStyle(SWT.BOLD);
		return new Font(display, fontData);
	}

	private Font getFooterFont(Display display) {
		// Creates a new 12-point regular font on each call.
		FontData fontData = new FontData();
		fontData.setHeight(12);
        fontData.setStyle(SWT.NONE);
        return new Font(display, fontData);
	}

	private boolean isRunDirectlyFromInstaller() {
        if ( (style & 8) != 0 ) {
        	return true;
        }
        return false;
	}

	private List<String> getSupportedLanguages() {
		return Activator.getDefault().getBrandingService().getSupportedLanguages();
	}

	private boolean isShowLanguageDropdownStyle() {
		if ( (style & 2) != 0 ) {
			return true;
		}
		return false;
	}

	private boolean isSingleExeWithoutSetLanguage() {
		// single exe run without a language set
		if (EdgeMode.isSingleExe() && !EdgeMode.isLanguageSet())
			return true;

		return false;
	}

	private String getDefaultLanguage() {
		// Any exception while reading the config gives null, and getDefaultLangIndex gets null as
		// the default.
		String defaultLang = null;
		try {
			IConfigService config = Activator.getDefault().getConfigService();
			// get default language
			defaultLang = config.getGlobalProperty("defaultLanguage");
		} catch (Exception e) {
			loggerService.warning("Problem while retrieving supported languages entry", e);
		}
		return defaultLang;
	}
	
	private InputStream getInputStream(String filename) {
		return this.getClass().getResourceAsStream (filename);
	}

	protected String getLocalConfigProperty(String key) {
		return getConfigProperty(key, "com.zendanix.edge.platform.core.sso");
	}

	protected String getConfigProperty(String key, String bundleSymbolicName) {
		// A missing key gives null with a warning instead of an exception, so constructor callers
		// get null values in their URL strings.
		String property = null;
		try {
			property = configService.getLocalProperty(key, bundleSymbolicName);
		} catch (ConfigKeyNotFoundException e) {
			loggerService.warning("Property: " + key + " not found in configuration.");
		}
		return property;
	}

	private String getGlobalProperty(String key) {
		String property = null;
		try {
			property = configService.getGlobalProperty(key);
		} catch (ConfigKeyNotFoundException e) {
			loggerService.warning("Global Property: " + key + " not found in configuration.");
		}
		return property;
	}

	@Override
	public void on(FrameLoadFinished event) {
		// Fires once per finished frame, subframes included, so the decoration below can run
		// several times for one page.
		String url = event.url();
		if (isEntraBridgeFidoUrl(url)) {
			loggerService.info("[JXBS] Skipping SLAP decoration for Entra bridge/fido page");
			return;
		}
		if (isOktaAuthorizeUrl(url)) {
			loggerService.info("[JXBS] Skipping SLAP decoration for Okta authorize page");
			return;
		}
		// Focus is requested on the browser even when the frame has no document.
		browser.browser.focus();
		Frame frame = event.frame();
		Optional<Document> document = frame.document();
		if (document.isPresent()) {
			try {
				// Blocks the callback thread for 50 ms before the DOM is read.
				Thread.sleep(50); // short wait for the document
				List<Element> links = document.get().findElementsByTagName("a");
				links.forEach(link -> {
					// Only on a browser error page are the link targets removed, so the user
					// cannot leave it through its links.
					if (url.contains("chrome-error://chromewebdata")) {
						link.attributes().remove("href");
					}
				});
				// Assumes a head element exists; the style block is appended to it each time this
				// runs.
				Element head = document.get().findElementByTagName("head").get();

				String extraCss = "";
				if (isSlapUrl(url) && isSsoUser() && isReSignInMode()) {
					extraCss += ".re-sign-in-message{display:block!important}";
				}
				// And also fix the text wrapping!
				head.innerHtml(head.innerHtml() + "<style>" + extraCss + ".spark-popover__caret{display:none !important}.spark-footer{display:none !important}.popover-active{top: 0 !important; left: 0 !important}.spark-popover__content--right{top: 0 !important; left: 0 !important; max-width: 90%;}.spark-popover__content--left{top: 0 !important; left: 0 !important; max-width: 90%;}.spark-popover__content--top{top: 0 !important; left: 0 !important; max-width: 90%;}.spark-popover__content--bottom{top: 0 !important; left: 0 !important;  max-width: 90%;}li{white-space: break-spaces !important;}#okta-sign-in .o-form-input-name-autoPush{display:none}#okta-sign-in .auth-footer{text-align:center}.sso-content{display:block!important}</style>");
				if (isSlapUrl(url)) {
					// clears the target of the mfaAssistance link once it appears
					frame.executeJavaScript("{const _iid = setInterval(() => { const el=document.getElementById('mfaAssistance');if(el){el.target='';clearInterval(_iid)}}, 100)}");
					// shows the SSO content once it appears
					frame.executeJavaScript("{const _iid = setInterval(() => { const ssoContent = document.querySelector('.sso-content');if(ssoContent) {ssoContent.style='display:block!important'; clearInterval(_iid);}}, 100)}");

					// user id and group are made read-only in re-sign-in mode for non-SSO users
					if (isReSignInMode() && !isSsoUser()) {
						frame.executeJavaScript("{const _iid = setInterval(() => { const userId = document.querySelector('#userId');const group = document.querySelector('#group');if(userId && group) {userId.readonly=true;group.readonly=true;clearInterval(_iid);}}, 100)}");
					}
				}

			} catch (InterruptedException e1) {
				loggerService.warning("Thread interrupted");
			}
		}
		if (isSlapUrl(url) || isSlapBackupUrl(url)) {
			WebStorage sessionStorage = frame.sessionStorage();
			Collection<String> users = readProfiles();
			if (users.size() > 0) {
				// JSON array of quoted profiles, whitespace removed
				String userString = String.format("[%s]", users.stream().map(u -> String.format("\"%s\"", u)).collect(Collectors.joining(",")).replaceAll("\\s", ""));
				// String.join with a single element returns it unchanged.
				sessionStorage.putItem("suggestionList", String.join(",", userString));
			}
			String profile = readLastProfileFromSignInPreferences();
			// The suggestion list is written for both URLs, but the autofill profile only for the
			// primary one.
			if (profile != null && isSlapUrl(url)) {
				sessionStorage.putItem("dataToAutofill", profile);
			}
		}
	}

	protected IBAInstrumenationEventHandler getInstrumentationHandler() {
		return Activator.getDefault().getBAInstrumentationEventHandler();
	}

	private void postSlapAuthEvent(final Integer responseCode, final String url, final String location, final String error, final String message) {
		loggerService.info("[SLAP] Post-auth event; response code = " + responseCode + "; url = " + url + "; location = " + location
				+ "; error = " + error + "; message = " + message);
		Map<String, Object> params = new HashMap<>();
		// Null arguments are left out of the map instead of being stored as null values.
		Optional.ofNullable(responseCode).ifPresent(rc -> params.put("responseCode", rc));
		Optional.ofNullable(url).ifPresent(u -> params.put("url", u));
		Optional.ofNullable(location).ifPresent(l -> params.put("location", l));
		Optional.ofNullable(error).ifPresent(e -> params.put("error", e));
		Optional.ofNullable(message).ifPresent(e -> params.put("message", e));
		getInstrumentationHandler().handleEvent(EventTypes.AUTHENTICATION_FAILURE, params, SignInDialogForSlap.class.getName());
	}

	private boolean checkProxySettingsInitialized() {
		// Settings are read from storage only when none are loaded yet.
		if (restService.getProxySettings().size() == 0) {
			restService.updateProxySettings(restService.readProxySettings());
		}
		// Prompts through the settings provider only when the proxy is enabled, needs
		// authentication and has no stored password; the provider's result is returned.
		if (restService.isProxyPasswordSet() == false
				&& Boolean.parseBoolean(restService.getProxySettings().get("proxy.enable"))
				&& Boolean.parseBoolean(restService.getProxySettings().get("proxy.authentication"))) {
			return restService.executeProxySettingsProvider(true);
		}
		return true;
	}

	private Collection<String> readProfiles() {
		return new AgentIdContextSource(profileContextContainer).getContent();
	}

	private String readLastProfileFromSignInPreferences() {
		String profile = null;
		ISignInPreferences signInPreferences = SignInPreferencesFactory.getSignInPreferences();
		// Both the last user and the last pcc must be non-empty: "777" and "AB12" give "777-AB12";
		// otherwise null.
		if ((signInPreferences.getLastUser() != null) && (!signInPreferences.getLastUser().isEmpty())
				&& (signInPreferences.getLastPcc() != null) && (!signInPreferences.getLastPcc().isEmpty())) {
			profile = String.format("%s-%s", signInPreferences.getLastUser(), signInPreferences.getLastPcc());
		}
		return profile;
	}

	private void postSlapLoginCompletedEvent() {
		loggerService.info("[SLAP] Post-auth OK");
		getInstrumentationHandler().handleEvent(EventTypes.LOGIN_COMPLETED, new HashMap<>(), SignInDialogForSlap.class.getName());
	}

	public static boolean isOpen() {
		return open;
	}

	@Override
	public int open() {
		// The open event is sent before the shell is created.
		triggerSlapWindowEvent("open");
		return super.open();
	}

	@Override
	public boolean close() {
		// Every close request goes through goToApp, which closes at most once; true is returned
		// even though the shell closes later on the UI thread.
		loggerService.info("Closing SignInDialogForSlap, atk present: " + (signInContext.getAtk() != null));
		goToApp();
		return true;
	}

	@Override
	protected void cancelPressed() {
		// Ignored once goToApp() has started closing the dialog.
		if (appLaunching.get()) {
			return;
		}
		triggerSlapWindowEvent("cancel");
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		triggerSlapWindowEvent("ok");
		super.okPressed();
	}

	private void triggerSlapWindowEvent(String state) {
		loggerService.info(String.format("[JXBS] triggerSlapWindowEvent(%s)", state));
		// Window events are only sent when a UI service was given.
		if (uiService != null) {
			uiService.triggerEvent("slap-window", state);
		}
	}
}
