package com.zendanix.edge.platform.core.ui.support;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Class to abstract OS specific widget being loaded
 *
 */
public abstract class PlatformExtensionParser {

	/**
	 * Configuration extension id
	 */
	private static final String WIDGETS_EXTENSION = "widgets.branded";

	/**
	 * Configuration element attribute name
	 */
	private static final String CLASS_ATTR = "class";

	/**
	 * Resolved once, when the class is first loaded.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * private constructor so the class can not be instantiated.
	 */
	private PlatformExtensionParser() {
	}

	/**
	 * Return the class implementation of the IPlatformSupport for the current OS.
	 *
	 * @return - the implementation for the operating system, or null if none is registered
	 */
	public static IPlatformSupport getOsSupport() {
		// Returns a new instance of the first configuration element whose class implements
		// IPlatformSupport. Elements are tried in registry order.
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.zendanix.edge.platform.core.ui", WIDGETS_EXTENSION);
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				IConfigurationElement element = configElements[j];
				try {
					Object execExt = element.createExecutableExtension(CLASS_ATTR);
					// An element whose class is some other type is skipped rather than returned.
					if (!(execExt instanceof IPlatformSupport)) {
						continue;
					}
					return (IPlatformSupport) execExt;
				} catch (CoreException e) {
					logger.warning("Could not resolve executable extension point", e);
				}
			}
		}
		// Reached when no registered element yields an IPlatformSupport.
		return null;
	}
}
