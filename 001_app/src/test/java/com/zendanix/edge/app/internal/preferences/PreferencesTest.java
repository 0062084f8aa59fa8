/*
 * Starts the bundle and the preference client bundle and declares the client's section point, so
 * that the General page can be built. One test runs PreferenceInitializer with osgi.nl set to
 * several locales and reads the stored language. Two tests build GeneralSettingsPreferencePage in
 * a real shell with configArea as the configuration area, pick "Deutsch", and check what performOk
 * stores, what it writes to config.ini and whether it asks for a restart. The UI tests are skipped
 * when SWT cannot open a display.
 */
package com.zendanix.edge.app.internal.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.AppTestSupport;
import com.zendanix.edge.platform.core.ui.widgets.CImageCombo;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preference initializer and the language page on this bundle's preference store.
 */
class PreferencesTest {

	/**
	 * JUnit gives each test a new empty directory, used as the configuration area that holds
	 * config.ini.
	 */
	@TempDir
	Path configArea;

	@BeforeAll
	static void startBundle() throws Exception {
		// The preference client bundle is started after this bundle, on its own context.
		AppTestSupport.start();
		// the preference client and its section point in the registry, read by the language page
		new com.zendanix.edge.platform.core.preference.client.impl.Activator()
				.start(AppTestSupport.osgi.context("com.zendanix.edge.platform.core.preference.client")); //$NON-NLS-1$
		String point = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin><extension-point" //$NON-NLS-1$
				+ " id=\"com.zendanix.edge.platform.core.prefrence.client.ui.section\" name=\"s\"/></plugin>"; //$NON-NLS-1$
		// Declared under the preference client's contributor, whose name comes before the simple
		// point id.
		AppTestSupport.registry.addContribution(new ByteArrayInputStream(point.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("0", "com.zendanix.edge.platform.core.preference.client", null, null), false, //$NON-NLS-1$ //$NON-NLS-2$
				"point", null, AppTestSupport.token); //$NON-NLS-1$
	}

	/**
	 * The platform locale becomes the stored language: a supported one as it is, an unsupported
	 * one with a country cut to its language, one without a country kept unchanged.
	 */
	@Test
	void initializerStoresThePlatformLanguage() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Saved so the finally block can restore it, or clear it when it was not set.
		String nl = System.getProperty("osgi.nl"); //$NON-NLS-1$
		// Added to the shared branding list so pt_BR counts as supported; removed again in
		// finally.
		AppTestSupport.languages.add("pt_BR"); //$NON-NLS-1$
		try {
			// Each pair is the platform locale and the stored value: pt_BR is supported and stays;
			// de_AT is cut to de; xx has no country and stays xx.
			for (String[] platformAndStored : new String[][] { { "pt_BR", "pt_BR" }, { "de_AT", "de" }, { "xx", "xx" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				System.setProperty("osgi.nl", platformAndStored[0]); //$NON-NLS-1$
				// A new initializer each time reads the osgi.nl just set.
				new PreferenceInitializer().initializeDefaultPreferences();
				assertEquals(platformAndStored[1], store.getString(PreferenceInitializer.GENERAL_NL));
			}
			// After all three runs the default language is still en.
			assertEquals("en", store.getDefaultString(PreferenceInitializer.GENERAL_NL)); //$NON-NLS-1$
			assertTrue(store.getDefaultBoolean(PreferenceInitializer.TOOLBAR_MODE));
		} finally {
			AppTestSupport.languages.remove("pt_BR"); //$NON-NLS-1$
			if (nl == null) {
				System.clearProperty("osgi.nl"); //$NON-NLS-1$
			} else {
				System.setProperty("osgi.nl", nl); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A language picked on the page is stored, written as osgi.nl into the configuration area's
	 * config.ini (its other entries kept), and asks for a restart.
	 */
	@Test
	void generalPageStoresThePickedLanguageAndWritesItToConfigIni() throws Exception {
		Display display = display();
		// A second entry is written so the test can show the page keeps it.
		Files.writeString(configArea.resolve("config.ini"), "osgi.bundles=a.jar\nosgi.nl=en\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell shell = new Shell(display);
		try {
			GeneralSettingsPreferencePage page = showGeneralPageAndPickGerman(shell);

			assertTrue(page.performOk());
			assertEquals("de", Activator.getDefault().getPreferenceStore().getString(PreferenceInitializer.GENERAL_NL)); //$NON-NLS-1$
			Properties config = new Properties();
			try (Reader in = Files.newBufferedReader(configArea.resolve("config.ini"))) { //$NON-NLS-1$
				config.load(in);
			}
			// Reads the file back: osgi.nl is now de and osgi.bundles still a.jar.
			assertEquals("de", config.getProperty("osgi.nl")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("a.jar", config.getProperty("osgi.bundles")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(page.canRestart());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A language picked but not applied is dropped when the page is shown again (the combo goes
	 * back to the stored language): OK then stores nothing and asks for no restart.
	 */
	@Test
	void generalPageDropsAnUnappliedLanguageWhenShownAgain() throws Exception {
		Display display = display();
		// Only osgi.nl, since this test expects nothing to be written.
		Files.writeString(configArea.resolve("config.ini"), "osgi.nl=en\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell shell = new Shell(display);
		try {
			GeneralSettingsPreferencePage page = showGeneralPageAndPickGerman(shell);
			// Hiding and showing the page sets the combo back to the stored en, dropping the pick.
			page.setVisible(false);
			page.setVisible(true);

			assertTrue(page.performOk());
			// Still the en that the helper stored.
			assertEquals("en", Activator.getDefault().getPreferenceStore().getString(PreferenceInitializer.GENERAL_NL)); //$NON-NLS-1$
			assertFalse(page.canRestart());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Shows the General page in the shell, with "en" stored and {@link #configArea} as the
	 * configuration area, and picks "Deutsch" in its language combo.
	 */
	private GeneralSettingsPreferencePage showGeneralPageAndPickGerman(Shell shell) {
		// Stores en before the page is built, so its combo starts on en and German is a change,
		// whatever an earlier test stored.
		Activator.getDefault().getPreferenceStore().setValue(PreferenceInitializer.GENERAL_NL, "en"); //$NON-NLS-1$
		// getURL returns the temporary directory; every other Location call returns null.
		Location location = OsgiTestSupport.proxy(Location.class,
				(name, args) -> "getURL".equals(name) ? configArea.toUri().toURL() : null); //$NON-NLS-1$
		// The override sends config.ini writes to configArea instead of the real configuration
		// area.
		GeneralSettingsPreferencePage page = new GeneralSettingsPreferencePage() {
			@Override
			protected Location getConfigAreaLocation() {
				return location;
			}
		};
		page.init(null);
		page.createControl(shell);
		// find returns null when no control has this id, and the test then fails at setText.
		CImageCombo combo = find(shell, "language_combo"); //$NON-NLS-1$
		combo.setText("Deutsch"); //$NON-NLS-1$
		// The Selection event is sent by hand, as a user's pick would send it.
		combo.notifyListeners(SWT.Selection, null);
		return page;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Control control, String id) {
		// Depth-first by the "id" data value; the first match in child order wins.
		if (id.equals(control.getData("id"))) { //$NON-NLS-1$
			return (T) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the default display, or skips the calling test when SWT cannot open a display or
	 * load its native code.
	 */
	static Display display() {
		try {
			return Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e); //$NON-NLS-1$
			// Never reached, because assumeTrue(false) throws; the return is there for the
			// compiler.
			return null;
		}
	}
}
