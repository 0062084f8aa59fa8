/*
 * Stand-in for MoveMouseWheelCallback of the commercial Chromium browser component, which Maven
 * Central does not serve. It renders nothing: it has only the members this project calls.
 */
package com.teamdev.jxbrowser.browser.callback.input;

import com.teamdev.jxbrowser.ui.event.MouseWheel;

/**
 * Never called by the stand-in: its view passes no input to a page.
 */
@FunctionalInterface
public interface MoveMouseWheelCallback {

    Response on(Params params);

    interface Params {
        MouseWheel event();
    }

    final class Response {

        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
