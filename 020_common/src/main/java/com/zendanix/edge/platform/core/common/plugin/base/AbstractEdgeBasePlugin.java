/*
 * Base for UI plugins, combining OSGi service lookup, per-bundle state directories, classpath
 * resources and image caching. The logger, config and profile getters all go through
 * getServiceReference, which returns null when there is no bundle, no context or no registered
 * service. Images live in one static ImageRegistry shared by every subclass. The registry is
 * created lazily on the first image request and bound to Display.getCurrent(), the display of the
 * calling thread.
 */
package com.zendanix.edge.platform.core.common.plugin.base;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.IBaseConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.base.IAgentProfileService;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class AbstractEdgeBasePlugin extends AbstractUIPlugin {

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

    public ILoggerService getLoggerService() {
        return this.getServiceReference(ILoggerService.class);
    }

    /**
     * Looks up the service registered as IConfigService but hands it back typed as the base
     * interface.
     */
    public IBaseConfigService getConfigService() {
        return this.getServiceReference(IConfigService.class);
    }

    public IAgentProfileService getProfileService() {
        return this.getServiceReference(IProfileService.class);
    }

    public File getDataFile(String pluginId, String fileName) {
        File dir = this.getDataDirectory(pluginId);

        return new File(dir, fileName);

    }

    /**
     * The state area belongs to the bundle named by pluginId, which need not be this plugin.
     */
    public File getDataDirectory(String pluginId) {
        IPath path = Platform.getStateLocation(Platform.getBundle(pluginId));

        return path.toFile();
    }

    public InputStream getResourceAsStream(String name) {
        InputStream in = null;
        // The class loader resolves names from the classpath root, so names take no leading slash;
        // a null loader gives null.
        ClassLoader loader = this.getClass().getClassLoader();
        if (loader != null) {
            in = loader.getResourceAsStream(name);
        }

        return in;
    }

    /**
     * Static, so cached descriptors and images are shared by all plugin instances and are not
     * cleared in stop.
     */
    private static ImageRegistry globalImageRegistry;

    private void initGlobalImageRegistry() {
        if (globalImageRegistry == null) {
            globalImageRegistry = new ImageRegistry(Display.getCurrent());
        }
    }

    /**
     * For example, "/icons/a.png" asked from a subclass in package x.y becomes the key
     * "x.y/icons/a.png", so equally named images of different plugins don't collide.
     */
    private String getRegistryImageName(String imageName) {
        // Remove any leading / in the name.
        if (imageName.startsWith("/")) {
            imageName = imageName.substring(1);
        }
        imageName = this.getClass().getPackage().getName() + "/" + imageName;

        return imageName;

    }

    public ImageDescriptor getImageDescriptor(String imageName) {
        ImageDescriptor imageDescriptor;

        initGlobalImageRegistry();

        String registryImageName = getRegistryImageName(imageName);

        imageDescriptor = globalImageRegistry.getDescriptor(registryImageName);

        if (imageDescriptor == null) {
            imageDescriptor = ImageDescriptor.createFromFile(getClass(), "/" + imageName);
            globalImageRegistry.put(registryImageName, imageDescriptor);
        }

        return imageDescriptor;

    }

    public Image getImage(String imageName) {
        // Each call creates a new Image from the cached descriptor, so the caller owns it and must
        // dispose it.
        return getImageDescriptor(imageName).createImage();
    }

    /**
     * Returns the registry's own Image, shared by all callers, so it must not be disposed by them.
     * It shares keys with getImageDescriptor, so a key filled by either method is reused by the
     * other.
     */
    public Image getDisposableImage(String imageName) {
        initGlobalImageRegistry();

        String registryImageName = getRegistryImageName(imageName);

        Image img = null;
        img = globalImageRegistry.get(registryImageName);

        if (img == null) {
            img = ImageDescriptor.createFromFile(getClass(), "/" + imageName).createImage();
            globalImageRegistry.put(registryImageName, img);
        }

        return img;

    }

    public String getBundleVersion() {
        return (String) getBundle().getHeaders().get("Bundle-Version");
    }

    protected BundleContext getBundleContext() {
	
        // A plugin not yet bound to a bundle yields null here instead of failing.
        if (this.getBundle() == null) {
            return null;
        }

        return this.getBundle().getBundleContext();
    }

    public <E> E getServiceReference(Class<E> service) {
        BundleContext context = getBundleContext();

        if (context == null) {
            return null;
        }

        ServiceReference reference = context.getServiceReference(service.getName());

        if (reference == null) {
            return null;
        }

        context.ungetService(reference);
        return (E) context.getService(reference);

    }
}
