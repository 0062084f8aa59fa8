/*
 * Lets subclasses handle mouse wheel events through small wrappers, so they do not touch the
 * JxBrowser callback types directly. Params wraps the callback parameters and builds a MouseWheel,
 * which in turn builds KeyModifiers, each time a query runs. Subclasses see only the Control state
 * and the vertical delta.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.browser.callback.input.MoveMouseWheelCallback;

public abstract class MoveMouseWheelCallbackBridge {

	protected abstract void on(Params params);
	
	protected static class Params {
	    private MoveMouseWheelCallback.Params params;
	    
        /**
         * Package-private, so only code in this package can wrap the JxBrowser parameters.
         */
        Params(MoveMouseWheelCallback.Params params) {
            this.params = params;
        }
        
        MouseWheel event() {
            // A new wrapper is created on every call, so each query reads the current event from
            // the wrapped parameters.
            return new MouseWheel(params.event());
        }
        
        public boolean isCtrlPressed() {
            // Goes through event() and keyModifiers(), creating two wrappers for each check.
            return event().keyModifiers().isControlDown();
        }
        
        public float verticalDelta() {
            return event().deltaY();
        }
	}
	
	static class MouseWheel {
	    private com.teamdev.jxbrowser.ui.event.MouseWheel event;
	    MouseWheel(com.teamdev.jxbrowser.ui.event.MouseWheel event) {
	        this.event = event;
	    }
	    KeyModifiers keyModifiers() {
	        return new KeyModifiers(event.keyModifiers());
	    }
	    float deltaX() {
	        return event.deltaX();
	    }
	    float deltaY() {
	        return event.deltaY();
	    }
	}
	
	static class KeyModifiers {
	    private com.teamdev.jxbrowser.ui.KeyModifiers jxbrowserKeyModifiers;
	    KeyModifiers(com.teamdev.jxbrowser.ui.KeyModifiers jxbrowserKeyModifiers) {
	        this.jxbrowserKeyModifiers = jxbrowserKeyModifiers;
	    }
	    boolean isControlDown() {
	        return this.jxbrowserKeyModifiers.isControlDown();
	    }
	}
}
