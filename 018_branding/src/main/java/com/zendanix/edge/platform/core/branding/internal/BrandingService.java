/*
 * Serves colors, fonts, images and text variables by delegating to four provider objects that
 * initialize discovers in the platform extension registry. Every provider field stays null until
 * then, so initialize must complete before any lookup or register call. getColor, getFont and
 * getImage turn the providers' descriptors into SWT resources. registerDefaultFonts and
 * registerCommandImageService push provider content into JFace and the workbench. The
 * supported-language list is built from configuration plus a branding variable and kept in the
 * instance.
 */
package com.zendanix.edge.platform.core.branding.internal;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.branding.BrandingNotAvailableException;
import com.zendanix.edge.platform.core.branding.IbrandingService2;
import com.zendanix.edge.platform.core.branding.providers.AbstractImagesProvider;
import com.zendanix.edge.platform.core.branding.providers.IColorsProvider;
import com.zendanix.edge.platform.core.branding.providers.IFontsProvider;
import com.zendanix.edge.platform.core.branding.providers.IImagesProvider;
import com.zendanix.edge.platform.core.branding.providers.IVariablesProvider;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandImageService;
import org.eclipse.ui.internal.Workbench;

/**
 * Branding service class.
 * 
 */
public class BrandingService implements IbrandingService2 {

    /**
     * Taken from the Activator when this class is first initialized, so the Activator must already
     * be started with its logger tracker open by then.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Identifier of extension definition for branding providers.
     */
    private static final String PROVIDERS_EXTENSION_ID = "com.zendanix.edge.platform.core.branding.providers";

    /**
     * Colors provider. Could be set using extension point 'com.zendanix.edge.platform.core.branding.providers'.
     */
    private IColorsProvider colorsProvider;

    /**
     * Fonts provider. Could be set using extension point 'com.zendanix.edge.platform.core.branding.providers'.
     */
    private IFontsProvider fontsProvider;

    /**
     * Images provider. Could be set using extension point 'com.zendanix.edge.platform.core.branding.providers'.
     */
    private IImagesProvider imagesProvider;

    /**
     * Variables provider. Could be set using extension point 'com.zendanix.edge.platform.core.branding.providers'.
     */
    private IVariablesProvider variablesProvider;

    /**
     * List of supported languages.
     */
    private List<String> supportedLanguages = new ArrayList<String>();

    /**
     * Flag used to indicate that branding service was initialized.
     */
    private boolean initialized = false;

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#getColor(java.lang.String)
     */
    public Color getColor(final String colorId) {
        ColorDescriptor cd = getColorDescriptor(colorId);
        if (cd != null) {
            // Each call creates a new Color on the default display from the descriptor; a null
            // descriptor from the provider yields null rather than an exception.
            return cd.createColor(Display.getDefault());
        } else {
            return null;
        }
    }

