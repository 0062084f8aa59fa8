/*
 * Starts the common bundle's Activator on an OsgiTestSupport context holding logger, branding and
 * config proxies. It then checks what the Activator registers and what reaches the bundle through
 * getDefault: the locator file provider, the sticky LNIATA helper, the timer, the validators, and
 * the extension points and startup priorities from plugin.xml. Locator tests use
 * LocatorContentProvider subclasses that read a temporary directory of locator files and supply
 * their own application arguments. The service map and the globals map are static, so a change one
 * test leaves in them is seen by later tests.
 */
package com.zendanix.edge.platform.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.common.locator.LocatorBasedConfig;
import com.zendanix.edge.platform.core.common.locator.internal.LocatorContentProvider;
import com.zendanix.edge.platform.core.common.providers.OpenDialogSourceProvider;
import com.zendanix.edge.platform.core.common.timer.ITimerService;
import com.zendanix.edge.platform.core.common.timer.TimerItem;
import com.zendanix.edge.platform.core.common.utils.StickyLniataUtil;
import com.zendanix.edge.platform.core.common.validators.FlightDateValidator;
import com.zendanix.edge.platform.core.common.validators.NotEmptyValidator;
import com.zendanix.edge.platform.core.common.validators.PositiveIntegerValidator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bundle as the program joins it: its Activator started on a context holding the logger,
 * config and branding services, the services it registers, and the classes that reach it through
 * getDefault().
 */
class CommonBundleTest {

	/**
	 * getStickyLniata should return AB12CD once this line is in the prod locator file.
	 */
	private static final String LNIATA_LINE = "com.zendanix.edge.platform.optional.gdscon.sabre.settings.__lniata=AB12CD"; //$NON-NLS-1$

	/** Global boolean config keys; any other key is missing. */
	private static final Map<String, Boolean> globals = new HashMap<>();

	private static final OsgiTestSupport osgi = new OsgiTestSupport();

	private static IBrandingService branding;

	/** The locator service the Activator registered. */
	private static ILocatorContentProvider registeredLocator;

	@TempDir
	static Path dir;

