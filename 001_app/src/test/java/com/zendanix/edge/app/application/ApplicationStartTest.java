/*
 * Runs Application.start through a subclass with no display, a workspace lock that is always taken
 * and message boxes that only record their title. startBundle adds the common bundle's three
 * points and one preAuthSecurity extension whose class answers the static securityResult. Before
 * each test, services() puts proxies into the shared osgi map: every config property lookup throws
 * ConfigKeyNotFoundException, the profile service keeps an environment and turns down both
 * sign-ins, and the event handler records its events. Each test compares the order of the recorded
 * calls, so that order is what is checked.
 */
package com.zendanix.edge.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.app.AppTestSupport;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.common.security.IPreAuthSecurity;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.IProfileService.EPOS_ENV_ENUM;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Application.start up to the sign-in, with the common bundle's authentication extension points
 * declared (one security check contributed) and the services it looks up present; the workspace
 * lock, display and message boxes are the test's.
 */
class ApplicationStartTest {

	/** What the contributed security check answers. */
	static IStatus securityResult = Status.OK_STATUS;

	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * Saved before each test and put back after it, so a default handler set during a start does
	 * not outlive the test.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@BeforeAll
	static void startBundle() throws Exception {
		// The bundle must be started before its registry gets the common contribution.
		AppTestSupport.start();
		// The points are declared by simple id under the common bundle's contributor, and the
		// extension names its point by that contributor's name plus the simple id.
		String common = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" //$NON-NLS-1$
				+ "<extension-point id=\"preAuthSecurity\" name=\"s\"/><extension-point id=\"preAuthAction\" name=\"a\"/>" //$NON-NLS-1$
				+ "<extension-point id=\"postAuthAction\" name=\"p\"/>" //$NON-NLS-1$
				+ "<extension point=\"com.zendanix.edge.platform.core.common.preAuthSecurity\"><check class=\"" //$NON-NLS-1$
				+ SecurityCheck.class.getName() + "\"/></extension></plugin>"; //$NON-NLS-1$
		AppTestSupport.registry.addContribution(new ByteArrayInputStream(common.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("1", "com.zendanix.edge.platform.core.common", null, null), false, "common", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null, AppTestSupport.token);
	}

	@BeforeEach
	void services() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A one-element array, so the lambda can change the environment it later returns; it
		// starts as PROD.
		EPOS_ENV_ENUM[] env = { EPOS_ENV_ENUM.PROD };
		Map<String, Object> services = AppTestSupport.osgi.services;
		services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			// Every get...Property call acts as a missing key; the config service's other calls
			// are recorded (updateEposEnvironment, for example) and return null.
			if (name.startsWith("get") && name.contains("Property")) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new ConfigKeyNotFoundException(String.valueOf(args[0]));
			}
			record(name, args);
			return null;
		}));
		services.put(IProfileService.class.getName(), OsgiTestSupport.proxy(IProfileService.class, (name, args) -> {
			switch (name) {
			case "getEposEnvironment": //$NON-NLS-1$
				return env[0];
			case "setEposEnvironment": //$NON-NLS-1$
				// valueOf needs the constant's exact name: "--edge.env=cert" is recorded as
				// "setEposEnvironment CERT", so the value arrives upper-cased.
				env[0] = EPOS_ENV_ENUM.valueOf((String) args[0]);
				break;
			case "signInWithCookie": //$NON-NLS-1$
				// Records the token from the sign-in context ("signInWithCookie t1" for
				// --edge.atk=t1); USER_NOT_FOUND lets the start go on to the dialog.
				calls.add(name + " " + ((SignInContext) args[0]).getAuthArguments().getAtk()); //$NON-NLS-1$
				return IProfileService.SIGN_IN_ENUM.USER_NOT_FOUND;
			case "showSignInDialog": //$NON-NLS-1$
				// A context with dialog status 1 is what ends the start in the cancel test.
				SignInContext cancelled = new SignInContext();
				cancelled.setDialogStatus(1);
				record(name, args);
				return cancelled;
			default:
				break;
			}
			// Calls not handled above are recorded by name and first argument, such as
			// "setActiveEposEnvironment cert".
			record(name, args);
			return null;
		}));
		// Proxies that record nothing; start finds these services but the tests do not check them.
		services.put(ISessionService.class.getName(), OsgiTestSupport.noop(ISessionService.class));
		services.put(IBAInstrumentationContextService.class.getName(),
				OsgiTestSupport.noop(IBAInstrumentationContextService.class));
		// Events are recorded with their first argument, such as "handleEvent APP_START".
		services.put(IBAInstrumenationEventHandler.class.getName(),
				OsgiTestSupport.proxy(IBAInstrumenationEventHandler.class, (name, args) -> {
					calls.add(name + " " + args[0]); //$NON-NLS-1$
					return null;
				}));
	}

	@AfterEach
	void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	void aFailingSecurityCheckEndsTheStartBeforeAnySignIn() throws Exception {
		// SecurityCheck reads this static field when the check is run; the finally block resets it
		// so later tests see OK.
		securityResult = Status.CANCEL_STATUS;
		try {
			// A failed check still makes start return EXIT_OK.
			assertEquals(IApplication.EXIT_OK, new TestApplication().start(context("--edge.env=dev", "--edge.atk=t1"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			securityResult = Status.OK_STATUS;
		}
		// Only the warning box is recorded: the check ends the start before any recorded service
		// or event call.
		assertEquals(List.of("warning " + Messages.security_title), calls); //$NON-NLS-1$
	}

	/**
	 * The environment argument (upper-cased) is set before the sign-in; with a token the cookie
	 * sign-in comes first, then the dialog; a cancelled dialog ends the start without a workbench.
	 */
	@Test
	void aCancelledSignInEndsTheStartWithoutTheWorkbench() throws Exception {
		assertEquals(IApplication.EXIT_OK, new TestApplication().start(context("--edge.env=cert", "--edge.atk=t1"))); //$NON-NLS-1$ //$NON-NLS-2$
		// getOkPressedTime calls are left out of the comparison, so their number and place do not
		// matter.
		assertEquals(List.of("updateEposEnvironment", "setEposEnvironment CERT", "setActiveEposEnvironment cert", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"handleEvent APP_START", "signInWithCookie t1", "showSignInDialog 0"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				calls.stream().filter(call -> !call.startsWith("getOkPressedTime")).toList()); //$NON-NLS-1$
	}

	/**
	 * The name alone when there are no arguments, otherwise the name and only the first argument.
	 */
	private void record(String name, Object[] args) {
		calls.add(args == null || args.length == 0 ? name : name + " " + args[0]); //$NON-NLS-1$
	}

	/**
	 * A context proxy whose getArguments gives the strings under APPLICATION_ARGS; every other
	 * method returns null.
	 */
	private static IApplicationContext context(String... args) {
		return OsgiTestSupport.proxy(IApplicationContext.class,
				(name, a) -> "getArguments".equals(name) ? Map.of(IApplicationContext.APPLICATION_ARGS, args) : null); //$NON-NLS-1$
	}

	/** Contributed to the preAuthSecurity point. */
	public static class SecurityCheck implements IPreAuthSecurity {
		/**
		 * Public, static and with the implicit no-argument constructor, so the registry can create
		 * it from the class attribute.
		 */
		@Override
		public IStatus check() {
			return securityResult;
		}
	}

	/** The application with the test's workspace lock, display and message boxes. */
	private class TestApplication extends Application {
		@Override
		protected Display createDisplay() {
			return null;
		}

		@Override
		protected boolean createLock() {
			return true;
		}

		@Override
		protected void showMessage(boolean asWarning, String title, String message) {
			calls.add((asWarning ? "warning " : "error ") + title); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
