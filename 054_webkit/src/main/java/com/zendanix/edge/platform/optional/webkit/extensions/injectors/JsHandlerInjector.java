package com.zendanix.edge.platform.optional.webkit.extensions.injectors;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListenerAdapter;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.extensions.jsHandler.JsHandlerExtensionFactory;
import com.zendanix.edge.platform.optional.webkit.extensions.registers.JsHandlerBrowserRegister;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.Bundle;

/**
 * Injector that handles 'jsHandler' extension point
 */
public class JsHandlerInjector extends LoadListenerAdapter {

	/**
	 * Static, so it is resolved when the class loads; this requires the activator to be started.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/** workbench's editor part where we inject the jsHandler */
	private IWorkbenchPart workbenchPart;

	/** Register jsHandlers with browser */
	private JsHandlerBrowserRegister jsHandlerBrowserRegister;

	/**
	 * Constructor
	 * @param browser
	 * @param workbenchPart part for injecting
	 */
	public JsHandlerInjector(WebkitBrowser browser, IWorkbenchPart workbenchPart) {
		this.jsHandlerBrowserRegister = new JsHandlerBrowserRegister(browser);
		this.workbenchPart = workbenchPart;
	}

    /**
     * Runs on every finished frame load, so handlers are created and registered again each time.
     */
    @Override
	public void onFinishLoadingFrame() {
    	List<JsHandlerExtensionFactory> jsHandlersFactories = getExtensionFactory();
		if (CollectionUtils.isNotEmpty(jsHandlersFactories)) {
			for (JsHandlerExtensionFactory jsHandlerfactory : jsHandlersFactories) {
				// newInstance gives a fresh handler per load. registerJsHandler expects it to be
				// non-null.
				Object jsHandler = jsHandlerfactory.newInstance();
				if (jsHandler != null) {
					registerJsHandler(jsHandlerfactory, jsHandler);
				}
			}
		}
	}

	@SuppressWarnings("boxing")
	protected List<JsHandlerExtensionFactory> getExtensionFactory() {
		return Activator.getDefault().getJsHandlerExtensionFactories();
	}

	/**
	 * For some jsHandler to work, they need bundle parameter set.
	 * This is the reason for this parameter to be set in this method.
	 *
	 * @param jsHandlerfactory
	 * @param jsHandler
	 */
	private void registerJsHandler(JsHandlerExtensionFactory jsHandlerfactory, Object jsHandler) {
		// Matched by a substring of the simple class name. Such handlers must implement
		// IExecutableExtension, or the cast throws ClassCastException.
		if (jsHandler.getClass().getSimpleName().contains("SrwApi3")) { //$NON-NLS-1$
			Bundle bundle = getRedAppBundle();
			IConfigurationElement element = jsHandlerfactory.getConfigurationElement();

			try {
				((IExecutableExtension) jsHandler).setInitializationData(element, "bundle", bundle); //$NON-NLS-1$
			} catch (CoreException e) {
				logger.warning("Failed to set initialization data for WebApi handler class.", e); //$NON-NLS-1$
			}
		}

		String jsObjectVarName = jsHandlerfactory.jsHandlerName();
		// Registered with the browser under the name the factory supplies.
		getJsHandlerBrowserRegister().register(jsObjectVarName, jsHandler);
	}

	/**
	 * @return the jsHandlerBrowserRegister
	 */
	protected JsHandlerBrowserRegister getJsHandlerBrowserRegister() {
		return jsHandlerBrowserRegister;
	}

	/**
	 * Obtain the bundle of the plugin that
	 * owns the workbench part.
	 *
	 * @return Bundle of the RedApp where the handler instance should be injected
	 */
	protected Bundle getRedAppBundle() {
		// This is the bundle of the plugin that contributes the part, not this plugin's.
		// Platform.getBundle returns null if no such bundle is found.
		String pluginId = workbenchPart.getSite().getPluginId();
		return Platform.getBundle(pluginId);
	}

	/**
	 * Returns the bundle that contains this
	 * implementation of JsHandler injector.
	 */
	protected Bundle getBundle() {
		/* the bundle of the current plugin */
		return Activator.getDefault().getBundle();
	}

}
