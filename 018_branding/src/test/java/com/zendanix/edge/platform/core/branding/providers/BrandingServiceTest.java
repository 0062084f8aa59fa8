/*
 * Starts the branding bundle's Activator on an OsgiTestSupport context, loads this bundle's
 * plugin.xml into a fresh extension registry made the default, and checks what the registered
 * IBrandingService answers for variables, languages, colours, fonts and images. Order matters:
 * logger and config must be in the context before start, and the registry must be the default
 * before initialize is called. Colour parsing and command image names are also tested on their own
 * classes.
 */
package com.zendanix.edge.platform.core.branding.providers;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.ICommandImageService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.branding.internal.CommandImageService;
import com.zendanix.edge.platform.core.branding.providers.defaults.DefaultColorsProvider;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * The branding service as the program joins it: started by its Activator, providers contributed
 * through this bundle's plugin.xml (read into a registry without a framework). Colours, fonts and
 * images need an SWT display; those tests skip themselves when none can be opened.
 */
class BrandingServiceTest {

	private static IBrandingService branding;

	@BeforeAll
	static void startBundleAndInitialize() throws Exception {
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// Answers only getGlobalProperty for supportedLanguages, with en,es; every other call
		// gives null.
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class,
				(name, args) -> "getGlobalProperty".equals(name) && "supportedLanguages".equals(args[0]) ? "en,es" : null));
		new Activator().start(osgi.context);

		// The same token goes to createRegistry and to addContribution, because the registry
		// accepts contributions only under the token it was created with.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Opened relative to the working directory, so the test must run from the bundle root.
		try (InputStream pluginXml = new FileInputStream("plugin.xml")) {
			// Attributes the contribution to Activator.ID, this bundle's id.
			registry.addContribution(pluginXml, new RegistryContributor("1", Activator.ID, null, null), false,
					"plugin.xml", null, token);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		branding = (IBrandingService) osgi.services.get(IBrandingService.class.getName());
		branding.initialize();
	}

	/**
	 * Skips instead of failing where no display can be opened; LinkageError covers SWT native
	 * libraries that cannot load.
	 */
	private static void assumeDisplay() {
		try {
			Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
		}
	}

	@Test
	void answersTheVariablesItWasGivenAndJoinsTheLanguages() {
		assertEquals("Edge", branding.getVariable("app_name"));
		assertEquals(".edgeworkspace", branding.getVariable("locator_file_prefix"));
		assertEquals("true", branding.getVariable("tray_dialog_separator"));
		// An unknown name gives null rather than an exception.
		assertNull(branding.getVariable("no_such_variable"));
		// config "en,es" plus the empty additional_languages variable
		assertEquals(List.of("en", "es"), branding.getSupportedLanguages());
	}

	@Test
	void answersTheColoursFontsAndImagesItWasGiven() {
		assumeDisplay();
		assertEquals(new RGB(150, 0, 0), branding.getColor("error_fg").getRGB());

		// The lookups below read what this call put into the JFace font registry.
		branding.registerDefaultFonts();
		FontData dialog = JFaceResources.getFontRegistry().getFontData(JFaceResources.DIALOG_FONT)[0];
		FontData banner = JFaceResources.getFontRegistry().getFontData(JFaceResources.BANNER_FONT)[0];
		assertEquals(9, dialog.getHeight());
		// The mask tests only the bold bit, whatever other style bits are set.
		assertEquals(SWT.BOLD, banner.getStyle() & SWT.BOLD);

		// Widths 16 and 8 show that the two names resolve to different image files.
		assertEquals(16, branding.getImage("error_icon").getBounds().width);
		assertEquals(8, branding.getImage("error_small_icon").getBounds().width);
		// an unlisted name gets the JFace missing-image placeholder
		assertSame(ImageDescriptor.getMissingImageDescriptor(), branding.getImageDescriptor("no_such_image"));
	}

	@Test
	void colourWithFewerThanThreeTokensIsBlackAndTokensBeyondTheThirdAreIgnored() {
		DefaultColorsProvider colors = new DefaultColorsProvider();
		// RGB is plain data, so these parse checks need neither a display nor initialize.
		assertEquals(new RGB(0, 0, 0), colors.parseRGBColor("12,34"));
		assertEquals(new RGB(12, 34, 56), colors.parseRGBColor("12,34,56,78"));
	}

	@Test
	void colourWrittenWithASpaceAfterEachCommaIsRead() {
		assertEquals(new RGB(255, 128, 0), new DefaultColorsProvider().parseRGBColor("255, 128, 0"));
	}

	/** Images of command "com.zendanix.edge.command.open"; only menu/open_inactive.png and toolbar/open_hover.png exist. */
	static class OpenCommandImages extends AbstractImagesProvider {
		@Override
		protected InputStream getCommandsPropertiesInputStream() {
			return new ByteArrayInputStream("command.open=open".getBytes(StandardCharsets.ISO_8859_1));
		}

		@Override
		protected InputStream getImagesPropertiesInputStream() {
			// No images are listed, so only the command mapping names the files.
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	@Test
	void commandImageNameTakesTheTypeSuffixAndTheStyleFolder() {
		assumeDisplay();
		OpenCommandImages images = new OpenCommandImages();
		images.initialize();
		ICommandImageService service = new CommandImageService(images);
		String open = "com.zendanix.edge.command.open";

		// TYPE_DISABLED adds _inactive, and having no style means the menu folder.
		assertNotNull(service.getImageDescriptor(open, CommandImageService.TYPE_DISABLED)); // menu/open_inactive
		// Upper-case TOOLBAR still selects the toolbar folder, so the case of the style is
		// ignored.
		assertNotNull(service.getImageDescriptor(open, CommandImageService.TYPE_HOVER, "TOOLBAR")); // toolbar/open_hover
		// An unknown style falls back to the menu folder.
		assertNull(service.getImageDescriptor(open, CommandImageService.TYPE_HOVER, "other")); // menu/open_hover
		assertNull(service.getImageDescriptor(open, CommandImageService.TYPE_DISABLED, "toolbar")); // toolbar/open_inactive
		assertNull(service.getImageDescriptor(open)); // menu/open
		// An unmapped command gives null here, while the branding service's getImageDescriptor
		// gives the missing-image placeholder for an unlisted name.
		assertNull(service.getImageDescriptor("com.zendanix.edge.command.unknown"));
	}
}
