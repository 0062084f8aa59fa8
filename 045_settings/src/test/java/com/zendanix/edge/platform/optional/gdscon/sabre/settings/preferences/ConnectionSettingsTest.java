/*
 * Runs the Sabre connection settings plug-in against faked OSGi services on one shared context.
 * The static maps globals, userProperties and uploads feed the config and preference client
 * proxies, and each test edits them to steer the plug-in's code. The shared static store is read
 * by the settings plug-in at every call. @BeforeAll registers the services and starts the plug-ins
 * in a fixed order. @BeforeEach swaps in an empty store and clears the maps, so one test's values
 * never reach the next.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.PreferenceClientService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.ConnectionPreferencesManager;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.IJniDeployService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.wizard.ConnectionWizardPageContributor;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connection settings as the program joins them: the common, preference client and settings
 * Activators started on one context holding the logger, config, profile and preference client
 * services. The locator names a sticky LNIATA. The Eclipse instance-scope store needs the running
 * framework's instance location, so the settings plug-in here keeps its store in memory; it starts
 * already migrated (the copy from the old emulator store is left to the running program).
 */
class ConnectionSettingsTest {

	/**
	 * The single line the locator proxy returns, naming AB12CD under the settings plug-in's
	 * __lniata key; the last page test shows that this sticky value is never written over a stored
	 * LNIATA.
	 */
	private static final String STICKY_LINE = "com.zendanix.edge.platform.optional.gdscon.sabre.settings.__lniata=AB12CD"; //$NON-NLS-1$

	/** Global boolean config keys; any other key is missing. */
	private static final Map<String, Boolean> globals = new HashMap<>();

	/** User config properties; any other reads as empty and overridable. */
	private static final Map<String, IConfigService.UserProperty> userProperties = new HashMap<>();

	/** Documents sent to the preference service: pcc, epr, key, JSON. */
	private static final List<String[]> uploads = new ArrayList<>();

	private static final OsgiTestSupport osgi = new OsgiTestSupport();

	/**
	 * Static so that InMemoryStoreActivator and the anonymous page in the last test both reach
	 * whichever store the current test holds.
	 */
	private static IPreferenceStore store;

	/** The settings plug-in with its store in memory. */
	static class InMemoryStoreActivator extends Activator {
		@Override
		public IPreferenceStore getPreferenceStore() {
			// Returns the field at call time rather than a store kept at start, so the store
			// replaced in reset is the one the plug-in reads and writes.
			return store;
		}
	}

