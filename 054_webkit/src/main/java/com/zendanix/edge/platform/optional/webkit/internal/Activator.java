/*
 * Runs the webkit plug-in's start and stop lifecycle. On start it publishes itself as the shared
 * instance, takes the logger from the base plug-in, and parses JS handler extension factories from
 * the platform extension registry. It keeps the resulting list for callers of
 * getJsHandlerExtensionFactories.
 */
package com.zendanix.edge.platform.optional.webkit.internal;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.extensions.ExtensionParser;
import com.zendanix.edge.platform.optional.webkit.extensions.jsHandler.JsHandlerExtensionFactory;
import com.zendanix.edge.platform.optional.webkit.extensions.jsHandler.JsHandlerExtensionFactoryParser;

import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractEdgePlugin {
    /** The plug-in id. */
    public static final String ID = "com.zendanix.edge.platform.optional.webkit";
    private static Activator instance;
    private static ILoggerService logger;

    private List<JsHandlerExtensionFactory> jsHandlerExtensionFactories;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;
        logger = getLoggerService();

        // This must come after the logger is assigned, because the parser is handed the static
        // logger. The list is built once per start.
        jsHandlerExtensionFactories = parseJsHandlerExtensionFactories();

        logger.info("Webkit Integration (" + getBundleVersion()
                + ") plug-in started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The shared instance is cleared first, so getDefault returns null once stopping begins.
        // The logger and factory list stay set.
        instance = null;
        logger.info("Webkit Integration (" + getBundleVersion()
                + ") plug-in stopped");
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     *
     * @return Activator instance.
     */
    public static Activator getDefault() {
        return instance;
    }

    /*
     * JsHandlerExtension helper methods and members.
     */

    private List<JsHandlerExtensionFactory> parseJsHandlerExtensionFactories() {
        ExtensionParser extensionParser = createExtensionParser();
        return new JsHandlerExtensionFactoryParser(extensionParser,
                logger).multiParse();
    }

    /**
     * @return ExtensionParser instance.
     */
    private ExtensionParser createExtensionParser() {
        return new ExtensionParser(getExtensionRegistry());
    }

    /**
     * @return IExtensionRegistry retrieved from Platform.
     */
    protected IExtensionRegistry getExtensionRegistry() {
        // This is protected so a subclass can supply the registry that the extension parser reads.
        return Platform.getExtensionRegistry();
    }

    /**
     * @return list of {@link JsHandlerExtensionFactory}.
     */
    public List<JsHandlerExtensionFactory> getJsHandlerExtensionFactories() {
        // This is null until start has run.
        return jsHandlerExtensionFactories;
    }
}
