package com.zendanix.edge.platform.optional.webkit.function;

import com.zendanix.edge.platform.core.common.utils.StringUtils;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListenerAdapter;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.DefaultPopupWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.extensions.registers.JsHandlerBrowserRegister;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.util.Optional;

import org.eclipse.ui.IWorkbenchPart;

/**
 * This class allows to set the browser editor title, externally from the browser internal environment.
 * It uses the document's HEAD element TITLE tag to get the title of the loaded HTML. It also has a
 * MutationObserver. If the browser's window title attribute is changed, we add a new mutation to
 * the mutations list. The observer will be notified that a change has been detected and will change
 * the editor title. Called only when the browser is displayed inside editor or view.
 */

public class DocumentTitleApiInjector extends LoadListenerAdapter {
	/** The document title API. */
	private static final String DOCUMENT_TITLE_API = "documentTitleApi";
	
	/** The js register mutation observer. */
	private static final String JS_REGISTER_MUTATION_OBSERVER =
			"var __target = document.head;\n" +
					"var __observer = new MutationObserver(\n" +
					"function(mutations) {\n" +
					"window.documentTitleApi.updateDocumentTitle(document.title);\n" +
					"});\n" +
					"var __config = { subtree: true, characterData: true, childList: true };\n" +
					"__observer.observe(__target, __config);" +
					"window.documentTitleApi.updateDocumentTitle(document.title);";	
						
	/** The browser. */
	final WebkitBrowser browser;
	
	/** The part. */
	private final IWorkbenchPart workbenchPart;
	
	/** The js handler browser register. */
	private JsHandlerBrowserRegister jsHandlerBrowserRegister;

	/**
	 * Instantiates a new document title API injector.
	 *
	 * @param browser the Webkit browser
	 * @param workbenchPart the part in which the browser is hosted. It can also be null.
	 */
	public DocumentTitleApiInjector(WebkitBrowser browser, IWorkbenchPart workbenchPart) {
		// The browser must be assigned before the register is created, because the default
		// register is built from it.
		this.browser = browser;
		this.workbenchPart = workbenchPart;
		jsHandlerBrowserRegister = getJsHandlerBrowserRegister();

	}

	/**
	 * Gets the js handler browser register.
	 *
	 * @return the js handler browser register
	 */
	protected JsHandlerBrowserRegister getJsHandlerBrowserRegister() {
		return new JsHandlerBrowserRegister(browser);
	}

	/**
	 * Get the editor if should be updated.
	 * 
	 * @param workbenchPart
	 *            the part in which the browser is hosted. It can also be null.
	 *            
	 * @return the editor, or an empty optional.
	 */
	private Optional<DefaultPopupWebkitEditor> getEditor(IWorkbenchPart workbenchPart) {
		// Only DefaultPopupWebkitEditor parts get title updates. Any other part, or null, gives an
		// empty result, so updates are dropped.
		if (workbenchPart != null && workbenchPart instanceof DefaultPopupWebkitEditor) {
			return Optional.of((DefaultPopupWebkitEditor) workbenchPart);
		}
		return Optional.empty();
	}
	
	/**
	 * When the frame is loaded, it registers the API and enables the JS mutation observer.
	 */
	@Override
	public void onFinishLoadingFrame() {
		// Runs on every frame load. The API must be registered before the script runs, because the
		// script's last statement calls window.documentTitleApi at once to set the initial title.
		// The observer watches the head subtree, text and child changes, so replacing the title
		// element or only its text both trigger an update.
		jsHandlerBrowserRegister.register(DOCUMENT_TITLE_API, getDocumentTitleApi());
		browser.executeJavaScriptAndReturnValue(JS_REGISTER_MUTATION_OBSERVER);
	}

	/**
	 * Gets the document title API.
	 *
	 * @return the document title API
	 */
	protected DocumentTitleApi getDocumentTitleApi() {
		return new DocumentTitleApi();
	}

	/**
	 * The Class DocumentTitleApi. It is registered in the browser JS environment and used by the
	 * MutationObserver. In order to change the GUI element in the GUI part you need to execute
	 * the UI command on the UI Thread. {@link UiThreadInvoker}
	 */
	public class DocumentTitleApi {
		
		/**
		 * Updates the document title and inform the GUI returning to the Java code. The method executes
		 * in the Java thread. If the title is not empty the editor part name changes to the HTML title value.
		 * Otherwise it changes to the URL of the referenced page.
		 *
		 * @param title
		 *            the title that will be put into the editor
		 */
		@JsAccessible
		public void updateDocumentTitle(String title) {
			Optional<DefaultPopupWebkitEditor> optional = getEditor(workbenchPart);
			// This is called from the JS side, not the UI thread. setPartName must run on the UI
			// thread, so the change is posted asynchronously.
			optional.ifPresent(editor -> exec(new UiThreadInvoker<Void>() {
				@Override
				protected Void invoke() {
					// An empty title falls back to the browser's current URL so the part does not
					// show a blank name.
					if (StringUtils.isEmpty(title)) {
						editor.setPartName(browser.getURL());
					} else {
						editor.setPartName(title);
					}
					return null;
				}

			}));
		}

		/**
		 * Asynchronous executes.
		 *
		 * @param invoker the invoker
		 */
		protected void exec(UiThreadInvoker<Void> invoker) {
			// Every title update goes through this method.
			invoker.asyncExec();
		}
	}
}
