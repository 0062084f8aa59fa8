/*
 * Holds the signed-in user's profile state for the SSO layer, and runs sign-in, authentication and
 * sign-out through a connector that is built fresh on each call. A successful sign-in result
 * passes through postSignInProccess. That method copies the sign-in data into the fields and fills
 * region, country and affiliation from global configuration. It then hands each cookie to every
 * registered cookie receiver, sets the ATH id (which notifies observers and the session service)
 * and only then marks the session signed in. Setters for PCC, agent id, ATK, LNIATA and lock id
 * also push the new values into the instrumentation context service, while capability and PCC
 * branch queries resolve the current PCC from the work area in use and fall back to the stored
 * PCC.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zendanix.edge.ice.common.Capabilities;
import com.zendanix.edge.ice.common.PccBranches;
import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.basic.workarea.IWorkAreaService;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.profile.ExtProfileData;
import com.zendanix.edge.platform.core.domain.profile.ProfileData;
import com.zendanix.edge.platform.core.domain.siteminder.SiteMinderData;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.IPerformanceMetrics;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsContextsEnum;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IAgentInfoProvider;
import com.zendanix.edge.platform.core.sso.IConnector;
import com.zendanix.edge.platform.core.sso.ICookieReceiver;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.base.CapabilityProviderException;
import com.zendanix.edge.platform.core.sso.base.PccBranchProviderException;
import com.zendanix.edge.platform.core.sso.base.ProfilesVendor;
import com.zendanix.edge.platform.core.sso.base.UnauthorizedCapabilityAccessException;
import com.zendanix.edge.platform.core.sso.internal.connectors.URLConnectionConnector;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.ProfileAuthenticatorFactory;
import com.zendanix.edge.platform.core.sso.internal.ice.CapabilityProvider;
import com.zendanix.edge.platform.core.sso.internal.ice.IceServiceClient;
import com.zendanix.edge.platform.core.sso.internal.ice.PccBranchProvider;
import com.zendanix.edge.platform.core.sso.ui.dialogs.AutofillSignInDialog;
import com.zendanix.edge.platform.core.sso.ui.dialogs.DisplayReSignInDialogForSlapTask;
import com.zendanix.edge.platform.core.sso.ui.dialogs.DisplaySiMaskDialogForSlapTask;
import com.zendanix.edge.platform.core.sso.ui.dialogs.ISignInDialog;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogForSlap;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogMode;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

import java.net.HttpCookie;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Default profile service
 */

public class ProfileService implements IProfileService {
    /**
     * ICE keywords checked by getProfilesVendor, which returns SP only when the user holds both of
     * them. Keywords are compared after lower-casing, so the casing here does not affect the
     * match.
     */
    private static final String EPS_EXTERNAL_USER_ICE_KWD = "EPSExternalUser";
    private static final String EPS_USER_ICE_KWD = "EPSUser";

    /**
     * Extension point whose contributed classes each receive every cookie in sendCookie; for the
     * agent info id below, only the first contributed configuration element is used.
     */
    private static final String EXTENSION_POINT_ID = "com.zendanix.edge.platform.core.sso.cookie";
    private static final String AGENT_INFO_EXTENSION_ID = "com.zendanix.edge.platform.core.sso.agentInfoProvider";
    /**
     * System property written by setEposEnvironment(String) with the environment string exactly as
     * passed in, not upper-cased.
     */
    private static final String EDGE_EPOS_ENVIRONMENT_PROP = "edge.epos.environment";

    /**
     * Guards signIn and signOut: signIn returns ALREADY_SIGNED_IN while it is true, and signOut
     * returns NOT_SIGNED_IN while it is false. postSignInProccess sets it to true only as its last
     * state change on an OK result.
     */
    private boolean signedIn = false;
    /**
     * Cookie strings from the last successful sign-in. setCookies swaps in the caller's set
     * without copying it, and signOut clears whichever set is held.
     */
    private Set<String> cookies = new HashSet<>();
    private EPOS_ENV_ENUM eposEnv;
    private String originalAgentId;
    private String agentId;
    private String originalPcc;
    private String pcc;
    private String userName;
    private String affiliation;
    private String language;
    private String region;
    private String country;
    private String athId;
    private String lockId;
    private int timeToExpire;
    private String smName;
    private String dutycodes;
    private String email;
    private String lniata;
    /**
     * Lower-cased ICE keywords. setIceKeywords only adds to this set, so keywords from an earlier
     * sign-in in the same instance stay present.
     */
    private Set<String> iceKeywords = new HashSet<>();
    private ProfileDataProvider profileDataProvider;
    /**
     * Notifies registered observers with the new ATH id each time setAthId runs.
     */
    private AthObservable athObservable = new AthObservable();
    /**
     * Created lazily by getAgentInfo. It stays null when no provider is contributed, and the
     * lookup is then retried on every call.
     */
    private IAgentInfoProvider agentInfoProvider = null;
    /**
     * Last dialog built by showSignInDialog. While it is non-null, getSignInContext reads the
     * context from it instead of building one from the stored fields.
     */
    private ISignInDialog signInDialog;
    private CapabilityProvider capabilitiesProvider = new CapabilityProvider();
    /**
     * Built on first use by getPccBranchesProvider and reused afterwards.
     */
    private PccBranchProvider pccBranchesProvider = null;
    private String atk;
    private String srcIP;
    /**
     * Free-form per-user values. The customer business unit and employee id getters read the keys
     * custBU and custEmplID from this map.
     */
    private Map<String, Object> externalUserData = new HashMap<>();
    private String mfaToken;
    /**
     * Local configuration key, read from the sso bundle's settings, that names the cookie
     * forwarded to instrumentation as the session WAM.
     */
    private static final String WAM_COOKIE = "wamCookie";

