/*
 * Signs the user in from command-line arguments instead of a dialog, by overriding the
 * authentication step that the base launcher's start calls. A result of 0 lets start continue to
 * platform initialisation, and -1 makes it return early.
 */
package com.zendanix.edge.app.application;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.SignInContext;

import org.eclipse.equinox.app.IApplicationContext;

public class CliLauncherApplication extends LauncherApplication {
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	protected static final String EDGE_CLI_PCC_PARAM = "edge.pcc";
	protected static final String EDGE_CLI_AGENTID_PARAM = "edge.agent.id";
	protected static final String EDGE_CLI_P_W_D_PARAM = "edge.password";

	@Override
	protected int authenticateUser(IApplicationContext context, IProfileService profile, int signInDialogStyle) {
		// Stays -1 unless the sign-in status is OK, so a missing argument, a failed sign-in and
		// MFA all stop start before platform initialisation.
		int logged = -1;
		
		// Set okPressed time in the config service
		IConfigService config = Activator.getDefault().getConfigService();
		if (null != config) {
			config.setOkPressedTime(System.currentTimeMillis());
		}
		
		String agentId = extractAppArgValue(context, EDGE_CLI_AGENTID_PARAM);
		String pcc = extractAppArgValue(context, EDGE_CLI_PCC_PARAM);
		String password = extractAppArgValue(context, EDGE_CLI_P_W_D_PARAM);
		// All three must be non-null and non-empty; for example, a missing edge.password skips
		// sign-in, logs the error and returns -1.
		if (isStringNotEmpty(agentId) && isStringNotEmpty(pcc) && isStringNotEmpty(password)) {
			profile.setAgentId(agentId);
			profile.setPcc(pcc);
			SignInContext signInContext = new SignInContext();
			signInContext.setPcc(pcc);
			signInContext.setUser(agentId);
			IProfileService.SIGN_IN_ENUM status = profile.signIn(signInContext, password.toCharArray());
			logger.info("Command line sign in status " + status);
			if (status == IProfileService.SIGN_IN_ENUM.OK) {
				logged = 0;
			} else if (status == IProfileService.SIGN_IN_ENUM.MFA_REQUIRED) {
				logger.severe("User is two factor authentication enabled - CLI is not supported.");
			}
		} else {
			logger.severe("All of arguments must be set in CLI mode: edge.pcc, edge.agent.id, edge.password");
		}

		return logged;
	}

	/**
	 * Only null and the zero-length string count as empty, so a value of spaces passes.
	 */
	protected boolean isStringNotEmpty(String s) {
		return s != null && !s.equals("");
	}
}
