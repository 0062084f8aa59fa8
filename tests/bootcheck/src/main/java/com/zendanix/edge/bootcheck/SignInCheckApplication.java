/*
 * Signs in through the profile service as the sign-in dialog would and checks the state the
 * sign-in leaves behind, so the order of the checks matters: the profile reads after the first
 * sign-in see its results, and later sign-ins replace them. newContext and signIn share the
 * timestamp field: each attempt stores the timestamp its context ended with, and the next context
 * starts from it. The fallback argument selects which gateway-switch outcome is expected and skips
 * the checks after it.
 */
package com.zendanix.edge.bootcheck;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogMode;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs inside the assembled program against the local stand-in server (stubs/local-server): drives the real
 * sign-in through {@link IProfileService#signIn} with sign-in contexts built as the SWT sign-in dialog builds
 * them, and checks what the sign-in put into the profile. With the argument {@code fallback} the first gateway
 * is expected to refuse connections, and the sign-in to go through the fallback gateway. Prints one PASS or
 * FAIL line per check and returns the number of failures as the exit code.
 */
public class SignInCheckApplication implements IApplication {

	/**
	 * Matched by name in the JVM cookie store but as a NAME= prefix in the profile's cookie
	 * strings.
	 */
	private static final String SESSION_COOKIE = "WAMSESSION";

	private final Checks checks = new Checks();
	/**
	 * Null for the first context built; afterwards whatever the last signIn left in its context.
	 */
	private String timestamp;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		boolean fallback = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))
				.contains("fallback");
		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IProfileService profile = bundleContext.getService(bundleContext.getServiceReference(IProfileService.class));
		IConfigService config = bundleContext.getService(bundleContext.getServiceReference(IConfigService.class));
		// the program's start (the app bundle's Activator) initializes the branding before anyone signs in
		bundleContext.getService(bundleContext.getServiceReference(IBrandingService.class)).initialize();

		// typed with leading zeros and in lower case: the profile's ids below must come from the gateway
		checks.check("plain user signs in",
				() -> signIn(profile, newContext(profile, "007301", "k9tq", null, null), "tulip42a") == SIGN_IN_ENUM.OK);
		checks.check("profile pcc K9TQ", () -> "K9TQ".equals(profile.getPcc()));
		checks.check("profile agent id 7301", () -> "7301".equals(profile.getAgentId()));
		checks.check("profile ATH id 3F9A01C7", () -> "3F9A01C7".equals(profile.getAthId()));
		checks.check("profile atk", () -> profile.getAtk() != null && !profile.getAtk().isEmpty());
		checks.check("session cookie in the default cookie handler", () -> ((CookieManager) CookieHandler.getDefault())
				.getCookieStore().getCookies().stream().anyMatch(c -> SESSION_COOKIE.equals(c.getName())));
		checks.check("session cookie in the profile", () -> profile.getCookies().stream()
				.anyMatch(c -> c.startsWith(SESSION_COOKIE + "=")));
		checks.check("PCC capability TICKETING", () -> profile.isCapabilityEnabled("TICKETING"));
		checks.check("no PCC capability ADMIN", () -> !profile.isCapabilityEnabled("ADMIN"));
		checks.check("user capability REPORTS", () -> profile.isCapabilityEnabledForUser("REPORTS"));
		checks.check("no user capability TICKETING", () -> !profile.isCapabilityEnabledForUser("TICKETING"));
		// Passes when the config's gateway.use.fallback flag agrees with the mode: false or absent
		// without the argument, true with it.
		checks.check(fallback ? "switch to the fallback gateway recorded" : "no switch to the fallback gateway",
				() -> fallback == usesFallback(config));
		// With fallback the run ends after the gateway check; sign-out, the wrong password and the
		// MFA sequence run only against the first gateway.
		if (!fallback) {
			checks.check("profile city SPRINGFIELD", () -> "SPRINGFIELD".equals(profile.getCity()));
			checks.check("profile state IL", () -> "IL".equals(profile.getState()));
			checks.check("profile agency admin", () -> Boolean.TRUE.equals(profile.isAgencyAdmin()));
			checks.check("sign out", () -> profile.signOut() == IProfileService.SIGN_OUT_ENUM.OK);

			// Same user as the first sign-in with another password; the result must be
			// WRONG_PASSWORD.
			checks.check("wrong password refused", () -> signIn(profile, newContext(profile, "7301", "K9TQ", null, null),
					"tulip42b") == SIGN_IN_ENUM.WRONG_PASSWORD);

			// The MFA sequence chains its token: first gets one from MFA_REQUIRED, wrong reuses it
			// with a wrong code, and right takes whatever token wrong ended with, so these lines
			// must stay after the check they read from.
			SignInContext first = newContext(profile, "07302", "k9tq", null, null);
			checks.check("MFA user gets MFA_REQUIRED",
					() -> signIn(profile, first, "maple73b") == SIGN_IN_ENUM.MFA_REQUIRED && first.getMfaToken() != null);
			SignInContext wrong = newContext(profile, "07302", "k9tq", "135790", first.getMfaToken());
			checks.check("wrong one-time code refused",
					() -> signIn(profile, wrong, "maple73b") == SIGN_IN_ENUM.MFA_INVALID_OTP);
			SignInContext right = newContext(profile, "07302", "k9tq", "246810", wrong.getMfaToken());
			checks.check("right one-time code signs in",
					() -> signIn(profile, right, "maple73b") == SIGN_IN_ENUM.OK);
			// Entered as 07302; the profile must hold the id the gateway returned, without the
			// leading zero.
			checks.check("profile agent id 7302", () -> "7302".equals(profile.getAgentId()));
		}
		return checks.report();
	}

	/**
	 * A context as SignInDialog.okPressed builds it (default style: no language chosen, remember-me off), with
	 * the profile ids it sets first and the timestamp it carries over from the previous attempt.
	 */
	private SignInContext newContext(IProfileService profile, String agentId, String pcc, String otp, String mfaToken) {
		// The profile ids are set before the context is built, both as original and as current
		// values, as the dialog does.
		profile.setOriginalAgentId(agentId);
		profile.setAgentId(agentId);
		profile.setOriginalPcc(pcc);
		profile.setPcc(pcc);
		SignInContext signInContext = new SignInContext();
		signInContext.setConnectionSettingsChanged(false);
		signInContext.setPcc(pcc);
		signInContext.setUser(agentId);
		signInContext.setRememberMeSelected(false);
		signInContext.setLanguage(null);
		signInContext.setSignInDialogMode(SignInDialogMode.SIGN_IN_MODE);
		// A context without a one-time code carries an empty string, never null.
		signInContext.setOtp(otp == null ? "" : otp);
		signInContext.setMfaToken(mfaToken);
		// Carries the previous attempt's timestamp, so contexts must be built in the order they
		// are signed in.
		signInContext.setTimestamp(timestamp);
		return signInContext;
	}

	/** Signs in as the dialog's worker thread does, keeping the context's timestamp for the next attempt. */
	private SIGN_IN_ENUM signIn(IProfileService profile, SignInContext signInContext, String password) {
		SIGN_IN_ENUM result = profile.signIn(signInContext, password.toCharArray());
		// Read back after the call because the sign-in may replace the context's timestamp; the
		// next newContext copies it.
		timestamp = signInContext.getTimestamp();
		return result;
	}

	private static boolean usesFallback(IConfigService config) {
		try {
			// parseBoolean is true only for true, ignoring case; a missing key counts as no
			// switch.
			return Boolean.parseBoolean(config.getLocalProperty("gateway.use.fallback", IConfigService.DYNAMIC));
		} catch (ConfigKeyNotFoundException e) {
			return false;
		}
	}


	@Override
	public void stop() {
		// nothing to stop
	}
}
