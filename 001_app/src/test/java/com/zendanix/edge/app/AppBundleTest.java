/*
 * Builds its own extension registry with the platform's four extension points and then this
 * bundle's plugin.xml, and checks that the application, product, perspective and preference page
 * contributions name the ids and classes the code uses. It also checks that every public String in
 * Messages has its text, and that PreDisposeActionService keeps running actions after one fails.
 * startBundle fills the shared static registry once, before any test reads it.
 */
package com.zendanix.edge.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zendanix.edge.app.application.Application;
import com.zendanix.edge.app.application.CliLauncherApplication;
import com.zendanix.edge.app.application.LauncherApplication;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.services.PreDisposeActionService;
import com.zendanix.edge.app.internal.ui.EdgePerspective;
import com.zendanix.edge.platform.core.nls.EdgeNLS;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bundle as the program joins it: its plugin.xml read into a registry, its messages, its
 * pre-dispose service.
 */
class AppBundleTest {

	/**
	 * Filled once in startBundle and read by every test; it holds only the platform's points and
	 * plugin.xml, apart from AppTestSupport.registry.
	 */
	private static IExtensionRegistry registry;

	@BeforeAll
	static void startBundle() throws Exception {
		// AppTestSupport.start returns at once when it already ran, so the bundle is started only
		// once whichever test class runs first.
		AppTestSupport.start();
		// The token given at creation is the key addContribution checks, so both contributions
		// below pass the same object.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		// the platform's points this bundle contributes to
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" //$NON-NLS-1$
				+ "<extension-point id=\"org.eclipse.core.runtime.applications\" name=\"a\"/>" //$NON-NLS-1$
				+ "<extension-point id=\"org.eclipse.core.runtime.products\" name=\"p\"/>" //$NON-NLS-1$
				+ "<extension-point id=\"org.eclipse.ui.perspectives\" name=\"s\"/>" //$NON-NLS-1$
				+ "<extension-point id=\"org.eclipse.ui.preferencePages\" name=\"g\"/></plugin>"; //$NON-NLS-1$
		// The points are added first, so the extensions in plugin.xml have points to attach to
		// when they are read.
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("0", "org.eclipse.platform", null, null), false, "points", null, token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// plugin.xml is opened relative to the working directory, so the test must run from the
		// bundle's root folder.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) { //$NON-NLS-1$
			// Contributed under Activator.ID, the bundle the plugin.xml entries belong to.
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.ID, null, null), false, //$NON-NLS-1$
					"plugin.xml", null, token); //$NON-NLS-1$
		}
	}

	/**
	 * The ids the native launcher starts and the workbench advisor asks for lead to the classes that
	 * serve them; the toolbar page sits under the node the advisor removes it from.
	 */
	@Test
	void registersTheApplicationsProductPerspectiveAndPagesUnderTheIdsTheCodeUses() throws Exception {
		// For each application id, runClass returns the class named by the run child of its first
		// element.
		assertEquals(Application.class.getName(), runClass("com.zendanix.edge.app.application")); //$NON-NLS-1$
		assertEquals(LauncherApplication.class.getName(), runClass("com.zendanix.edge.app.launcherApplication")); //$NON-NLS-1$
		assertEquals(CliLauncherApplication.class.getName(), runClass("com.zendanix.edge.app.cliLauncherApplication")); //$NON-NLS-1$
		// The product's first element names the application it starts, which must be the id
		// checked first.
		assertEquals("com.zendanix.edge.app.application", registry.getExtension("com.zendanix.edge.app.product") //$NON-NLS-1$ //$NON-NLS-2$
				.getConfigurationElements()[0].getAttribute("application")); //$NON-NLS-1$

		IConfigurationElement perspective = elements("org.eclipse.ui.perspectives").get(0); //$NON-NLS-1$
		assertEquals(EdgePerspective.ID, perspective.getAttribute("id")); //$NON-NLS-1$
		// createExecutableExtension instantiates the class attribute, so this fails if the
		// perspective class cannot be loaded or built.
		assertNotNull(perspective.createExecutableExtension("class")); //$NON-NLS-1$

		List<IConfigurationElement> pages = elements("org.eclipse.ui.preferencePages"); //$NON-NLS-1$
		// orElseThrow fails the test when no page has the toolbar id.
		IConfigurationElement toolbar = pages.stream()
				.filter(page -> "com.zendanix.edge.app.preferences.ToolbarSettings".equals(page.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				.findFirst().orElseThrow();
		assertEquals("org.eclipse.ui.preferencePages.Workbench", toolbar.getAttribute("category")); //$NON-NLS-1$ //$NON-NLS-2$
		// Exactly one page has the toolbar page's category as its id, so its parent node is
		// registered once.
		assertEquals(1, pages.stream().filter(page -> toolbar.getAttribute("category").equals(page.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				.count());
	}

	@Test
	void everyMessageHasItsText() throws Exception {
		// Only public String fields count as message keys; field.get(null) reads them as static
		// fields.
		for (Field field : Messages.class.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers()) && field.getType() == String.class) {
				// The field name is the failure message, so a failing run names the key without
				// text.
				assertFalse(EdgeNLS.isPropertyKeyMissing((String) field.get(null)), field.getName());
			}
		}
	}

	/** Every registered action runs in order, also after one that fails. */
	@Test
	void preDisposeServiceRunsEveryActionEvenAfterAFailure() {
		List<String> ran = new ArrayList<>();
		PreDisposeActionService service = new PreDisposeActionService();
		// ArrayList.add returns true, so "&& false" makes this action return false; the test shows
		// a false result does not stop the later actions.
		service.registerPreDisposeAction(() -> ran.add("first") && false); //$NON-NLS-1$
		service.registerPreDisposeAction(() -> {
			// The service must catch this and go on to the next action.
			throw new IllegalStateException("failing action"); //$NON-NLS-1$
		});
		service.registerPreDisposeAction(() -> ran.add("last")); //$NON-NLS-1$
		service.executePreDisposeActions();
		// Only "first" and "last", in registration order: the failing action added nothing.
		assertEquals(List.of("first", "last"), ran); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Expects the extension to exist with an element that has a run child; otherwise the lookup
	 * throws and the test fails.
	 */
	private static String runClass(String applicationId) {
		return registry.getExtension(applicationId).getConfigurationElements()[0].getChildren("run")[0] //$NON-NLS-1$
				.getAttribute("class"); //$NON-NLS-1$
	}

	/**
	 * Arrays.asList wraps the array in a fixed-size list.
	 */
	private static List<IConfigurationElement> elements(String point) {
		return Arrays.asList(registry.getConfigurationElementsFor(point));
	}
}
