/*
 * Reads the Eclipse extension registry: getExtensions looks up an extension point by its full id,
 * getConfigurationElements flattens the top-level elements of those extensions into one list, and
 * getBundleSymbolicNames collects the namespace identifier of each extension.
 */
package com.zendanix.edge.cf.common.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class for extension point handling.
 * 
 */
public class ExtensionPointUtils {
	
	private ExtensionPointUtils() {
		
	}
	
	/**
	 * Returns configuration elements from all extensions to specified extension point.
	 * 
	 * @see org.eclipse.core.runtime.IExtension#getConfigurationElements()
	 * @param extensionPointName
	 * @return configuration elements
	 */
	public static List<IConfigurationElement> getConfigurationElements(String extensionPointName) {
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		for(IExtension extension : getExtensions(extensionPointName)){
			IConfigurationElement[] configurationElements = extension.getConfigurationElements();
			// Order follows the extension order, then each extension's own element order; an
			// unknown extension point gives an empty list.
			elements.addAll(Arrays.asList(configurationElements));
		}
		return elements;
	}
	
	public static IExtension[] getExtensions(String extensionPointName) {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(extensionPointName);
		if (extensionPoint != null) {
			return extensionPoint.getExtensions();
		}

		// An unregistered extension point yields an empty array rather than null, so callers can
		// loop over the result directly.
		return new IExtension[0];
	}
	
	public static List<String> getBundleSymbolicNames(IExtension[] extension) {
		List<String> result = new ArrayList<String>();
		for (IExtension element: extension) {
			// One entry per extension with duplicates kept, so an identifier shared by two
			// extensions appears twice.
			result.add(element.getNamespaceIdentifier());
		}
		
		return result;
	}
}
