/*
 * Turns every js.handler extension element into its own JsHandlerExtensionFactory. multiParse
 * takes the configuration elements from the inherited getConfigElements and wraps each non-null
 * one in a factory that shares this parser's logger. The single-result parse is unsupported, so
 * callers must use multiParse. The two name getters supply the extension point id and the element
 * name to the base parser.
 */
package com.zendanix.edge.platform.optional.webkit.extensions.jsHandler;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.extensions.AbstractExtensionFactoryParser;
import com.zendanix.edge.platform.optional.webkit.extensions.ExtensionParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Parses js.handler extensions. Based on extension elements for extension point creates instances of
 * JsHandlerExtensionFactory.
 *
 */
public class JsHandlerExtensionFactoryParser extends AbstractExtensionFactoryParser<JsHandlerExtensionFactory> {

    public static final String EXTENSION_POINT_POSTFIX = "js.handler";

    public static final String EXTENSION_ELEMENT_NAME = "handler";

    public JsHandlerExtensionFactoryParser(ExtensionParser extensionParser, ILoggerService logger) {
        super(extensionParser, logger);
    }

    /**
     * A single extension point can declare several handler elements, so only the list form is
     * supported and this override throws on every call.
     */
    @Override
    protected JsHandlerExtensionFactory parse() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<JsHandlerExtensionFactory> multiParse() {
        List<IConfigurationElement> configElements = getConfigElements();
        return createExtensionFactories(configElements);
    }

    private List<JsHandlerExtensionFactory> createExtensionFactories(List<IConfigurationElement> configElements) {
        // Both a null and an empty list give an immutable empty list, so callers must not add to
        // the result.
        if (CollectionUtils.isEmpty(configElements)) {
            return Collections.emptyList();
        }
        List<JsHandlerExtensionFactory> factories = new ArrayList<JsHandlerExtensionFactory>();
        for (IConfigurationElement configElement : configElements) {
            // Null elements are skipped, so the result can be shorter than the input.
            if (configElement != null) {
                factories.add(new JsHandlerExtensionFactory(configElement, getLogger()));
            }
        }
        return factories;
    }

    @Override
    protected String getExtensionPointName() {
        // Full extension point id is the plugin prefix plus the postfix, giving
        // com.zendanix.edge.platform.optional.webkit.js.handler.
        return "com.zendanix.edge.platform.optional.webkit." + EXTENSION_POINT_POSTFIX;
    }

    @Override
    protected String getExtensionElementName() {
        return EXTENSION_ELEMENT_NAME;
    }
}
