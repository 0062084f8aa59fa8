/*
 * Lets callers handle file-open requests with this package's own Params and Action types, which
 * forward every call to the wrapped JxBrowser open-file callback objects. Params exposes the
 * accepted extensions and filter description, and Action opens a chosen path or cancels.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.nio.file.Path;
import java.util.List;

public abstract class OpenFileCallback {

	/**
	 * Implementations receive the request details and the Action used to answer it.
	 */
	public abstract void on(Params params, Action action);
	
	public static class Params {
	    private com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Params params;

	    public Params(com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Params params) {
            this.params = params;
        }


        public List<String> acceptableExtensions() {
            return params.acceptableExtensions();
        }


        public String filterDescription() {
            return params.filterDescription();
        }
	}

	
	public static class Action {
        private com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Action action;

        public Action(com.teamdev.jxbrowser.browser.callback.OpenFileCallback.Action action) {
            this.action = action;
        }

        public void open(Path filePath) {
            // Forwards the chosen path to the wrapped JxBrowser action, which takes it as the file
            // to open.
            action.open(filePath);
        }

        public void cancel() {
            // Forwards the cancel to the wrapped JxBrowser action.
            action.cancel();
        }
	}
}