    /**
     * Set to true by signInWithCookie after an OK result with a valid auth URI; isSsoUser treats
     * it as sufficient on its own.
     */
    private boolean isRunByProtocolHandler;
    private IceServiceClient iceServiceClient = null;
    /**
     * Cached result of the first fetch in getRedAppsWhiteList, including the empty list that
     * replaces a failed or null fetch.
     */
    private List<String> redAppsWhiteList = null;
    /**
     * Stored and returned only through its setter and getter; showSignInDialog takes its mode as
     * an argument and does not read this field.
     */
    private SignInDialogMode signInDialogMode = SignInDialogMode.SIGN_IN_MODE;


    /**
     * Applies the connector's result through postSignInProccess, which changes state only on OK
     * and returns the result's status either way. While already signed in, it returns early
     * without building a connector.
     */
    @Override
    public SIGN_IN_ENUM signIn(final SignInContext signInContext, final char[] password) {
        getLoggerService().info("Performing sign in");

        if (signedIn) {
            getLoggerService().info("Already Sign in.");
            return SIGN_IN_ENUM.ALREADY_SIGNED_IN;
        }

        final IProfileService.SignInResult result = getConnector().signIn(signInContext, password);


        final SIGN_IN_ENUM postSignInProccess = postSignInProccess(result);
        getLoggerService().info("Sign in completed.");
        return postSignInProccess;
    }

    /**
     * Checks credentials without touching profile state. Unlike signIn, it neither checks signedIn
     * nor runs postSignInProccess, so even an OK status leaves the user signed out here.
     */
    @Override
    public SIGN_IN_ENUM authenticate(final SignInContext signInContext, final char[] password) {
        getLoggerService().info("Performing authenticate");
        final IProfileService.SignInResult result = getConnector().authenticate(signInContext, password);

        final SIGN_IN_ENUM signInStatus = result.getSignInStatus();
        getLoggerService().info("Authenticate compleded: " + signInStatus);
        return signInStatus;
    }

    /**
     * The connector receives this service so it can read the session it is ending.
     */
    @Override
    public SIGN_OUT_ENUM signOut() {
        getLoggerService().info("Performing sign out");

        if (!signedIn) {
            getLoggerService().info("Not signed in, signout aborted.");
            return SIGN_OUT_ENUM.NOT_SIGNED_IN;
        }
        final SIGN_OUT_ENUM result = getConnector().signOut(this);
        // Cookies are cleared whatever the connector returns, while signedIn drops to false only
        // on OK. After a non-OK result the session still counts as signed in, but renewCookies
        // then has nothing to send.
        cookies.clear();

        if (result == SIGN_OUT_ENUM.OK) {
            setSignedIn(false);
        }

        getLoggerService().info("Sign out completed.");
        return result;
    }

    @Override
    public SignInContext showSignInDialog(final int style) {
        // Default overload that always opens the dialog in SIGN_IN_MODE.
        return showSignInDialog(style, SignInDialogMode.SIGN_IN_MODE);
    }

    @Override
    public SignInContext showSignInDialog(final int style, final SignInDialogMode signInDialogMode) {
        // The SLAP dialog is used unless the slap_enabled system property is "false" in any case.
        // Both dialogs take the active shell of Display.getCurrent(), so this expects to run on
        // the SWT UI thread.
        if (isSlapEnabled()) {
            signInDialog = new SignInDialogForSlap(Display.getCurrent().getActiveShell(), style,
                    this, getConfigService(), getRestService(), getWorkstationIdService(),
                    getLoggerService(), getProfileContextContainer(), getUiService());
        } else {
            signInDialog = new AutofillSignInDialog(Display.getCurrent().getActiveShell(), style);
        }
        signInDialog.setMode(signInDialogMode);
        // The timestamp is taken just before open() so the metric marks the moment the dialog is
        // about to show.
        getPerformanceService().registerTime(PerformanceMetricsContextsEnum.SHOWING_SIGNIN_DIALOG, true, System.currentTimeMillis());
        int status = signInDialog.open();
        // Because signInDialog is now set, this reads the context from the dialog just opened
        // rather than creating a fresh one.
        SignInContext context = getSignInContext();

        // SLAP status 2 falls back to the autofill sign in dialog
        if (context.getSlapStatus() == 2) {
            // The fallback dialog's return status replaces the first dialog's status, and the
            // context is read again afterwards.
            status = new AutofillSignInDialog(Display.getCurrent().getActiveShell(), style, true).open();
            context = getSignInContext();
        }

        // a non-zero status set by the dialog flow takes precedence over the dialog's return status
        int pfDialogStatus = context.getPfDialogStatus();

        // For example, a pfDialogStatus of 3 overrides whatever open() returned, while 0 keeps
        // open()'s status.
        if (pfDialogStatus != 0) {
            context.setDialogStatus(pfDialogStatus);
        } else {
            context.setDialogStatus(status);
        }

        return context;
    }


    @Override
    public SignInContext getSignInContext() {
        // Before any dialog has been shown, each call builds a new context from the stored PCC,
        // agent id and language.
        if (signInDialog == null) {
            return createSignInContext();
        } else {
            return signInDialog.getSignInContext();
        }
    }

    private SignInContext createSignInContext() {
        // Connection-settings-changed and remember-me both start false, so only PCC, user and
        // language carry over from this service.
        SignInContext signInContext = new SignInContext();
        signInContext.setConnectionSettingsChanged(false);
        signInContext.setPcc(getPcc());
        signInContext.setUser(getAgentId());
        signInContext.setRememberMeSelected(false);
        signInContext.setLanguage(getLanguage());
        return signInContext;
    }

    /**
     * Shows nothing and returns 0.
     */
    @Override
    public int showAuthorizeAccountDialog() {
        return 0;
    }

