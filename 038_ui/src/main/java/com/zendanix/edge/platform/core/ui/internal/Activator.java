/*
 * Starts and stops the plug-in: start records the shared instance, opens OSGi service trackers for
 * the logger, branding and Dynamo UI services, and registers a TrayDialogService under the tray
 * dialog service interface name, and stop undoes these steps. The logger tracker is opened first
 * because the logger read from it is used at once for the start messages. Other classes reach the
 * plug-in through getDefault, so they depend on start having run. Images are cached in one static
 * registry that both getImage overloads share.
 */
package com.zendanix.edge.platform.core.ui.internal;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.ITrayDialogService;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Activator class data for the com.zendanix.edge.platform.core.ui plug-in.
 */
public class Activator extends AbstractUIPlugin {

    /**
     * Waiting time in milliseconds for waitForDynamoUiService, so 30000 means the caller blocks
     * for up to 30 seconds.
     */
    private static final int TIMEOUT_FOR_DYNAMO_UI_SERVICE = 30000;

    public static final String ID = "com.zendanix.edge.platform.core.ui"; //$NON-NLS-1$

    /**
     * Fully qualified interface names serve as the OSGi service names that the trackers follow and
     * that the tray dialog service is registered under.
     */
    private static final String LOGGER_SERVICE =
            ILoggerService.class.getName();
    
    private static final String BRANDING_SERVICE =
            IBrandingService.class.getName();
    private static final String TRAY_DIALOG_SERVICE = ITrayDialogService.class.getName();
    
    /**
     * The logger service
     */
    private static ILoggerService logger;

    /**
     * The shared instance
     */
    private static Activator instance;
    
    /**
     * Created lazily by the first getImage call of either overload; being static, it outlives any
     * single instance.
     */
    private static ImageRegistry globalImageRegistry = null;

    private ServiceTracker loggerServiceTracker;
    
    private ServiceTracker brandingServiceTracker;
    
    private ServiceTracker dynamoUiServiceTracker;
    
    /**
     * Kept so that getTrayDialogService returns the same object that is registered with OSGi.
     */
    private ITrayDialogService trayDialogService;
    
    /**
     * Held so that stop can unregister the service.
     */
    private ServiceRegistration trayDialogServiceRegistration;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // From here on getDefault returns this instance; it is cleared again first thing in stop.
        Activator.instance = this;

        this.loggerServiceTracker = new ServiceTracker(context, Activator.LOGGER_SERVICE, null);
        this.loggerServiceTracker.open();
        // The logger is looked up once and cached in the static field; whatever the tracker holds
        // at this moment is what every later logger call uses.
        Activator.logger = this.getLoggerService();

        Activator.logger.info("User Interface add-ons plug-in ("
                + this.getBundleVersion(context) + ") starting");

        this.brandingServiceTracker = new ServiceTracker(context, Activator.BRANDING_SERVICE, null);
        this.brandingServiceTracker.open();
        
        // Tracked by class rather than by name; waitForDynamoUiService blocks on this tracker.
        this.dynamoUiServiceTracker = new ServiceTracker(context, IDynamoUiService.class, null);
        this.dynamoUiServiceTracker.open();
        
        this.trayDialogService = new TrayDialogService();
        // Registered with no properties, so other bundles can find it only by the interface name.
        this.trayDialogServiceRegistration = context.registerService(Activator.TRAY_DIALOG_SERVICE, this.trayDialogService, null);

        Activator.logger.info("User Interface add-ons plug-in ("
                + this.getBundleVersion(context) + ") started");

    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        Activator.instance = null;
        this.loggerServiceTracker.close();
        this.brandingServiceTracker.close();
        
        this.trayDialogServiceRegistration.unregister();

        Activator.logger.info("User Interface add-ons plug-in ("
                + this.getBundleVersion(context) + ") stopped");

        super.stop(context);
    }

    /**
     * Returns the shared instance.
     *
     * @return The shared instance
     */
    public static Activator getDefault() {
        return Activator.instance;
    }

    /**
     * @return A ILoggerService that was registered by the logging plug-in.
     */
    public ILoggerService getLoggerService() {
        return (ILoggerService) this.loggerServiceTracker.getService();
    }
    
    /**
     * @return A IBrandingService that was registered by the branding service
     * plug-in.
     */
    public IBrandingService getBrandingService() {
        return (IBrandingService) this.brandingServiceTracker.getService();
    }
    
    /**
     * @return A IDynamoUiService that was registered at startup of the desktop application.
     * @see Activator#TIMEOUT_FOR_DYNAMO_UI_SERVICE
     */
    public IDynamoUiService waitForDynamoUiService() {
        try {
            // waitForService returns null if no service appears within the timeout; an
            // interruption or any other failure is logged and also gives null.
            return (IDynamoUiService) this.dynamoUiServiceTracker.waitForService(Activator.TIMEOUT_FOR_DYNAMO_UI_SERVICE);
        } catch (final Throwable t) {
            getLoggerService().severe("[UI] Cannot use DynamoUiService", t);
            return null;
        }
    }

    /**
     * @param context
     * @return The version defined in the manifest
     */
    private String getBundleVersion(final BundleContext context) {
        // The Bundle-Version manifest header, or null if the manifest has none.
        return (String) context.getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
    }

    /**
     * Allows easy access to images from any class within the plug-in.
     * 
     * @param imageName
     *            The name of the image, relative to the package of this
     *            class.
     * @return The image.
     */
    public Image getImage(final String imageName) {

        if (Activator.globalImageRegistry == null) {
            // Display.getCurrent is the display of the calling thread, so the first call decides
            // which display the registry uses.
            Activator.globalImageRegistry = new ImageRegistry(Display.getCurrent());
        }

        String localImageName = imageName;
        // A leading slash is dropped so both spellings share one cache key; for example
        // "/icons/a.png" and "icons/a.png" both become
        // "com.zendanix.edge.platform.core.ui.internal/icons/a.png".
        if (localImageName.startsWith("/")) {
            localImageName = imageName.substring(1);
        }
        final String registryImageName = getClass().getPackage().getName() + "/" + localImageName;

        Image image = Activator.globalImageRegistry.get(registryImageName);
        if (image == null) {
            // The file is resolved against this class with a leading slash, that is, from the root
            // of the classpath.
            final ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(getClass(), "/" + localImageName);

            image = imageDescriptor.createImage();
            Activator.globalImageRegistry.put(registryImageName, image);
        }

        return image;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getService(final Class<T> clazz) {
        // Delegates to the workbench service locator; the result can be null when no such service
        // exists.
        return (T) PlatformUI.getWorkbench().getService(clazz);
    }

    public ITrayDialogService getTrayDialogService() {
        return this.trayDialogService;
    }
    
    /**
     * Allows to share image descriptor via the image registry for performance reasons.
     *
     * @param imageDescriptor
     *            The image descriptor for which the image is required.
     * @return The image.
     */
    public Image getImage(final ImageDescriptor imageDescriptor) {

        if (Activator.globalImageRegistry == null) {
            Activator.globalImageRegistry = new ImageRegistry(Display.getCurrent());
        }

        // The cache key is the descriptor's toString, so two descriptors share one image only when
        // their strings match.
        final String registryImageName = imageDescriptor.toString();

        Image image = Activator.globalImageRegistry.get(registryImageName);
        if (image == null) {
            image = imageDescriptor.createImage();
            Activator.globalImageRegistry.put(registryImageName, image);
        }

        return image;
    }
    
}