	@BeforeAll
	static void startBundles() throws Exception {
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// getUserProperty falls back to an empty, overridable value, and a boolean global answers
		// only when a test has put it in globals; every other call throws
		// ConfigKeyNotFoundException, the way a missing key does.
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			if ("getUserProperty".equals(name)) {
				return userProperties.getOrDefault(args[0], new IConfigService.UserProperty("", true));
			}
			if ("getGlobalPropertyAsBoolean".equals(name) && globals.containsKey(args[0])) {
				return globals.get(args[0]);
			}
			throw new ConfigKeyNotFoundException(String.valueOf(args[0]));
		}));
		// A fixed profile of PCC AB12 and agent 7001; these become the first two parts of the
		// upload address checked in the upload test.
		osgi.services.put(IProfileService.class.getName(), OsgiTestSupport.proxy(IProfileService.class,
				(name, args) -> "getPcc".equals(name) ? "AB12" : "getAgentId".equals(name) ? "7001" : null));
		// Each createPreference call is recorded as its first four arguments in the order pcc,
		// epr, key, JSON; every other call returns null.
		osgi.services.put(PreferenceClientService.class.getName(), OsgiTestSupport.proxy(PreferenceClientService.class, (name, args) -> {
			if ("createPreference".equals(name)) {
				uploads.add(new String[] { (String) args[0], (String) args[1], (String) args[2], (String) args[3] });
			}
			return null;
		}));
		// The core common plug-in starts once the logger and config proxies are registered; the
		// locator proxy is added after it and before the preference client plug-in starts.
		new com.zendanix.edge.platform.core.common.Activator().start(osgi.context);
		osgi.services.put(ILocatorContentProvider.class.getName(), OsgiTestSupport.proxy(ILocatorContentProvider.class,
				(name, args) -> "getLocatorContent".equals(name) ? List.of(STICKY_LINE) : null));
		new com.zendanix.edge.platform.core.preference.client.impl.Activator().start(osgi.context);

		// While the settings plug-in starts, its store already holds a private connection with a
		// pooled TA.
		store = new PreferenceStore();
		store.setValue("__conn_type", "__conn_type_private"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("__ta_type", "__pooled_ta"); //$NON-NLS-1$ //$NON-NLS-2$
		new InMemoryStoreActivator().start(osgi.context);
	}

	@BeforeEach
	void reset() {
		// Each test begins with an empty store, so values such as __lniata set by an earlier test
		// are gone; the store built in startBundles is used only while the plug-in starts.
		store = new PreferenceStore();
		globals.clear();
		userProperties.clear();
		uploads.clear();
	}

	@Test
	void startRegistersJniDeployServiceAndWizardPageIsNeededUntilSettingsAreComplete() {
		assertNotNull(Activator.getDefault().getJniDeployService());
		assertNotNull(osgi.services.get(IJniDeployService.class.getName()));

		ConnectionWizardPageContributor contributor = new ConnectionWizardPageContributor();
		// An empty store makes the page needed. An SSL VPN connection with a pooled TA completes
		// the settings, a fixed TA needs an LNIATA as well, and adding 1A2B3C completes them
		// again.
		assertTrue(contributor.isWizardPageNeeded());
		store.setValue("__conn_type", "__conn_type_sslvpn");
		store.setValue("__ta_type", "__pooled_ta");
		assertFalse(contributor.isWizardPageNeeded());
		store.setValue("__ta_type", "__fixed_ta");
		assertTrue(contributor.isWizardPageNeeded(), "fixed TA needs an LNIATA");
		store.setValue("__lniata", "1A2B3C");
		assertFalse(contributor.isWizardPageNeeded());
	}

	@Test
	void initializerAppliesUserConfigAndKeepsAManualChangeUntilConfigForbidsIt() {
		// The padded, mixed-case value " Private " still becomes __conn_type_private, and Legacy
		// for __ta_share becomes __ta_share_enabled; the port falls back to 1001.
		globals.put("jcsApiDefaultEnableLegacy", false);
		userProperties.put("__conn_type", new IConfigService.UserProperty(" Private ", true));
		userProperties.put("__ta_share", new IConfigService.UserProperty("Legacy", true));
		new PreferenceInitializer().initializeDefaultPreferences();
		assertEquals("__conn_type_private", store.getString("__conn_type"));
		assertEquals("__ta_share_enabled", store.getString("__ta_share"));
		assertTrue(store.getBoolean("__jcsapi_legacy"));
		assertEquals(1001, store.getInt("__port"));

		// With the same overridable config, a second run of the initializer keeps the user's SSL
		// VPN choice. Once the config marks the value as not overridable, the third run sets it
		// back to private.
		store.setValue("__conn_type", "__conn_type_sslvpn");
		new PreferenceInitializer().initializeDefaultPreferences();
		assertEquals("__conn_type_sslvpn", store.getString("__conn_type"), "same config keeps the user's choice");

		userProperties.put("__conn_type", new IConfigService.UserProperty("Private", false));
		new PreferenceInitializer().initializeDefaultPreferences();
		assertEquals("__conn_type_private", store.getString("__conn_type"), "a non-overridable value is forced");
		assertTrue(uploads.isEmpty(), "nothing is uploaded without rotating agents");
	}

	@Test
	void uploadSendsTheFourKeysOnlyWithRotatingAgentsAndThePreviousTaTypeForAStickyLniata() throws Exception {
		// The store holds a fixed TA with a previous pooled TA; because the locator names a sticky
		// LNIATA, the upload must carry the previous type instead.
		store.setValue("__ta_type", "__fixed_ta");
		store.setValue("__ta_type_previous", "__pooled_ta");
		store.setValue("__conn_type", "__conn_type_sslvpn");
		store.setValue("__pool_name", "POOL1");
		store.setValue("__lniata", "1A2B3C");
		store.setValue("__port", 1001);

		// rotatingAgentsEnabled is not in globals, so the config proxy throws for it and nothing
		// is uploaded.
		new ConnectionPreferencesManager().uploadPreferences();
		assertTrue(uploads.isEmpty());

		globals.put("rotatingAgentsEnabled", true);
		new ConnectionPreferencesManager().uploadPreferences();
		assertEquals(1, uploads.size());
		String[] upload = uploads.get(0);
		// The address is PCC, agent id and the plug-in's preference key, taken from the profile
		// proxy and Activator.PREFERENCE_SERVICE_KEY.
		assertEquals("AB12/7001/" + Activator.PREFERENCE_SERVICE_KEY, upload[0] + "/" + upload[1] + "/" + upload[2]);
		JSONObject json = new JSONObject(upload[3]);
		// Only the four connection keys are sent; the port 1001 set above is left out.
		assertEquals(4, json.length());
		assertEquals("__pooled_ta", json.getString("__ta_type"));
		assertEquals("__conn_type_sslvpn", json.getString("__conn_type"));
		assertEquals("POOL1", json.getString("__pool_name"));
		assertEquals("1A2B3C", json.getString("__lniata"));
		assertEquals("__fixed_ta", store.getString("__ta_type"), "the plug-in's own store is unchanged");
	}

	@Test
	void pagesStoreOnlyAValidLniataAndNeverOverwriteItWithAStickyOne() {
		// Without an SWT display, as on a headless build machine, the assumption makes JUnit
		// report the test as skipped rather than failed.
		try {
			Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
		}
		Shell shell = new Shell(Display.getDefault());
		try {
			// A page bound to the test store, whose error and completion callbacks do nothing.
			AbstractConnectionPreferenceComposite page = new AbstractConnectionPreferenceComposite(shell, SWT.NONE) {
				@Override
				protected IPreferenceStore getPreferenceStore() {
					return store;
				}

				@Override
				protected void onErrorPrefs() {
				}

				@Override
				protected void onCorrectPrefs(boolean pageComplete) {
				}
			};
			page.setFixedTA(true);
			page.setSslVpnConnSelected(true);
			// An eighth letter G, only five characters and a hyphen are each rejected, while the
			// lower-case value with an underscore tried below is accepted.
			for (String invalid : new String[] { "1A2B3G", "1A2B3", "1A-B3C" }) {
				page.setLniata(invalid);
				assertFalse(page.isLniataValid(), invalid);
			}
			// With an invalid LNIATA, storing writes the TA and connection types but leaves
			// __lniata out.
			page.storePreferences();
			assertFalse(store.contains("__lniata"));
			assertEquals("__fixed_ta", store.getString("__ta_type"));
			assertEquals("__conn_type_sslvpn", store.getString("__conn_type"));

			page.setLniata("1a_b3c");
			assertTrue(page.isLniataValid());
			page.storePreferences();
			assertEquals("1a_b3c", store.getString("__lniata"));

			// A pooled TA skips the LNIATA check, so even "bad" counts as valid, and storing
			// records the pooled type and the pool name.
			page.setFixedTA(false);
			page.setPoolName("POOL1");
			page.setLniata("bad");
			assertTrue(page.isLniataValid(), "pooled TA needs no LNIATA");
			page.storePreferences();
			assertEquals("__pooled_ta", store.getString("__ta_type"));
			assertEquals("POOL1", store.getString("__pool_name"));

			// With rotating agents on, the sticky LNIATA from the locator keeps fixed TA selected
			// despite setFixedTA(false). Storing AB12CD then leaves the earlier 1a_b3c in the
			// store.
			globals.put("rotatingAgentsEnabled", true);
			page.setFixedTA(false);
			assertTrue(page.getFixedTaSelection(), "a sticky LNIATA forces fixed TA");
			page.setLniata("AB12CD");
			page.storePreferences();
			assertEquals("1a_b3c", store.getString("__lniata"));
		} finally {
			// The shell is disposed even when an assertion fails, so its native resources are
			// released.
			shell.dispose();
		}
	}
}