    /**
     * A new receiver instance is created from each configuration element's class attribute for
     * every cookie sent. An element that fails to instantiate is logged and skipped, and the
     * remaining receivers still get the cookie; only CoreException is caught here.
     */
    private void sendCookie(final String cookie) {
        // Try to pass cookie to all 3rd party ext points
        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        final IExtensionPoint extensionPoint = reg.getExtensionPoint(EXTENSION_POINT_ID);
        final IExtension[] extensions = extensionPoint.getExtensions();
        for (final IExtension extension : extensions) {
            final IConfigurationElement[] configs = extension.getConfigurationElements();
            for (final IConfigurationElement element : configs) {
                try {
                    final ICookieReceiver receiver = (ICookieReceiver) element.createExecutableExtension("class");
                    receiver.receiveCookie(cookie);
                    // Only half of the cookie text goes to the log.
                    getLoggerService().info(String.format("Passing cookie: '%s' to %s", getCookieHalf(cookie),
                        receiver.toString()));

                } catch (final CoreException e) {
                    getLoggerService().severe("Unable to instantiate cookie receiver", e);
                }
            }
        }
    }

    /**
     * Keeps the first half, rounding down: a 9-character cookie yields its first 4 characters; an
     * empty string gives an empty string and null gives null.
     */
    protected String getCookieHalf(final String cookie) {
        return cookie != null ? cookie.substring(0, cookie.length() / 2) : null;
    }

    @Override
    public String getOriginalAgentId() {
        return originalAgentId;
    }

    @Override
    public String getLnIaTa() {
        return this.lniata;
    }

    /**
     * Stores the LNIATA and mirrors it into the instrumentation session.
     */
    @Override
    public void setLnIaTa(String lniata) {
        this.lniata = lniata;
        getBAInstrumentationContextService().updateSessionLniata(lniata);
    }

    /**
     * Sends the current ATK and PCC together with the new original agent id to the instrumentation
     * session.
     */
    @Override
    public void setOriginalAgentId(final String originalAgentId) {
        this.originalAgentId = originalAgentId;
        getBAInstrumentationContextService().updateSessionAtk(getAtk(), getPcc(), originalAgentId);
    }

    @Override
    public String getAgentId() {
        return agentId;
    }

    /**
     * Each id setter sends the full ATK/PCC/agent triple. Because postSignInProccess calls setPcc
     * before setAgentId, the second update carries both new values.
     */
    @Override
    public void setAgentId(String agentId) {
        this.agentId = agentId;
        getBAInstrumentationContextService().updateSessionAtk(getAtk(), getPcc(), agentId);
    }

    @Override
    public String getOriginalPcc() {
        return originalPcc;
    }

    /**
     * Sends the current ATK and agent id together with the new original PCC to the instrumentation
     * session.
     */
    @Override
    public void setOriginalPcc(final String originalPcc) {
        this.originalPcc = originalPcc;
        getBAInstrumentationContextService().updateSessionAtk(getAtk(), originalPcc, getAgentId());
    }

    /**
     * Joins PCC and agent id with a slash: PCC "AB12" and agent "1234" give "AB12/1234", and a
     * null part appears as the text "null".
     */
    @Override
    public String getFullUserId() {
        return pcc + "/" + agentId;
    }

    @Override
    public String getPcc() {
        return pcc;
    }

    @Override
    public void setPcc(final String pcc) {
        this.pcc = pcc;
        getBAInstrumentationContextService().updateSessionAtk(getAtk(), pcc, getAgentId());
    }

    /**
     * Creates the provider once from the first configuration element contributed for the agent
     * info id, then caches it. When nothing is contributed or creation fails, it stays null and
     * the lookup runs again on the next call.
     */
    @Override
    public IAgentInfoProvider getAgentInfo() {
        if (agentInfoProvider != null) {
            return agentInfoProvider;
        }

        try {
            final IConfigurationElement config = getElementsFromExtensionPoint(AGENT_INFO_EXTENSION_ID);
            if (config != null) {
                agentInfoProvider = (IAgentInfoProvider) config.createExecutableExtension("class"); //NON-NLS-1$
            }
        } catch (final CoreException e) {
            getLoggerService().warning("Unable to create agent information provider instance.", e);
        }
        return agentInfoProvider;
    }

    @Override
    public String getFirstName() {
        // Each name getter returns an empty string, not null, when no agent info provider is
        // available.
        return getAgentInfo() != null ? getAgentInfo().getFirstName() : "";
    }

    @Override
    public String getLastName() {
        return getAgentInfo() != null ? getAgentInfo().getLastName() : "";
    }

    @Override
    public String getAgencyName() {
        return getAgentInfo() != null ? getAgentInfo().getAgencyName() : "";
    }

    @Override
    public String getPhoneNumber() {
        return getAgentInfo() != null ? getAgentInfo().getFullPhone() : "";
    }

    /**
     * Each hasUserKeywordAssigned call fires an instrumentation event, and the && stops after the
     * first miss, so this emits one or two events.
     */
    @Override
    public ProfilesVendor getProfilesVendor() {
        if (hasUserKeywordAssigned(EPS_USER_ICE_KWD) && hasUserKeywordAssigned(EPS_EXTERNAL_USER_ICE_KWD)) {
            return ProfilesVendor.SP;
        }
        return ProfilesVendor.STARS;
    }

    @Override
    public String getAffiliation() {
        return affiliation;
    }