	@BeforeAll
	static void startBundle() throws Exception {
		// Answers only locator_file_prefix, with .prefix, which the file names below start with;
		// every other call gives null.
		branding = OsgiTestSupport.proxy(IBrandingService.class,
				(name, args) -> "getVariable".equals(name) && "locator_file_prefix".equals(args[0]) ? ".prefix" : null);
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IBrandingService.class.getName(), branding);
		// Answers getGlobalPropertyAsBoolean only for keys in globals; any other call throws
		// ConfigKeyNotFoundException.
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			if ("getGlobalPropertyAsBoolean".equals(name) && globals.containsKey(args[0])) {
				return globals.get(args[0]);
			}
			throw new ConfigKeyNotFoundException(String.valueOf(args[0]));
		}));
		new Activator().start(osgi.context);
		registeredLocator = (ILocatorContentProvider) osgi.services.get(ILocatorContentProvider.class.getName());

		// The plain prefix file is prod; the suffixes -INT0 and -QA carry the other environments,
		// and override.locator lies outside that naming.
		Files.writeString(dir.resolve(".prefix.locator"), "env=prod\n" + LNIATA_LINE + "\n");
		Files.writeString(dir.resolve(".prefix-INT0.locator"), "env=int\n");
		// This file also sets attachProfilesData to false under the bundle's key, which later
		// turns profile fetching off.
		Files.writeString(dir.resolve(".prefix-QA.locator"),
				"env=qa\ncom.zendanix.edge.platform.core.common|attachProfilesData=false\n");
		Files.writeString(dir.resolve("override.locator"), "env=override\n");
	}

	/**
	 * Builds a provider over the temp directory with the given arguments, in place of the real
	 * directory and command line; the branding argument may be null.
	 */
	private static ILocatorContentProvider locator(IBrandingService brandingService, String... args) {
		return new LocatorContentProvider(brandingService) {
			@Override
			protected String getLocatorDir() {
				return dir.toString();
			}

			@Override
			protected String[] getApplicationArguments() {
				return args;
			}
		};
	}

	private static String env(ILocatorContentProvider provider) {
		return provider.getLocatorProperties().getProperty("env");
	}

	@Test
	void registeredLocatorIsEmptyWithoutAFileSoProfilesAreFetched() {
		// The registered provider is not pointed at the temp directory, so it finds no file.
		assertTrue(registeredLocator.getLocatorContent().isEmpty());
		assertTrue(registeredLocator.getLocatorProperties().isEmpty());
		assertTrue(new LocatorBasedConfig(registeredLocator).shouldFetchProfiles());
	}

	@Test
	void locatorFileIsPrefixPlusEnvironmentSuffix() {
		// With no arguments, the branding prefix takes no suffix, so .prefix.locator is read.
		assertEquals("prod", env(locator(branding)));
		// started before the branding bundle: the service registered by the time the file is read
		assertEquals("prod", env(locator(null)));
		assertEquals("prod", env(locator(branding, "--edge.env=PROD")));
		assertEquals("int", env(locator(branding, "--edge.env=INT")));
		// With both given, --edge.env.org wins and selects the -QA file.
		ILocatorContentProvider qa = locator(branding, "--edge.env.org=QA", "--edge.env=INT");
		assertEquals("qa", env(qa));
		assertFalse(new LocatorBasedConfig(qa).shouldFetchProfiles());

		// Lower-case int does not select -INT0; with no matching file, content and properties are
		// empty rather than an error.
		ILocatorContentProvider missing = locator(branding, "--edge.env=int");
		assertTrue(missing.getLocatorContent().isEmpty());
		assertTrue(missing.getLocatorProperties().isEmpty());
	}

	@Test
	void overridePropertyNamesTheWholeFileWithoutBranding() throws Exception {
		Field field = LocatorContentProvider.class.getDeclaredField("PULSE_LOCATOR_PROPERTY");
		field.setAccessible(true);
		String property = (String) field.get(null);
		System.setProperty(property, "override.locator");
		try {
			// The override wins over both the INT argument and the missing branding, loading
			// override.locator from the locator directory.
			assertEquals("override", env(locator(null, "--edge.env=INT")));
		} finally {
			System.clearProperty(property);
		}
	}

	@Test
	void stickyLniataComesFromTheLocatorAndCountsOnlyWithRotatingAgents() {
		// Replaces the registered locator with one over the temp directory; StickyLniataUtil finds
		// it through the bundle, and it stays in place for later tests.
		osgi.services.put(ILocatorContentProvider.class.getName(), locator(branding));
		assertEquals("AB12CD", StickyLniataUtil.getStickyLniata());
		globals.put("rotatingAgentsEnabled", true);
		// Presence needs both the locator value and rotatingAgentsEnabled set to true; once the
		// key is removed the config throws and presence is false.
		assertTrue(StickyLniataUtil.isStickyLniataPresent());
		globals.remove("rotatingAgentsEnabled");
		assertFalse(StickyLniataUtil.isStickyLniataPresent());
	}

	@Test
	void timerKeepsMaskedProbesOnlyWhileMeasuring() {
		ITimerService timer = (ITimerService) osgi.services.get(ITimerService.class.getName());
		timer.reset("login", "start");
		timer.probe("login", "end");
		assertTrue(timer.getProbes().isEmpty());

		// Read after the service started, so setting it here turns recording on for the calls
		// inside the try.
		System.setProperty("com.zendanix.edge.platform.core.common.timer.measure", "true");
		try {
			// The number in this reset text must not appear in the stored probe data.
			timer.reset("login", "card 4111111111111111");
			timer.probe("login", "end");
			// A probe on a key that was never reset is dropped, which is why only one probe is
			// counted.
			timer.probe("never-reset", "x");
		} finally {
			System.clearProperty("com.zendanix.edge.platform.core.common.timer.measure");
		}
		List<TimerItem> probes = timer.getProbes();
		assertEquals(1, probes.size());
		assertEquals("end", probes.get(0).getData().get(1));
		assertFalse(probes.get(0).getData().get(0).contains("4111111111111111"));
		assertTrue(probes.get(0).getDelta() >= 0);
	}

	@Test
	void validatorsApplyTheirRulesWithTheBundleMessages() {
		// Whitespace-only input counts as empty here, unlike StringUtils.isEmpty, and the message
		// joins the field name with the bundle's text.
		IStatus empty = new NotEmptyValidator("Name").validate("  ");
		assertEquals(IStatus.ERROR, empty.getSeverity());
		assertEquals("Name cannot be empty", empty.getMessage());

		// A null field name is accepted; only whole numbers above zero pass.
		PositiveIntegerValidator positive = new PositiveIntegerValidator(null);
		assertTrue(positive.validate("1").isOK());
		assertFalse(positive.validate("0").isOK());
		assertFalse(positive.validate("1.5").isOK());

		FlightDateValidator date = new FlightDateValidator("Date", "is out of range", false);
		// Kept as a long, so 333 * day, which is 28,771,200,000 ms, does not overflow int, whose
		// maximum is 2,147,483,647.
		long day = 24L * 60 * 60 * 1000;
		// Today passes, two days back and 333 days ahead both fail, and null fails instead of
		// throwing.
		assertTrue(date.validate(new Date()).isOK());
		assertFalse(date.validate(new Date(System.currentTimeMillis() - 2 * day)).isOK());
		assertFalse(date.validate(new Date(System.currentTimeMillis() + 333 * day)).isOK());
		assertFalse(date.validate(null).isOK());
	}

	@Test
	void pluginXmlDeclaresEmptyAuthPointsAndStartupPrioritiesAscend() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) {
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.PLUGIN_ID, null, null), false,
					"plugin.xml", null, token);
		}
		// The fresh registry holds only this bundle's contribution, so the expressions extension
		// point is declared here for the definitions below.
		add(registry, token, "2", "org.eclipse.core.expressions", "<extension-point id=\"definitions\" name=\"d\"/>");
		// Two openDialog definitions carry priorities 5 and 1, declared in that order; the
		// activePart definition is not read as a priority.
		add(registry, token, "3", "test", "<extension point=\"org.eclipse.core.expressions.definitions\">"
				+ "<definition id=\"test.openDialog.a\"><with variable=\"startupPriority\"><equals value=\"5\"/></with></definition>"
				+ "<definition id=\"test.openDialog.b\"><with variable=\"startupPriority\"><equals value=\"1\"/></with></definition>"
				+ "<definition id=\"test.other\"><with variable=\"activePart\"><equals value=\"x\"/></with></definition>"
				+ "</extension>");
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		for (String point : new String[] { "preAuthSecurity", "preAuthAction", "postAuthAction" }) {
			// getExtensionPoint returns null for an undeclared point, so a point missing from
			// plugin.xml fails here with NullPointerException.
			assertEquals(0, registry.getExtensionPoint(Activator.PLUGIN_ID + "." + point).getExtensions().length);
		}

		OpenDialogSourceProvider provider = new OpenDialogSourceProvider();
		// Priorities come in ascending order whatever the declaration order, so 1 is first.
		assertEquals(1, provider.getCurrentState().get(OpenDialogSourceProvider.VARIABLE_VALUE));
		provider.incrementStartupIterator();
		assertEquals(5, provider.getCurrentState().get(OpenDialogSourceProvider.VARIABLE_VALUE));
		provider.incrementStartupIterator();
		// After the last priority, 5, the next value is 6.
		assertEquals(6, provider.getCurrentState().get(OpenDialogSourceProvider.VARIABLE_VALUE));
	}

	private static void add(IExtensionRegistry registry, Object token, String id, String name, String body) {
		String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" + body + "</plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor(id, name, null, null), false, name, null, token);
	}
}
