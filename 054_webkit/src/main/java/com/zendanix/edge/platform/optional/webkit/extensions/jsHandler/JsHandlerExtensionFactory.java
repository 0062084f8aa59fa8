package com.zendanix.edge.platform.optional.webkit.extensions.jsHandler;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.extensions.AbstractWebkitExtensionFactory;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Represents extension of type js.handler. For each extension element in plugin.xml file of type handler one
 * JsHandlerExtensionFactory instance will be created.
 *
 */
public class JsHandlerExtensionFactory extends AbstractWebkitExtensionFactory {

    /**
     * Attribute of the handler element holding the name under which the handler object is exposed
     * on the browser window.
     */
    public static final String EXTENSION_ELEMENT_JS_HANDLER_NAME_ATTR = "jsVarReferenceName";

    public JsHandlerExtensionFactory(IConfigurationElement configurationElement, ILoggerService logger) {
        super(configurationElement, logger);
    }

    /**
     * Gets javascript variable name associated to handler class.
     * 
     * @return javascript handler name
     */
    public String jsHandlerName() {
        // Returns the raw attribute value with no default, so it is null when the element does not
        // declare it.
        return getConfigurationElement().getAttribute(EXTENSION_ELEMENT_JS_HANDLER_NAME_ATTR);
    }
}