    /**
     * The value is also published as a system property. System.setProperty rejects a null value
     * with NullPointerException, so the affiliation must not be null.
     */
    @Override
    public void setAffiliation(final String affiliation) {
        this.affiliation = affiliation;
        System.setProperty("com.zendanix.epos.affiliation", affiliation); //NON-NLS
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(final String language) {
        this.language = language;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setRegion(final String region) {
        this.region = region;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(final String country) {
        this.country = country;
    }

    /**
     * Looks up profile data for the current PCC and agent id on every call; the result is null
     * when the provider has no data for them.
     */
    @Override
    public String getState() {
        final ProfileData profileData = getProfileDataProvider().getProfileData(pcc, agentId);
        return profileData != null ? profileData.getState() : null;
    }

    @Override
    public String getCity() {
        final ProfileData profileData = getProfileDataProvider().getProfileData(pcc, agentId);
        return profileData != null ? profileData.getCity() : null;
    }

    /**
     * Throws ClassCastException if the provider returns data that is not an ExtProfileData.
     */
    @Override
    public String getArcIata() {
        final ExtProfileData profileData = (ExtProfileData) getProfileDataProvider().getProfileData(pcc, agentId);
        return profileData != null ? profileData.getArcIata() : null;
    }

    /**
     * Uses the environment's enum name, such as PROD, as the key into the global siteMinderDomains
     * map. A missing map entry gives null, a missing property gives an empty string, and the
     * environment must already be set for name() to succeed.
     */
    @Override
    public String getSiteMinderDomain() {
        try {
            final String env = getEposEnvironment().name();
            return getConfigService().getGlobalPropertyAsMap("siteMinderDomains").get(env); //NON-NLS
        } catch (final ConfigKeyNotFoundException e) {
            return "";
        }
    }

    /**
     * Ignores the value; domains come only from configuration.
     */
    @Override
    public void setSiteMinderDomain(final String domain) {
    }

    /**
     * Returns an empty map when the property is absent.
     */
    @Override
    public Map<String, String> getSiteMinderDomains() {
        try {
            return getConfigService().getGlobalPropertyAsMap("siteMinderDomains"); //NON-NLS
        } catch (final ConfigKeyNotFoundException e) {
            return new LinkedHashMap<>();
        }
    }

    /**
     * Ignores the value; domains come only from configuration.
     */
    @Override
    public void setSiteMinderDomains(final Map<String, String> domains) {
    }

    /**
     * The string is matched case-insensitively, so "prod" becomes PROD. For an unknown name,
     * conversion logs and throws before anything is stored, so neither the field nor the system
     * property changes.
     */
    @Override
    public void setEposEnvironment(final String env) {
        setEposEnvironment(convertStringEnvToEnumEnv(env));
        System.setProperty(EDGE_EPOS_ENVIRONMENT_PROP, env);
    }

    @Override
    public void setEposEnvironment(final EPOS_ENV_ENUM env) {
        this.eposEnv = env;
    }

    @Override
    public EPOS_ENV_ENUM getEposEnvironment() {
        return eposEnv;
    }

    @Override
    public Set<String> getCookies() {
        return cookies;
    }

    /**
     * The WAM cookie is forwarded to instrumentation before the set is stored. The caller's set
     * itself is kept, so later changes to it show through getCookies.
     */
    @Override
    public void setCookies(final Set<String> cookies) {
        updateInstrumentationContextWithSessionWam(cookies);
        this.cookies = cookies;
    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void setSignedIn(final boolean signedIn) {
        this.signedIn = signedIn;
    }

    @Override
    public String getAthId() {
        return athId;
    }

    /**
     * setChanged must come before notifyObservers, because Observable notifies only when it is
     * marked changed. Observers receive the id even if it equals the previous one, and the session
     * service then gets the same id.
     */
    @Override
    public void setAthId(final String athId) {
        this.athId = athId;
        athObservable.athChanged();
        athObservable.notifyObservers(athId);
        initSessionService();
    }

    @Override
    public int getTimeToExpire() {
        return timeToExpire;
    }

    @Override
    public void setTimeToExpire(final int timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    @Override
    public String getName() {
        return smName;
    }

    @Override
    public void setName(String name) {
        this.smName = name;
    }

    @Override
    public String getDutyCodes() {
        return dutycodes;
    }

    @Override
    public void setDutyCodes(final String dutycodes) {
        this.dutycodes = dutycodes;
    }

    /**
     * Validates an existing cookie through the connector and applies the result like signIn, but
     * without the already-signed-in check. This method only ever sets the protocol-handler flag to
     * true, and only when sign-in succeeds with a valid auth URI.
     */
    @Override
    public SIGN_IN_ENUM signInWithCookie(final SignInContext signInContext) {
        getLoggerService().info("Validating cookie value");
        final IProfileService.SignInResult result = getConnector().authenticateWithCookie(signInContext);

        final SIGN_IN_ENUM retVal = postSignInProccess(result);
        if (retVal == SIGN_IN_ENUM.OK && signInContext.getAuthArguments().isAuthUriValid()) {
            setRunByProtocolHandler(true);
        }

        return retVal;
    }

    /**
     * A missing configuration key means the extended auth service is off.
     */
    private boolean useExtAuthService() {
        try {
            return getConfigService().getGlobalPropertyAsBoolean("extended.auth.service.enabled");
        } catch (final ConfigKeyNotFoundException e) {
            return false;
        }
    }

    /**
     * Falls back to the edge.agentSrcIP system property when the sign-in data has no source IP;
     * the result can still be null.
     */
    private String getSrcIP(final SiteMinderData smData) {
        return smData.getSrcIP() == null ? System.getProperty("edge.agentSrcIP") : smData.getSrcIP();
    }

    /**
     * Falls back to the edge.agentAtk system property when the sign-in data has no ATK.
     */
    private String getAtk(final SiteMinderData smData) {
        return smData.getAtk() == null ? System.getProperty("edge.agentAtk") : smData.getAtk();
    }

    /**
     * Applies a sign-in result. For any status other than OK nothing changes and the status is
     * returned as is. The order is deliberate: PCC comes before agent id for instrumentation,
     * cookies are stored before renewCookies sends them, and signedIn is set after every other
     * step.
     */
    @Override
    public SIGN_IN_ENUM postSignInProccess(final SignInResult result) {
        if (result.getSignInStatus() == SIGN_IN_ENUM.OK) {

            final SiteMinderData smData = result.getSiteMinderData();

            // set PCC & agent ids
            setPcc(smData.getPcc());
            setAgentId(smData.getUser());
            setCountry(smData.getCountry());
            setTimeToExpire(smData.getTimeToExpire());
            setIceKeywords(smData.getIceKeywords());
            setUsername(smData.getName());
            // Cookie values are copied into a new set, so duplicates collapse into one entry.
            setCookies(new HashSet<>(result.getCookieValues()));

            // An existing source IP from an earlier sign-in is kept, whereas the ATK is
            // overwritten on every sign-in while the extended service is enabled.
            if (useExtAuthService() && getSrcIP() == null) {
                setSrcIP(getSrcIP(smData));
            }

            if (useExtAuthService()) {
                setAtk(getAtk(smData));
            }

            // Original ids are taken only while the original agent id is still null and the typed
            // user contains a slash. "AB12/1234" gives original PCC "AB12" and agent "1234", and
            // any text after a second slash is dropped.
            if (getOriginalAgentId() == null && smData.getOriginalTypedAuthUser().contains("/")) {
                // set original PCC & agent ids only on first login
                final String orig = smData.getOriginalTypedAuthUser();
                final String[] splitted = orig.split("/");
                setOriginalPcc(splitted[0]);
                setOriginalAgentId(splitted[1]);
            }

            // A language chosen earlier is kept; EN applies only when none is set.
            if (getLanguage() == null) {
                setLanguage("EN");
            }

            // set region, country and affiliation from global configuration
            try {
                final String region = getConfigService().getGlobalProperty("Region"); //NON-NLS
                setRegion(region);
                getLoggerService().info("Setting user region to " + region);
            } catch (final ConfigKeyNotFoundException e) {
                setRegion("NA");
                getLoggerService().info("Region property not found for user, falling back to default 'NA'");
            }

            try {
                final String country = getConfigService().getGlobalProperty("Country"); //NON-NLS
                setCountry(country);
                getLoggerService().info("Setting user country to " + country);
            } catch (final ConfigKeyNotFoundException e) {
                setCountry("US");
                getLoggerService().info("Country property not found for user, falling back to default 'US'");
            }

            try {
                final String affiliation = getConfigService().getGlobalProperty("com.zendanix.epos.affiliation"); //NON-NLS
                setAffiliation(affiliation);
                getLoggerService().info("Setting user affiliation to " + affiliation);
            } catch (final ConfigKeyNotFoundException e) {
                // When no affiliation is configured, the branding variable branding_name is used,
                // or a fixed default name if branding has none.
                final IBrandingService branding = getBrandingService();
                String defaultAffiliation = branding.getVariable("branding_name");
                if (defaultAffiliation == null) {
                    defaultAffiliation = "Sabre";
                }

                setAffiliation(defaultAffiliation);
                getLoggerService().info(
                        "Affiliation property not found for user, falling back to default: " + defaultAffiliation);

            }

            // Cookies go to receivers before the ATH id is set and the final instrumentation
            // update is made.
            renewCookies();
            setAthId(smData.getAthId());
            updateInstrumentationData(smData);

            setSignedIn(true);
            sendInstrumentationEventWithMetricsIfUserIsLoggedIn();
        }
        return result.getSignInStatus();
    }

    /**
     * Copies the current metrics into a new map and sends them as a SYSTEM_INFORMATION event
     * stamped with the current time.
     */
    protected void sendInstrumentationEventWithMetricsIfUserIsLoggedIn() {
        getLoggerService().fine("Sending the SYSTEM_INFORMATION event to the handler.");
        Map<String, Object> parameters = getMetricDataService().getMetrics().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        getBAInstrumentationEventHandler().handleEvent(EventTypes.SYSTEM_INFORMATION, parameters,
                ProfileService.class.getName(), ZonedDateTime.now());
    }

    protected IMetricsDataService getMetricDataService() {
        return Activator.getDefault().getMetricsDataService();
    }

    /**
     * Sends every current cookie to all cookie receivers; each cookie creates its own receiver
     * instances.
     */
    @Override
    public void renewCookies() {
        getLoggerService().info("Renewing cookies...");
        for (final String cookie : getCookies()) {
            sendCookie(cookie);
        }
        getLoggerService().info("Renewing cookies done.");
    }

    private EPOS_ENV_ENUM convertStringEnvToEnumEnv(final String env) {
        try {
            // Locale.ROOT keeps upper-casing independent of the default locale, so locale-specific
            // letter rules cannot change the constant name. A null env or an unknown name is
            // logged and rethrown, since both are RuntimeExceptions.
            return EPOS_ENV_ENUM.valueOf(env.toUpperCase(Locale.ROOT));
        } catch (final RuntimeException rExc) {
            getLoggerService().severe("The given environment does not exist, env: " + env, rExc);
            throw rExc;
        }
    }

    /**
     * Reads the local envName setting, or PROD when it is missing, and goes through the String
     * overload, so the system property is written too.
     */
    @Override
    public void updateEposEnvironment() {
        setEposEnvironment(getActiveEposEnvironement());
    }

    private String getActiveEposEnvironement() {
        try {
            return getConfigService().getLocalProperty("envName", "com.zendanix.edge.platform.core.config"); //NON-NLS
        } catch (final ConfigKeyNotFoundException e) {
            return "PROD"; //NON-NLS
        }
    }

    /**
     * Lower-cases with the default locale, splits on single spaces and adds each part: "EPSUser
     * SSOUSR" adds "epsuser" and "ssousr". Two spaces in a row add an empty-string keyword, and
     * null leaves the set unchanged.
     */
    @Override
    public void setIceKeywords(final String keywords) {
        if (keywords == null) {
            return;
        }

        iceKeywords.addAll(Arrays.asList(keywords.toLowerCase().split(" "))); //NON-NLS
    }

    @Override
    public String getIceKeywordsString() {
        if(iceKeywords == null || iceKeywords.isEmpty()){
            return "";
        }

        // Keywords are joined in the set's iteration order, not the order in which they were
        // received.
        return iceKeywords.stream().collect(Collectors.joining(" "));
    }

    /**
     * For backward compatibility, use {@link #hasUserKeywordAssigned(String)} instead.
     * @param keyword ICE Keyword to check
     * @return <code>true</code> if the ICE keyword is assigned to the user, <code>false</code> otherwise.
     */
    @Override
    public boolean isUserContainIceKeyword(final String keyword) {
        return hasUserKeywordAssigned(keyword);
    }

    /**
     * Every lookup is reported as an ICE_KEYWORD_ASSIGNED event, whatever the answer, when a
     * handler exists. Matching is case-insensitive because both sides are lower-cased.
     */
    @Override
    public boolean hasUserKeywordAssigned(String keyword) {
        IBAInstrumenationEventHandler instrumentationHandler = getBAInstrumentationEventHandler();
        if (instrumentationHandler != null) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(EventTypes.ICE_KEYWORD_ASSIGNED.getLabel(), keyword);
            instrumentationHandler.handleEvent(EventTypes.ICE_KEYWORD_ASSIGNED, parameters,
                    ProfileService.class.getName());
        }

        final String key = keyword != null ? keyword.toLowerCase() : null;
        return iceKeywords.contains(key);

    }

    /**
     * Left-pads with zeros to six characters: "1234" becomes "001234". Ids of six or more
     * characters come back unchanged, and null stays null.
     */
    @Override
    public String getAgentIdPadding6Digits() {
        String result = agentId;
        if (result == null) {
            return result;
        }
        if (result.length() < 6) {
            final int numberMissingDigits = 6 - result.length();

            final StringBuilder missingZeros = new StringBuilder();
            for (int idxM = 0; idxM < numberMissingDigits; idxM++) {
                missingZeros.append("0");
            }
            missingZeros.append(result);

            result = missingZeros.toString();
            return result;
        }

        return result;
    }


    /**
     * Always reports the service as available.
     */
    @Override
    @Deprecated
    public boolean isSiteMinderUnavailable() {
        return false;
    }

    @Override
    @Deprecated
    public void setSiteMinderUnavailable(final boolean siteMinderUnavailable) {
    }

    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public void setUsername(final String username) {
        this.userName = username;
    }

    /**
     * Falls back to the shared ProfileDataProvider instance when none has been set, including
     * after the setter is given null.
     */
    public ProfileDataProvider getProfileDataProvider() {
        if (profileDataProvider == null) {
            profileDataProvider = ProfileDataProvider.getInstance();
        }
        return profileDataProvider;
    }

    public void setProfileDataProvider(final ProfileDataProvider profileDataProvider) {
        this.profileDataProvider = profileDataProvider;
    }


    //ATH id observer implementation
    private class AthObservable extends Observable {
        void athChanged() {
            setChanged();
        }
    }

    /**
     * Observers are called with the new ATH id each time setAthId runs.
     */
    @Override
    public void addAthObserver(final Observer observer) {
        athObservable.addObserver(observer);
    }

    @Override
    public void deleteAthObserver(final Observer observer) {
        athObservable.deleteObserver(observer);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Returns the first configuration element the registry lists for the id, or null when there is
     * none.
     */
    private static IConfigurationElement getElementsFromExtensionPoint(final String id) {
        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        final IConfigurationElement[] configs = reg.getConfigurationElementsFor(id);
        if (configs != null && configs.length > 0) {
            return configs[0];
        }
        return null;
    }

    @Override
    public ISignInDialog getSignInDialog() {
        return signInDialog;
    }

    @Override
    public String getLockId() {
        return lockId;
    }

    @Override
    public void setLockId(String lockId) {
        this.lockId = lockId;
        getBAInstrumentationContextService().updateSessionLockId(lockId);
    }

    /**
     * Gives a tri-state answer: null when there is no profile data, otherwise the data's admin
     * flag.
     */
    @Override
    public Boolean isAgencyAdmin() {
        final ExtProfileData data = (ExtProfileData) getProfileDataProvider().getProfileData(pcc, agentId);
        return data != null ? Boolean.valueOf(data.isAgencyAdmin()) : null;
    }

    /**
     * The parent PCC is read from the profile data's ScCode field.
     */
    @Override
    public String getParentPcc() {
        final ExtProfileData data = (ExtProfileData) getProfileDataProvider().getProfileData(pcc, agentId);
        return data != null ? data.getScCode() : null;
    }

    /**
     * Checks the capabilities of the current PCC, which is the work area's AAA PCC when present
     * and the stored PCC otherwise. The result is false when no PCC is known or the provider
     * returns null, and names are compared ignoring case.
     */
    @Override
    public boolean isCapabilityEnabled(final String capability) throws CapabilityProviderException {
        boolean enabled = false;
        getLoggerService().info("Capabilities have been provided");
        if (getCurrentPcc() != null) {
            Capabilities capabilities = capabilitiesProvider.provideCapabilities(getCurrentPcc());
            enabled = capabilities != null ? capabilities.containsIgnoreCase(capability) : false;
        }
        return enabled;
    }

    /**
     * Allowed only for the current PCC or one of its branches; for any other branch it throws
     * UnauthorizedCapabilityAccessException before fetching capabilities.
     */
    @Override
    public boolean isCapabilityEnabled(final String capability, final String pccBranch)
            throws UnauthorizedCapabilityAccessException, CapabilityProviderException {
        if (isCapabilityAccessAuthorized(pccBranch)) {
            Capabilities capabilities = capabilitiesProvider.provideCapabilities(pccBranch);
            getLoggerService().info("Capabilities have been provided");
            return capabilities.containsIgnoreCase(capability);
        } else {
            throw new UnauthorizedCapabilityAccessException(pccBranch + " is not user's PCC branch");
        }
    }

    /**
     * A branch equal to the current PCC, ignoring case, short-circuits without fetching branches.
     * Branch provider failures are rewrapped as CapabilityProviderException, so callers handle a
     * single checked type.
     */
    private boolean isCapabilityAccessAuthorized(final String pccBranch) throws CapabilityProviderException {
        if (getCurrentPcc().equalsIgnoreCase(pccBranch)) {
            return true;
        }

        PccBranches pccBranches;
        try {
            pccBranches = getPccBranchesProvider().providePccBranches(getCurrentPcc());
        } catch (PccBranchProviderException exc) {
            throw new CapabilityProviderException(exc);
        }

        return pccBranches.containsIgnoreCase(pccBranch);
    }

    /**
     * For example, with a work area whose AAA PCC is "XY9" and a stored PCC of "AB12", the result
     * is "XY9"; with no work area in use, it is "AB12".
     */
    private String getCurrentPcc() {
        IWorkAreaService workAreaService = getWorkAreaService();
        return (workAreaService != null && workAreaService.getWorkAreaInUse() != null
                && workAreaService.getWorkAreaInUse().getAaaPcc() != null) ? workAreaService.getWorkAreaInUse().getAaaPcc()
                : pcc;
    }

    /**
     * Returns a read-only view of the provider's branch set for the current PCC.
     */
    @Override
    public Set<String> getPccBranches() throws PccBranchProviderException {
        Set<String> pccBranches = getPccBranchesProvider().providePccBranches(getCurrentPcc());
        getLoggerService().info("PCC branches have been provided, size: " + pccBranches.size());
        getLoggerService().finest("PCC branches have been provided: " + pccBranches.toString());
        return Collections.unmodifiableSet(pccBranches);
    }

    /**
     * Passes the current ATH id to the session service.
     */
    private void initSessionService() {
        getSessionService().setAthID(getAthId());
    }

    /**
     * Stores the ATK and sends it with the current PCC and agent id to the instrumentation
     * session.
     */
    @Override
    public void setAtk(String atk) {
        this.atk = atk;
        getBAInstrumentationContextService().updateSessionAtk(atk, getPcc(), getAgentId());
    }

    @Override
    public String getAtk() {
        return this.atk;
    }

    @Override
    public void setSrcIP(String srcIP) {
        this.srcIP = srcIP;
    }

    @Override
    public String getSrcIP() {
        return this.srcIP;
    }

    /**
     * Storing under an existing key replaces the earlier value.
     */
    @Override
    public void setExternalUserData(String key, Object value) {
        externalUserData.put(key, value);
    }

    @Override
    public Object getExternalUserData(String key) {
        return externalUserData.get(key);
    }

    @Override
    public String getMfaToken() {
        return mfaToken;
    }

    @Override
    public void setMfaToken(String mfaToken) {
        this.mfaToken = mfaToken;
    }

    /**
     * An empty Optional means no business unit is stored; the cast assumes that any stored value
     * is a String.
     */
    @Override
    public Optional<String> getCustomerBusinessUnit() {
        return Optional.ofNullable((String) this.getExternalUserData("custBU"));
    }

    @Override
    public String getCustomerBusinessUnitStringValue() {
        return (String) this.getExternalUserData("custBU");
    }

    /**
     * An empty Optional means no employee id is stored; the cast assumes that any stored value is
     * a String.
     */
    @Override
    public Optional<String> getCustomerEmployeeId() {
        return Optional.ofNullable((String) this.getExternalUserData("custEmplID"));
    }

    @Override
    public String getCustomerEmployeeIdStringValue() {
        return (String) this.getExternalUserData("custEmplID");
    }


    /**
     * A new connector is built on every call, so sign-in, authentication and sign-out calls share
     * no connector instance.
     */
    protected IConnector getConnector() {
        return new URLConnectionConnector(getRestService(), getConfigService(), getWorkstationIdService(),
                getBAInstrumentationEventHandler(), new ProfileAuthenticatorFactory(getLoggerService()),
                getLoggerService());
    }

    /**
     * Each service getter asks the Activator again on every call; being protected, they can be
     * overridden to substitute services.
     */
    protected ILoggerService getLoggerService() {
        return Activator.getDefault().getLoggerService();
    }

    protected IDynamoUiService getUiService(){
        return Activator.getDefault().getServiceReference(IDynamoUiService.class);
    }

    protected IConfigService getConfigService() {
        return Activator.getDefault().getConfigService();
    }

    protected IBAInstrumenationEventHandler getBAInstrumentationEventHandler() {
        return Activator.getDefault().getBAInstrumentationEventHandler();
    }

    protected IBAInstrumentationContextService getBAInstrumentationContextService() {
        return Activator.getDefault().getBAInstrumentationContextService();
    }

    protected IRestService getRestService() {
        return Activator.getDefault().getRestService();
    }

    protected IPerformanceMetrics getPerformanceService() {
        return Activator.getDefault().getPerformenceService();
    }

    protected IBrandingService getBrandingService() {
        return Activator.getDefault().getBrandingService();
    }

    protected IWorkAreaService getWorkAreaService() {
        return Activator.getDefault().getWorkAreaService();
    }

    protected ISessionService getSessionService() {
        return Activator.getDefault().getSessionService();
    }

    protected IWorkStationIdService getWorkstationIdService() {
        return Activator.getDefault().getServiceReference(IWorkStationIdService.class);
    }

    protected ISelectableContainer<ProfileContext> getProfileContextContainer(){
        return Activator.getDefault().getProfileContextContainer();
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected IceServiceClient getIceServiceClient() {
        if (iceServiceClient == null) {
            iceServiceClient = new IceServiceClient();
        }
        return iceServiceClient;
    }

    /**
     * Finds the first cookie string whose parsed name equals the configured WAM name and passes
     * the whole string to instrumentation, stopping at the first match. When the key is missing,
     * this logs the error and forwards nothing.
     */
    private void updateInstrumentationContextWithSessionWam(Set<String> cookieHeader) {
        try {
            String wamCookieName = getConfigService().getLocalProperty(WAM_COOKIE,
                    "com.zendanix.edge.platform.core.sso");
            for (String strCookie : cookieHeader) {
                if (isWamCookie(strCookie, wamCookieName)) {
                    getBAInstrumentationContextService().updateSessionWam(strCookie);
                    break;
                }
            }
        } catch (ConfigKeyNotFoundException e) {
            getLoggerService().severe("Failed to read config property for wam cookie " + e.getMessage());
        }

    }

    /**
     * Parses the string with HttpCookie and matches the name case-sensitively; a string holding
     * several cookies matches if any one of them has the name.
     */
    private boolean isWamCookie(String strCookie, String wamCookieName) {
        List<HttpCookie> httpCookies = HttpCookie.parse(strCookie);
        for (HttpCookie httpCookie : httpCookies) {
            String cookieName = httpCookie.getName();
            if (cookieName.equals(wamCookieName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the instrumentation update with the final ATK/PCC/agent triple after all setters
     * have run. Agent id and PCC fall back to the originals from the first typed login when the
     * data lacks them, so data without a PCC but with original PCC "AB12" reports "AB12".
     */
    private void updateInstrumentationData(SiteMinderData smData) {
        final String smAtk = getAtk(smData);
        final String smEpr = smData.getUser();
        final String smOriginalEpr = getOriginalAgentId();
        final String smPcc = smData.getPcc();
        final String smOriginalPcc = getOriginalPcc();
        String atkForContext = smAtk;
        String eprForContext = smEpr != null ? smEpr : smOriginalEpr;
        String pccForContext = smPcc != null ? smPcc : smOriginalPcc;
        IBAInstrumentationContextService contextService = Activator.getDefault().getBAInstrumentationContextService();
        if (contextService != null) {
            contextService.updateSessionAtk(atkForContext, pccForContext, eprForContext);
        }

    }

    /**
     * Checks capabilities fetched for the user from the ICE client rather than for a PCC; the
     * result is false when nothing is returned.
     */
    @Override
    public boolean isCapabilityEnabledForUser(final String capability) throws CapabilityProviderException {
        boolean enabled = false;
        getLoggerService().info("Getting Capabilities for user");

        Capabilities capabilities = getIceServiceClient().fetchUserCapabilities();

        enabled = capabilities != null ? capabilities.containsIgnoreCase(capability) : false;

        return enabled;
    }

    /**
     * Built on first use and reused afterwards.
     */
    private PccBranchProvider getPccBranchesProvider() {
        if (Objects.isNull(pccBranchesProvider)) {
            pccBranchesProvider = new PccBranchProvider();
        }
        return pccBranchesProvider;
    }

    /**
     * SLAP is on by default. Only the text "false" in any case turns it off, while an absent
     * property or any other value, such as "no", keeps it on.
     */
    private boolean isSlapEnabled(){
        String isSlapEnabledString = System.getProperty("slap_enabled");
        if (isSlapEnabledString != null && isSlapEnabledString.equalsIgnoreCase("false")){
            return false;
        }
        return true;
    }

    @Override
    public boolean isRunByProtocolHandler() {
        return isRunByProtocolHandler;
    }

    public void setRunByProtocolHandler(final boolean isRunByProtocolHandler) {
        this.isRunByProtocolHandler = isRunByProtocolHandler;
    }

    /**
     * The keyword check, and the event it fires, runs only when the session was not started by the
     * protocol handler.
     */
    @Override
    public boolean isSsoUser() {
        return isRunByProtocolHandler() || hasUserKeywordAssigned("SSOUSR");
    }

    /**
     * Builds the re-sign-in task and runs it synchronously on the calling thread.
     */
    @Override
    public void tryToReSignIn() {
        Runnable task = new DisplayReSignInDialogForSlapTask(this,
                getConfigService(),
                getRestService(),
                getWorkstationIdService(),
                getLoggerService(),
                getProfileContextContainer(),
                getUiService()
        );
        task.run();
    }

    /**
     * Builds the SI mask task with the given epr and pcc and runs it synchronously on the calling
     * thread.
     */
    @Override
    public void executeSiMask(String epr, String pcc) {
        Runnable task = new DisplaySiMaskDialogForSlapTask(this,
                getConfigService(),
                getRestService(),
                getWorkstationIdService(),
                getLoggerService(),
                getProfileContextContainer(),
                epr,
                pcc,
                getUiService()
        );
        task.run();
    }

    @Override
    public void setSignInDialogMode(SignInDialogMode mode) {
        signInDialogMode = mode;
    }

    @Override
    public SignInDialogMode getSignInDialogMode() {
        return signInDialogMode;
    }

    /**
     * Fetches once and caches the result. On failure or a null fetch an empty immutable list is
     * cached, so later calls do not fetch again.
     */
    @Override
    public List<String> getRedAppsWhiteList() {
        if(redAppsWhiteList != null){
            return redAppsWhiteList;
        }

        List<String> fetched = null;
        try {
            fetched = getIceServiceClient().fetchRedAppsWhiteList();
        } catch (JsonProcessingException | IllegalStateException | RestException e) {
            getLoggerService().severe("Failed to fetch Red Apps white list", e);
        }

        redAppsWhiteList = Optional.ofNullable(fetched).orElse(Collections.emptyList());
        return redAppsWhiteList;
    }
}
