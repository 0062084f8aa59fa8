/*
 * Starts the wizard bundle's Activator against a test OSGi context and a standalone extension
 * registry loaded with the bundle's own plugin.xml. The test then adds page contributions step by
 * step and checks both checkIfWizardNeeded and the order of the added pages. The registry, its
 * token and the service are static and shared, so each contribute call adds to what earlier steps
 * registered. Contributor turns each page element into a wizard page whose name and need come from
 * the element's attributes.
 */
package com.zendanix.edge.platform.core.wizard.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.wizard.Activator;
import com.zendanix.edge.platform.core.wizard.IContributorWizardPage;
import com.zendanix.edge.platform.core.wizard.IWizardService;
import com.zendanix.edge.platform.core.wizard.MySabreWizardPage;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The wizard service as the program joins it: registered by the started Activator, pages
 * contributed to the extension point this bundle's plugin.xml declares (a registry without a
 * framework). A JFace wizard needs an SWT display on the test thread; without one the test skips
 * itself. The dialog is not opened.
 */
class WizardServiceTest {

	/** A contributed page named after its contribution's "name" attribute. */
	public static class Contributor implements IContributorWizardPage, IExecutableExtension {
		/**
		 * Set by the registry through setInitializationData when the class is created from a page
		 * element. The other methods read its attributes, so it must be set first.
		 */
		private IConfigurationElement element;

		@Override
		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			element = config;
		}

		@Override
		public boolean isWizardPageNeeded() {
			// A missing needed attribute parses to false.
			return Boolean.parseBoolean(element.getAttribute("needed"));
		}

		@Override
		public IWizardPage contributeWizardPage() {
			return new MySabreWizardPage(element.getAttribute("name")) {
				@Override
				public void createControl(Composite parent) {
				}
			};
		}
	}

	/**
	 * Master token: it creates the registry and must be passed again with every addContribution
	 * call.
	 */
	private static final Object token = new Object();

	/**
	 * Built without a strategy or user token. It is made the default provider below, so code that
	 * asks RegistryFactory for the registry gets this one.
	 */
	private static final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);

	private static WizardService service;

	@BeforeAll
	static void startBundle() throws Exception {
		try {
			// Only probes for a display and discards the result. If none can be opened, every test
			// in the class is skipped.
			Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
		}
		// Read from the working directory, so the test must run from the bundle's root for the
		// extension point to be declared.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) {
			registry.addContribution(pluginXml, new RegistryContributor("1", "com.zendanix.edge.platform.core.wizard", null, null),
					false, "plugin.xml", null, token);
		}
		// Set before the Activator starts, so whatever reaches the registry through
		// RegistryFactory during start and afterwards sees these contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		OsgiTestSupport osgi = new OsgiTestSupport();
		// A no-op logger is the only service put into the context before start.
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		new Activator().start(osgi.context);
		// Reads back the service the Activator registered under the IWizardService name. The cast
		// gives access to WizardService's own methods.
		service = (WizardService) osgi.services.get(IWizardService.class.getName());
	}

	/**
	 * Each call registers a separate contributor, so pages from several calls add up instead of
	 * replacing one another. For example, contribute("3", ...) wraps its page elements in an
	 * extension of Activator.EXTENSION_POINT_ID owned by contributor3.
	 */
	private static void contribute(String id, String pages) {
		String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin><extension point=\""
				+ Activator.EXTENSION_POINT_ID + "\">" + pages + "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor(id, "contributor" + id, null, null), false, id, null, token);
	}

	/**
	 * Builds one page element. A null priority leaves the attribute out, as page("unranked", true,
	 * null) does.
	 */
	private static String page(String name, boolean needed, String priority) {
		return "<page class=\"" + Contributor.class.getName() + "\" name=\"" + name + "\" needed=\"" + needed + "\""
				+ (priority == null ? "" : " priority=\"" + priority + "\"") + "/>";
	}

	private static boolean checkIfWizardNeeded() throws Exception {
		// Called by reflection with access checks turned off, since the method is not reachable
		// from the test otherwise.
		Method check = WizardService.class.getDeclaredMethod("checkIfWizardNeeded");
		check.setAccessible(true);
		return (Boolean) check.invoke(service);
	}

	@Test
	void wizardIsNeededOnlyForNeededPagesWhichComeInPriorityOrder() throws Exception {
		// With only plugin.xml loaded, no page is contributed, so no wizard is needed.
		// showWizardIfNeeded is called with a null shell and is expected to return without opening
		// anything.
		assertFalse(checkIfWizardNeeded());
		service.showWizardIfNeeded(null);

		contribute("2", page("skipped", false, "1"));
		// A page whose needed attribute is false does not make the wizard needed.
		assertFalse(checkIfWizardNeeded());

		contribute("3", page("ten", true, "10") + page("two", true, "2"));
		contribute("4", page("unranked", true, null));
		assertTrue(checkIfWizardNeeded());
		service.addPages();
		// The expected order puts 2 before 10, so priorities compare as numbers (as text, "10"
		// would come before "2"). A page without a priority comes ahead of ranked ones, and the
		// page that is not needed is left out.
		assertEquals("unranked,two,ten",
				Arrays.stream(service.getPages()).map(IWizardPage::getName).collect(Collectors.joining(",")));
	}
}
