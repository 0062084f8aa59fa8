package com.zendanix.edge.platform.optional.webkit.function;

import com.zendanix.edge.platform.optional.browsers.SrwApi;
import com.zendanix.edge.platform.optional.browsers.SrwAsyncApi;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListenerAdapter;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.editors.DefaultPopupWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.extensions.registers.JsHandlerBrowserRegister;
import com.zendanix.edge.platform.optional.webkit.inputs.PopupWebkitEditorInput;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.Bundle;

/**
 * This class is used to register the JS API in the jxbrowser Javascript engine
 * to bridge between the JS world of the browser with the API implemented in
 * this plugin: SrwApi and SrwAsyncApi, SrwOSGiApi and SrwAsyncOSGiApi for
 * calling whitelisted OSGi services, the keyboard API, the service callback
 * and, when hosted in a part, the close API.
 */
public class SrwWebkitApiInjector extends LoadListenerAdapter {

	/**
	 * Public JS object wrapping the registered jxSrwOSGiApi. A missing parametersObj becomes {},
	 * which the Java side turns into an empty argument list.
	 */
	private static final String JS_SRW_OSGI_API_MAPPER = "SrwOSGiApi ={ callOSGIService : \n" +
			"function  (serviceName, methodName, parametersObj) \n" +
			"{ \n" +
			"if(!parametersObj) { parametersObj = {}; }\n" +
			"return jxSrwOSGiApi.callOSGIService(serviceName, methodName, parametersObj);\n" +
			"}};";

	private static final String JS_SRW_ASYNC_OSGI_API_MAPPER = "SrwAsyncOSGiApi ={ callOSGIService : \n" +
			"function  (serviceName, methodName, parametersObj, functionObject) \n" +
			"{ \n" +
			"if(!parametersObj) { parametersObj = {}; }\n" +
			"return jxSrwAsyncOSGiApi.callOSGIService(serviceName, methodName, parametersObj, functionObject);\n" +
			"}};";

	/**
	 * Registered in the capture phase (third argument true), so the window sees every keydown
	 * before the target's listeners do.
	 */
	private static final String KEYBOARD_API_EVENT = "window.addEventListener('keydown'," +
			"(e) => { window.keyboardApi.handle(event.which," +
			"event.ctrlKey, event.shiftKey, event.altKey, event.metaKey); },true);";

	private final WebkitBrowser browser;
	private final IWorkbenchPart workbenchPart;
	private final Bundle bundle;
	private JsHandlerBrowserRegister jsHandlerBrowserRegister;

	/**
	 * Instantiates a new srw webkit injector.
	 *
	 * @param browser the browser
	 * @param workbenchPart the workbench part
	 */
	public SrwWebkitApiInjector(WebkitBrowser browser, IWorkbenchPart workbenchPart) {
		this.browser = browser;
		this.workbenchPart = workbenchPart;

		// workbenchPart must be non-null here, because getPluginId calls getSite() on parts that
		// are not popups.
		String pluginId = getPluginId(workbenchPart);
		// For popup editors this is the parent plugin's bundle, so the APIs run with the opener's
		// bundle.
		bundle = Platform.getBundle(pluginId);
		jsHandlerBrowserRegister = new JsHandlerBrowserRegister(browser);
	}

	/**
	 * Gets the service callback.
	 *
	 * @return the service callback
	 */
	public ServiceCallback getServiceCallback() {
		return this.browser.getServiceCallback();
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListenerAdapter#onFinishLoadingFrame()
	 */
	@Override
	public void onFinishLoadingFrame() {
		// Runs on every frame load and creates fresh API objects each time. Each new SrwOSGiApi
		// reads the whitelist again.
		SrwApi srwApi = new SrwApi(this.bundle);
		getJsHandlerBrowserRegister().register("SrwApi", srwApi);
		getJsHandlerBrowserRegister().register("SrwAsyncApi", new SrwAsyncApi(srwApi));

		SrwOSGiApi srwOSGiApi = new SrwOSGiApi(this.bundle);
		// The jx-prefixed names are what the mapper scripts below call. Renaming them here
		// requires the same change in those scripts.
		getJsHandlerBrowserRegister().register("jxSrwOSGiApi", srwOSGiApi);
		getJsHandlerBrowserRegister().register("jxSrwAsyncOSGiApi", new SrwAsyncOSGiApi(srwOSGiApi));

		KeyboardApi keyboardApi = new KeyboardApi(browser.getBrowserComposite());
		getJsHandlerBrowserRegister().register("keyboardApi", keyboardApi);
		// The callback comes from the browser, so all loads share one object.
		getJsHandlerBrowserRegister().register("ServiceCallback", this.getServiceCallback());

		// CloseApi is registered only when a hosting part exists.
		if (workbenchPart != null) {
			CloseWebkitApi closeWebkitApi = new CloseWebkitApi(workbenchPart);
			getJsHandlerBrowserRegister().register("CloseApi", closeWebkitApi);
		}
		// Creates the javascript methods in the JS world.
		browser.executeJavaScriptAndReturnValue(JS_SRW_OSGI_API_MAPPER);
		browser.executeJavaScriptAndReturnValue(JS_SRW_ASYNC_OSGI_API_MAPPER);

		// The listener is added again on each load, on that page's window.
		browser.executeJavaScriptAndReturnValue(KEYBOARD_API_EVENT);
	}

	/**
	 * Retrieves the plugin id from the {@link IWorkbenchPart}.
	 * 
	 * @param workbenchPart
	 *            the workbench part.
	 * @return the plugin id.
	 */
	private String getPluginId(IWorkbenchPart workbenchPart) {
		// Popup editors take the plugin id from their input's parent, not from their own site.
		if (workbenchPart instanceof DefaultPopupWebkitEditor) {
			AbstractWebkitEditor currentBrowserEditor = (AbstractWebkitEditor) workbenchPart;
			PopupWebkitEditorInput input = (PopupWebkitEditorInput) currentBrowserEditor.getEditorInput();
			return input.getParentPluginId();
		}
		return workbenchPart.getSite().getPluginId();
	}

	/**
	 * Gets the js handler browser register.
	 *
	 * @return the js handler browser register
	 */
	protected JsHandlerBrowserRegister getJsHandlerBrowserRegister() {
		return this.jsHandlerBrowserRegister;
	}
}
