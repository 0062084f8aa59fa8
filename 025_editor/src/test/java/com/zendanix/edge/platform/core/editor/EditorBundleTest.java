/*
 * Builds a private extension registry from the bundle's plugin.xml plus two small contributions,
 * installs it as the default registry, and starts the Activator once for all tests. The tests then
 * check editorApp lookups, restoring a saved DefaultEditorInput through the factory the bundle
 * declares, deletion of a preview tree, and message texts. Setup order matters: the registry and
 * the logger service must exist before start runs.
 */
package com.zendanix.edge.platform.core.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.editor.commands.handlers.OpenEditorAppHandler;
import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.internal.EditorService;
import com.zendanix.edge.platform.core.editor.internal.Messages;
import com.zendanix.edge.platform.core.editor.internal.commands.testers.EditorPropertyTester;
import com.zendanix.edge.platform.core.editor.internal.inputs.DefaultEditorInput;
import com.zendanix.edge.platform.core.editor.services.IEditorService;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bundle as the program joins it: its plugin.xml and an editorApp contribution in the
 * extension registry, its Activator started on a context holding the logger service (the start
 * queues the editor launcher on the SWT display, so a display is needed).
 */
class EditorBundleTest {

	/**
	 * Shared fake OSGi context; start registers its services into this map, and the first test
	 * reads them back.
	 */
	private static final OsgiTestSupport osgi = new OsgiTestSupport();

	private static IExtensionRegistry registry;

	@BeforeAll
	static void startBundle() throws Exception {
		// Without a display, for example on a headless machine, SWT fails with an error rather
		// than an exception, hence Throwable; assumeTrue(false) then marks every test skipped
		// instead of failed.
		try {
			Display.getDefault();
		} catch (Throwable e) {
			assumeTrue(false, "no SWT display: " + e); //$NON-NLS-1$
		}
		// This token is the registry's master key and is passed to every addContribution call
		// below.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the working directory, so the test must run from the bundle
		// root; the contributor name is Activator.ID, so the file counts as the bundle's own
		// contribution.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) { //$NON-NLS-1$
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.ID, null, null), false, //$NON-NLS-1$
					"plugin.xml", null, token); //$NON-NLS-1$
		}
		// Declares the elementFactories point, which otherwise does not exist here, so the factory
		// that plugin.xml contributes to it becomes visible.
		add(token, "2", "org.eclipse.ui", "<extension-point id=\"elementFactories\" name=\"f\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Two entries: test.limited with minimum 1 and maximum 2, and test.free with no
		// constraints, so the lookups below see both cases.
		add(token, "3", "test", "<extension point=\"" + Activator.ID + ".editorApp\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<editorApp editorId=\"test.limited\" class=\"test.Limited\" constraintMinimum=\"1\" constraintMaximum=\"2\"/>" //$NON-NLS-1$
				+ "<editorApp editorId=\"test.free\" class=\"test.Free\"/></extension>"); //$NON-NLS-1$
		// Code that asks RegistryFactory for the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Start needs a logger from the context, so a no-op one is registered first.
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		new Activator().start(osgi.context);
	}

	@Test
	void editorAppLookupsReadTheDeclaredPoint() throws Exception {
		assertTrue(osgi.services.get(IEditorService.class.getName()) instanceof EditorService);

		assertTrue(EditorUtils.isEditorAvailable("test.limited")); //$NON-NLS-1$
		assertFalse(EditorUtils.isEditorAvailable("test.unknown")); //$NON-NLS-1$
		assertEquals(1, EditorUtils.getEditorMinimumConstraint("test.limited")); //$NON-NLS-1$
		assertEquals(2, EditorUtils.getEditorMaximumConstraint("test.limited")); //$NON-NLS-1$
		// Missing constraint attributes and unknown editor ids both give 0.
		assertEquals(0, EditorUtils.getEditorMinimumConstraint("test.free")); //$NON-NLS-1$
		assertEquals(0, EditorUtils.getEditorMaximumConstraint("test.unknown")); //$NON-NLS-1$

		// No maximum: not restricted, decided before any open editor is counted.
		assertFalse(new EditorPropertyTester().test(null, "isRestricted", new Object[] { "test.free" }, null)); //$NON-NLS-1$ //$NON-NLS-2$

		// The handler reads the point when its class initializes.
		Class.forName(OpenEditorAppHandler.class.getName(), true, getClass().getClassLoader());
	}

	@Test
	void savedInputIsRestoredByTheRegisteredFactory() throws Exception {
		DefaultEditorInput input = new DefaultEditorInput();
		input.setName("Reservations"); //$NON-NLS-1$
		input.setToolTipText("Open reservations"); //$NON-NLS-1$
		XMLMemento memento = XMLMemento.createWriteRoot("editor"); //$NON-NLS-1$
		input.getPersistable().saveState(memento);

		IElementFactory factory = null;
		// Finds the elementFactories entry whose id equals the input's factory id and builds its
		// class through the no-argument constructor; if none matches, factory stays null and the
		// next call throws.
		for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.ui.elementFactories")) { //$NON-NLS-1$
			if (element.getAttribute("id").equals(input.getPersistable().getFactoryId())) { //$NON-NLS-1$
				factory = (IElementFactory) Class.forName(element.getAttribute("class")).getConstructor().newInstance(); //$NON-NLS-1$
			}
		}
		AbstractEditorInput restored = (AbstractEditorInput) factory.createElement(memento);
		// Restoring yields a new DefaultEditorInput whose name and tooltip equal what was saved.
		assertTrue(restored instanceof DefaultEditorInput);
		assertEquals("Reservations", restored.getName()); //$NON-NLS-1$
		assertEquals("Open reservations", restored.getToolTipText()); //$NON-NLS-1$
	}

	@Test
	void previewTempDirIsDeletedWithItsContents(@TempDir Path dir) throws Exception {
		Path temp = dir.resolve("temp"); //$NON-NLS-1$
		// A nested, non-empty tree plus a loose file, so the deletion must recurse to succeed.
		Files.createDirectories(temp.resolve("preview/page")); //$NON-NLS-1$
		Files.writeString(temp.resolve("preview/page/index.html"), "<html/>"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(temp.resolve("note.txt"), "x"); //$NON-NLS-1$ //$NON-NLS-2$

		RemovePreviewTempDirJob job = new RemovePreviewTempDirJob();
		assertTrue(job.delete(temp.toFile()));
		assertFalse(Files.exists(temp));
		assertFalse(job.delete(new File(dir.toFile(), "missing"))); //$NON-NLS-1$
	}

	@Test
	void everyMessageHasAText() throws Exception {
		for (Field field : Messages.class.getFields()) {
			// Only static String fields are checked; a null text or one starting with an
			// exclamation mark fails with the field name.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				assertTrue(text != null && !text.startsWith("!"), field.getName()); //$NON-NLS-1$
			}
		}
	}

	private static void add(Object token, String id, String name, String body) {
		// Wraps the body in a plugin root with the eclipse version instruction so the registry
		// parses it like a plugin.xml.
		String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" + body + "</plugin>"; //$NON-NLS-1$ //$NON-NLS-2$
		// Each contribution gets its own contributor id and name and is added without persisting,
		// under the same master token.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor(id, name, null, null), false, name, null, token);
	}
}
