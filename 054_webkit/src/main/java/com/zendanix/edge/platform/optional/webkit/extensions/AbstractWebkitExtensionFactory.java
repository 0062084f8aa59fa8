package com.zendanix.edge.platform.optional.webkit.extensions;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 *
 * Constructs and inject extensions into instances of WebkitBrowser. Essentially this class looks for and initializes extension instances within the context.
 * Since there can be multiple types of factories instantiating different types of extension, use this abstract class to add further Factory extension logic here.
 *
 */
public abstract class AbstractWebkitExtensionFactory {

	/** Default attribute name of the configuration element */
	public static final String EXTENSION_ELEMENT_ATTR = "class"; //$NON-NLS-1$

	/** 'plugin.xml' element */
	private IConfigurationElement configurationElement;
	private ILoggerService logger;

	/**
	 * @param configurationElement - from 'plugin.xml'
	 * @param logger as is
	 */
	public AbstractWebkitExtensionFactory(IConfigurationElement configurationElement, ILoggerService logger) {
		super();
		this.configurationElement = configurationElement;
		this.logger = logger;
	}

	/**
	 * Return the new created extension instance
	 * @return new instance
	 */
	public Object newInstance() {
		// Gives null instead of throwing. Callers get null both here and when creation fails.
		if (configurationElement == null) {
			return null;
		}

		try {
			// Creates a new object on each call from the class named in this attribute. Subclasses
			// may override the attribute name.
			return configurationElement.createExecutableExtension(getExtensionAttrName());
		} catch (CoreException e) {
			logger.warning("Could not resolve executable extension point", e); //$NON-NLS-1$
		}

		return null;
	}

	protected String getExtensionAttrName() {
		return EXTENSION_ELEMENT_ATTR;
	}

	/**
	 * @return the configurationElement
	 */
	public IConfigurationElement getConfigurationElement() {
		return configurationElement;
	}
}
