package com.zendanix.edge.platform.optional.browser.function.internal;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionAdvisor;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.function.BillingServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.EndEditorOrViewFunction;
import com.zendanix.edge.platform.optional.browser.function.ExecuteInEmuServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.HighlightExtractorServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.HostServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.LockServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.SDSServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.SWSServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.ShowInEmuServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.SsoServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.UnlockServiceClientFunction;
import com.zendanix.edge.platform.optional.browser.function.ext.JsFunctionHolder;
import com.zendanix.edge.platform.optional.browser.function.ext.JsFunctionProxy;
import com.zendanix.edge.platform.optional.browser.internal.Activator;

import java.util.Collection;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Static entry point that creates every JS-callable function for a browser and workbench part.
 */
public class ServiceFunctionFactory {
    private static final ExtensionAdvisor<JsFunctionProxy> extAdvisor;
    static {
        extAdvisor = new ExtensionAdvisor<JsFunctionProxy>(new JsFunctionHolder());
    }
    private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

    private ServiceFunctionFactory() {
        // create hidden constructor to restrict creation of the instances of this class
    }

    /**
     * Register different {@code BrowserFunction} objects to be used by client
     * script wrappers to delegate to a service.
     */
    public static void registerJavascriptFunctions(final Browser browser,
            final WorkbenchPart part) {
        // Registers the full set now and again on every title change. Each pass creates new
        // function objects.
        createFunctions(browser, part);
        browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
                ServiceFunctionFactory.createFunctions(browser, part);
            }
        });
    }

    /**
     * The groups are created in this order, and the objects are built for their side effects only;
     * none is kept.
     */
    private static void createFunctions(final Browser browser, final WorkbenchPart part) {
        createLegacyFunctions(browser, part);
        createHostFunctions(browser, part);
        createRedAppFunctions(browser, part);
        createHelperFunctions(browser, part);
    }

    /**
     * @param browser browser which service functions invoked on
     * @param part workbench part which is source of invocation workbench context
     */
    private static void createHelperFunctions(final Browser browser, final WorkbenchPart part) {
        //currently only single function used
        new EndEditorOrViewFunction(browser, part);

    }

    /**
     * @param browser browser which service functions invoked on
     * @param part workbench part which is source of invocation workbench context
     */
    private static void createLegacyFunctions(final Browser browser, final WorkbenchPart part) {
        new AccessOSGIFunction(browser, part);
    }

    /**
     * @param browser browser which service functions invoked on
     * @param part workbench part which is source of invocation workbench context
     */
	public static void createHostFunctions(final Browser browser,
			final WorkbenchPart part) {
		new HostServiceClientFunction(browser, part);
		new LockServiceClientFunction(browser, part);
		new UnlockServiceClientFunction(browser, part);
		new SDSServiceClientFunction(browser, part);
		new ShowInEmuServiceClientFunction(browser, part);
        new ExecuteInEmuServiceClientFunction(browser, part);
        new SWSServiceClientFunction(browser, part);
        new SsoServiceClientFunction(browser, part);
        new BillingServiceClientFunction(browser, part);
        new HighlightExtractorServiceClientFunction(browser, part);
	}

    public static void createRedAppFunctions(final Browser browser,
            final WorkbenchPart part) {
        try {
            // The extension advisor is static and shared, and process runs on every registration
            // pass. Only proxies contributed by the part's own plug-in are created.
            extAdvisor.process();
            Collection<JsFunctionProxy> proxies = extAdvisor.getHolder()
                    .getAllExtensionsForContributor(part.getSite().getPluginId());
            // A null collection means the plug-in contributed no functions, and nothing is
            // created.
            if (proxies != null) {
                for (JsFunctionProxy proxy : proxies) {
                    proxy.createFunction(browser, part);
                }
            }
        } catch (ExtensionProcessingException e) {
            // An extension failure is only logged. It stops the remaining proxies, but the helper
            // functions created after this method still run.
            LOGGER.throwing(e);
        }
    }
}
