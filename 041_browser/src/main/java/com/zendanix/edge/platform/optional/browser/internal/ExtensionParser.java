package com.zendanix.edge.platform.optional.browser.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.IBrowserBoxCreator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Handle registry extensions delivering plugin specific default implementation
 * of selected interfaces.
 *
 */
public abstract class ExtensionParser {
	
	private static final String BOX_CREATOR = "box.creator"; //$NON-NLS-1$
	private static final String CREATOR_ELEM = "creator"; //$NON-NLS-1$
	private static final String CLASS_ATTR = "class"; //$NON-NLS-1$
	
	private ExtensionParser() { }
	
	/**
	 * Initialized when the class first loads, so the Activator must already be started.
	 */
	private static final ILoggerService logger = Activator.getDefault()
				.getLoggerService(); 		
	
	
	/**
	 * Returns a box creator capable of creating various boxes for the plugin based
	 * on currently available imputs and situationnal information.
	 * 
	 * @return the first box creator contributed to the extension point, or null if none is found
	 */
	public static IBrowserBoxCreator parseBoxCreator() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(
				Activator.ID, BOX_CREATOR);

		IExtension[] extensions = extensionPoint.getExtensions();

		// The first matching contribution in registry order wins; later ones are never
		// instantiated.
		for (int i = 0; i < extensions.length; i++) {

			IExtension extension = extensions[i];

			IConfigurationElement[] configurationElements = extension
					.getConfigurationElements();

			for (int j = 0; j < configurationElements.length; j++) {

				IConfigurationElement configurationElement = configurationElements[j];

				// Elements with any other name are ignored.
				if (CREATOR_ELEM.equals(configurationElement.getName())) {

					try {
						Object object = configurationElement
								.createExecutableExtension(CLASS_ATTR);
						// A class that loads but is not an IBrowserBoxCreator is skipped without a
						// log entry, and the search continues.
						if (object instanceof IBrowserBoxCreator) {
							return (IBrowserBoxCreator) object;
						}
					} catch (CoreException exception) {
						// A failing contribution is logged and the search goes on with the next
						// element.
						logger.warning("Could not resolve executable extension point", exception);
						
					}
				}
			}
		}
		return null;
	}

}
