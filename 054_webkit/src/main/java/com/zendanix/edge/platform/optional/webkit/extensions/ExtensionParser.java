package com.zendanix.edge.platform.optional.webkit.extensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;

/**
 * Search for Extension points. Alert: Will only work inside Framework !
 */
public class ExtensionParser {

	private IExtensionRegistry extensionRegistry;

	/**
	 * Constructor
	 * @param extensionRegistry registry
	 **/
	public ExtensionParser(IExtensionRegistry extensionRegistry) {
		this.extensionRegistry = extensionRegistry;
	}

	/**
	 * Find extensions points described into Plugin.XML file
	 *
	 * @param extensionCustomFactoryId - identifier of the extension point
	 * @param targetExtensionName name of the configuration elements to match
	 *
	 * @return configuration elements
	 */
	public List<IConfigurationElement> findConfigurationElements(String extensionCustomFactoryId, final String targetExtensionName) {
		// Outside the framework there is no registry, so nothing is found.
		if (extensionRegistry == null)
			return Collections.emptyList();
		IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(extensionCustomFactoryId);
		// Keeps the registry's order, which getProperConfigElement relies on when it picks the
		// first element.
		return findMatchingElements(configurationElements, targetExtensionName);
	}

	private List<IConfigurationElement> findMatchingElements(IConfigurationElement[] configElements, String targetExtensionName) {
		List<IConfigurationElement> matchingElements = new ArrayList<>();
		for (IConfigurationElement configurationElement : configElements) {
			// Exact, case-sensitive match. targetExtensionName must not be null.
			if (targetExtensionName.equals(configurationElement.getName()))
				matchingElements.add(configurationElement);
		}
		return matchingElements;
	}
}
