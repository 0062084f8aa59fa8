/*
 * Stand-in for OpenPopupCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.ui.Rect;

/**
 * Never called by the stand-in: it runs no page that opens popups.
 */
@FunctionalInterface
public interface OpenPopupCallback {

    Response on(Params params);

    interface Params {
        Browser popupBrowser();

        Rect initialBounds();
    }

    final class Response {

        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
