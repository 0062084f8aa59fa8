/*
 * Runs a service call off the caller's thread and passes its string result to a JavaScript
 * callback. Subclasses supply callCfService, which start() runs on this thread. The result is then
 * queued onto the SWT display thread, where the function is invoked with the result as its only
 * argument.
 */
package com.zendanix.edge.platform.optional.browsers;

import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSFunction;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;

import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public abstract class CallingThread extends Thread {
    
    private Logger LOGGER = Logger.getLogger(getClass().getName());
    
    protected final JSFunction functionJSObject;

    public CallingThread(Object functionObject) {
        JSValue object = JSValue.createFromJSValueObject(functionObject);
        // If the conversion yields null there is no callback, and run then only logs a warning
        // after the call.
        functionJSObject = object == null ? null : object.getFunction();
    }

    @Override
    public void run() {
        String result = callCfService();
        if (functionJSObject != null) {
            Object[] callbackParams = {result};
            callbackInUiThread(functionJSObject, callbackParams);
        } else {
            LOGGER.warning("Callback function not defined");
        }
    }  
    
    /**
     * Processes request to call a CF service.
     * @return response as string
     */
    protected abstract String callCfService();
    
    
    /**
     * Executes the provided method in UI thread.
     * 
     * @param functionObject
     * @param callbackParams
     */
    private void callbackInUiThread(final JSFunction functionObject, final Object[] callbackParams) {
        runUiThread(() -> {
            // The function is invoked with a null receiver.
            functionObject.invoke(null, callbackParams);
            LOGGER.finest("Called [" + functionObject + "] with parameter [" + callbackParams[0] + "]");
        });
    }
    
    /**
     * Executes runnable in UI thread
     * @param runnable
     */
    protected void runUiThread(Runnable runnable) {
        // asyncExec queues the runnable on the default display and returns without waiting for it
        // to run.
        Display.getDefault().asyncExec(runnable);
    }
}
