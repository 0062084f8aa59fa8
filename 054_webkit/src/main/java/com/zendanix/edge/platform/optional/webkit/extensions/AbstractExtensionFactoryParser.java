package com.zendanix.edge.platform.optional.webkit.extensions;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base class for extension factory parsers.
 *
 * @param<T> - what your instance of the parser will be
 */
public abstract class AbstractExtensionFactoryParser<T> {

	private ExtensionParser extensionParser;
	private ILoggerService logger;

	/**
	 *
	 * @param extensionParser - to read extensions
	 * @param logger - current
	 */
	public AbstractExtensionFactoryParser(ExtensionParser extensionParser, ILoggerService logger) {
		super();
		// Only extensionParser is required. The logger may be null and is returned as given.
		if (extensionParser != null) {
			this.extensionParser = extensionParser;
			this.logger = logger;
		} else
			throw new IllegalStateException("ExtensionParser variable must be not null."); //$NON-NLS-1$
	}

	protected abstract T parse();

	protected abstract List<T> multiParse();

	/**
	 * Uses the extensionParser to find all extension elements for the given extension point id and the given element name
	 */
	protected List<IConfigurationElement> getConfigElements() {
		// Empty when the parser has no extension registry.
		return extensionParser.findConfigurationElements(getExtensionPointName(), getExtensionElementName());
	}

	/**
	 * Chooses the proper configuration element to parse
	 *
	 * @param configElements - from 'plugin.xml' REgistry
	 * @return correct extension point or null if none is found
	 */
	protected IConfigurationElement getProperConfigElement(List<IConfigurationElement> configElements) {
		// Takes the first element in registry order and ignores the rest. Returns null for a null
		// or empty list.
		return (CollectionUtils.isEmpty(configElements) ? null : configElements.get(0));
	}

	/**
	 *
	 * @return identifier of extension point
	 */
	protected abstract String getExtensionPointName();
	/**
	 *
	 * @return name of the extension element
	 */
	protected abstract String getExtensionElementName();

	/**
	 * @return the logger
	 */
	public ILoggerService getLogger() {
		return logger;
	}
}
