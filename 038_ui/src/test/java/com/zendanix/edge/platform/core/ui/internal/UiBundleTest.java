/*
 * Starts the bundle's Activator once for all tests on a test bundle context that offers no-op
 * logger and branding services. It then builds a private extension registry from plugin.xml plus
 * one small inline contribution and installs it as the default registry. The tests check that the
 * platform support is found through that registry, that every public String in Messages has its
 * text, and that the message dialogs open through the tray dialog service with their own buttons.
 * The dialog test is skipped when no SWT display can be created.
 */
package com.zendanix.edge.platform.core.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.nls.EdgeNLS;
import com.zendanix.edge.platform.core.ui.ITrayDialogService;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;
import com.zendanix.edge.platform.core.ui.dialogs.OkDialog;
import com.zendanix.edge.platform.core.ui.dialogs.YesNoDialog;
import com.zendanix.edge.platform.core.ui.support.IPlatformSupport;
import com.zendanix.edge.platform.core.ui.support.PlatformExtensionParser;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bundle as the program joins it: its Activator started on a bundle context without a
 * framework (logger and branding services present), its plugin.xml read into a registry.
 */
class UiBundleTest {

	private static OsgiTestSupport osgi;

	@BeforeAll
	static void startBundle() throws Exception {
		osgi = new OsgiTestSupport();
		// The services are put in before start is called, so any lookup made during start finds
		// them.
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IBrandingService.class.getName(), OsgiTestSupport.noop(IBrandingService.class));
		new Activator().start(osgi.context);

		// The token that creates the registry is the same one that authorizes each addContribution
		// call.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is read from the working directory, so the test has to run from the bundle's
		// root.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) {
			// Contributed under the bundle's id, so the extension points declared in plugin.xml
			// get that id as their namespace.
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.ID, null, null), false,
					"plugin.xml", null, token);
		}
		// A second contributor adds TestPlatformSupport to the branded widgets point, so
		// PlatformExtensionParser has an implementation to find.
		String support = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>"
				+ "<extension point=\"com.zendanix.edge.platform.core.ui.widgets.branded\">"
				+ "<support class=\"" + TestPlatformSupport.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(support.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor("2", "test.support", null, null), false, "test", null, token);
		// A default registry provider can be set only once in a JVM, which is why this happens in
		// the one-time setup.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	void findsThePlatformSupportContributedToItsExtensionPoints() {
		// An instance of the contributed class shows that the branded point was read from the
		// default registry.
		assertInstanceOf(TestPlatformSupport.class, PlatformExtensionParser.getOsSupport());
		// Finding the viewApp point shows that the bundle's own plugin.xml declarations were
		// loaded.
		assertNotNull(RegistryFactory.getRegistry().getExtensionPoint("com.zendanix.edge.platform.core.ui.viewApp"));
	}

	@Test
	void everyMessageHasItsText() throws Exception {
		// Only public String fields count. Each value is read statically as a property key, and a
		// failure names the field whose text is missing.
		for (Field field : Messages.class.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers()) && field.getType() == String.class) {
				assertFalse(EdgeNLS.isPropertyKeyMissing((String) field.get(null)), field.getName());
			}
		}
	}

	/**
	 * The tray dialog service registered at start hears every dialog that opens; the message
	 * dialogs keep their own buttons (only OK, or Yes and No).
	 */
	@Test
	void messageDialogsOpenThroughTheTrayDialogServiceWithTheirOwnButtons() {
		// On machines without a display, this test is skipped rather than failed.
		assumeDisplay();
		// The service is read from the map the test context holds, where start registered it.
		ITrayDialogService service = (ITrayDialogService) osgi.services.get(ITrayDialogService.class.getName());
		List<MySabreTrayDialog> opened = new ArrayList<>();
		// Every dialog that opens is recorded, so the first entry must be the OK dialog.
		service.addTrayDialogListener(opened::add);
		Shell parent = new Shell(Display.getDefault());
		try {
			OkDialog ok = new OkDialog(parent, "Saved", "The settings were saved.");
			// A non-blocking open returns at once, so the shell can be inspected without an event
			// loop or user input.
			ok.setBlockOnOpen(false);
			ok.open();
			assertSame(ok, opened.get(0));
			assertEquals("Saved", ok.getShell().getText());
			// Labels are gathered from the whole shell in child order, so exactly one OK label
			// means the dialog added no other buttons.
			assertEquals(List.of(IDialogConstants.OK_LABEL), buttonLabels(ok.getShell()));

			YesNoDialog yesNo = new YesNoDialog(parent, "Delete", "Delete the profile?");
			yesNo.setBlockOnOpen(false);
			yesNo.open();
			assertEquals(List.of(IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL), buttonLabels(yesNo.getShell()));
			ok.close();
			yesNo.close();
		} finally {
			// Disposing the parent also disposes any dialog shell left open when an assertion
			// fails before close.
			parent.dispose();
		}
	}

	/**
	 * Walks the control tree depth first and collects the text of every Button, including check
	 * and radio buttons.
	 */
	private static List<String> buttonLabels(Control control) {
		List<String> labels = new ArrayList<>();
		if (control instanceof Button) {
			labels.add(((Button) control).getText());
		} else if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				labels.addAll(buttonLabels(child));
			}
		}
		return labels;
	}

	static void assumeDisplay() {
		try {
			Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
		}
	}

	/** Contributed by the test to the widgets.branded extension point. */
	public static class TestPlatformSupport implements IPlatformSupport {
		/**
		 * Every method is a stub that sets nothing and returns null, 0 or a scale of 1. The class
		 * is public and static with an implicit no-argument constructor, so the registry can
		 * create it from its name.
		 */
		@Override
		public void setWindowText(int handle, String title) {
		}

		@Override
		public Shell createShadowShell(Rectangle r) {
			return null;
		}

		@Override
		public int getPrintCode(PrinterData data) {
			return 0;
		}

		@Override
		public void setPrintRange(short scope, boolean showGroupRadios, PrintDialog dialog) {
		}

		@Override
		public void setShieldIcon(Control button) {
		}

		@Override
		public ImageData getExecutableFileIcon(String executablePath, boolean returnLargestAvailable) {
			return null;
		}

		@Override
		public float getScaleFactor() {
			return 1;
		}
	}
}