    /**
     * @return color descriptor instance for the given color identifier.
     */
    public ColorDescriptor getColorDescriptor(final String colorId) {
        return colorsProvider.getColorDescriptor(colorId);
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#getFont(java.lang.String)
     */
    public Font getFont(final String fontId) {
        FontDescriptor fd = getFontDescriptor(fontId);
        if (fd != null) {
            return fd.createFont(Display.getDefault());
        } else {
            return null;
        }
    }

    /**
     * @return font descriptor instance for the given font identifier.
     */
    public FontDescriptor getFontDescriptor(final String fontId) {
        return fontsProvider.getFontDescriptor(fontId);
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#getImage(java.lang.String)
     */
    public Image getImage(final String imageName) {
        ImageDescriptor id = getImageDescriptor(imageName);
        if (id != null) {
            return id.createImage();
        } else {
            return null;
        }
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#getVariable(java.lang.String)
     */
    public String getVariable(final String key) {
        return variablesProvider.getVariable(key);
    }

    /**
     * @return image descriptor instance for the given image identifier.
     */
    public ImageDescriptor getImageDescriptor(final String imageName) {
        return imagesProvider.getImageDescriptor(imageName);
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#registerCommandImageService()
     */
    public void registerCommandImageService() {
        logger.info("Registering custom Command Image Service in Workbench");
        // Initializes the images provider before wrapping it; the cast to the internal Workbench
        // class gives access to registerService, which places the service at workbench level so
        // command image lookups reach the provider.
        imagesProvider.initialize();
        ICommandImageService service = new CommandImageService(imagesProvider);
        Workbench workbench = ((Workbench) PlatformUI.getWorkbench());
        workbench.registerService(ICommandImageService.class, service);
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IBrandingService#registerDefaultFonts()
     */
    public void registerDefaultFonts() {
        logger.info("Initializing default fonts");
        fontsProvider.initialize();
        FontRegistry registry = JFaceResources.getFontRegistry();
        // Overwrites the JFace dialog and banner font entries with the provider's "dialog" and
        // "banner" fonts; both identifiers must resolve to a descriptor, since getFontData is
        // called directly on what getFont returns.
        registry.put(JFaceResources.DIALOG_FONT, getFont("dialog").getFontData());
        registry.put(JFaceResources.BANNER_FONT, getFont("banner").getFontData());
    }

    public List<String> getSupportedLanguages() {
        // A non-empty list means it was filled before and is returned as is; an empty list,
        // including one left empty by a failed load, triggers another attempt.
        if (!supportedLanguages.isEmpty()) {
            return supportedLanguages;
        }

        try {
            IConfigService config = Activator.getDefault().getConfigService();
            String common = config.getGlobalProperty("supportedLanguages");
            // Items are split on commas without trimming, so "en, de" yields "en" and " de".
            for (String item : common.split(",")) {
                supportedLanguages.add(item);
            }
            String additional = getVariable("additional_languages");
            // A blank or whitespace-only value adds nothing; otherwise these languages are
            // appended after the common ones, again split on commas.
            if (!additional.trim().isEmpty()) {
                for (String item : additional.split(",")) {
                    supportedLanguages.add(item);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing property or variable, is logged, and whatever was
            // added before it is returned and kept for later calls.
            logger.warning("Problem while retrieving supported languages entry", e);
        }

        return supportedLanguages;
    }

    public synchronized void initialize() throws BrandingNotAvailableException {
        // Synchronized and guarded by the flag so that repeated or concurrent calls load providers
        // only once; the flag is set only after both steps succeed, so a failed call leaves it
        // false and the next call tries again.
        if (initialized) {
            return;
        }
        logger.info("Branding initialization started.");
        try {
            loadProvidersExtension(); // populate providers with implementations declared by platform plug-ins
            ensureProvidersAvailable(); // ensure there is implementation for each of provider
            initialized = true;
        } catch (CoreException e) {
            // Only CoreException, thrown while creating a provider instance, is wrapped here; a
            // BrandingNotAvailableException from either step passes through unchanged.
            throw new BrandingNotAvailableException(e);
        }
        logger.info("Branding initialization finished.");
    }

    private void loadProvidersExtension() throws CoreException, BrandingNotAvailableException {
        IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(
                PROVIDERS_EXTENSION_ID);
        // Without at least one extension element there is nothing to load, so initialization stops
        // here.
        if (configs == null || configs.length == 0) {
            throw new BrandingNotAvailableException(
                    "There is no branding providers extension point implementation within current configuration.");
        }
        // Each element may declare any subset of the providers, and an element without a given
        // child keeps the earlier value, so later elements in the array override earlier ones: if
        // A declares colors and fonts and B declares only colors, colors come from B and fonts
        // from A.
        for (final IConfigurationElement config : configs) {
            colorsProvider = (IColorsProvider) getProvider(config, "colorsProvider", colorsProvider);
            fontsProvider = (IFontsProvider) getProvider(config, "fontsProvider", fontsProvider);
            imagesProvider = (IImagesProvider) getProvider(config, "imagesProvider", imagesProvider);
            variablesProvider = (IVariablesProvider) getProvider(config, "variablesProvider", variablesProvider);
        }
    }

    private Object getProvider(final IConfigurationElement config, final String name, final Object current)
            throws CoreException {
        IConfigurationElement[] children = config.getChildren(name);
        if (children != null && children.length > 0) {
            // Only the first child with the given name is used, and its "class" attribute is
            // instantiated through the registry, which can throw CoreException.
            return children[0].createExecutableExtension("class");
        }
        return current;
    }

    private void ensureProvidersAvailable() throws BrandingNotAvailableException {
        ensureProviderAvailable(colorsProvider, "Colors");
        ensureProviderAvailable(fontsProvider, "Fonts");
        ensureProviderAvailable(imagesProvider, "Images");
        ensureProviderAvailable(variablesProvider, "Variables");
    }

    private void ensureProviderAvailable(final Object provider, final String name) throws BrandingNotAvailableException {
        if (provider == null) {
            throw new BrandingNotAvailableException(name + " provider not available.");
        }
        logger.finer(name + " provider: " + provider);
    }

    /**
     * @see com.zendanix.edge.platform.core.branding.IbrandingService2#getImageInputStream(java.lang.String)
     */
    public InputStream getImageInputStream(final String imageName) {
        // The images provider must extend AbstractImagesProvider, because only that class offers
        // getImageInputStream; any other IImagesProvider makes this cast throw ClassCastException.
        AbstractImagesProvider abstractImagesProvider = (AbstractImagesProvider) imagesProvider;
        return abstractImagesProvider.getImageInputStream(imageName);
    }
}
