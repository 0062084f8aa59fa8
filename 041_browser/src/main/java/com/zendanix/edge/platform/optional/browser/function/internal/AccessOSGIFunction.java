/*
 * Registers a browser function named callOSGIService that passes every JavaScript call to an
 * OSGIAccesPoint bound to the bundle of the part's plug-in.
 */
package com.zendanix.edge.platform.optional.browser.function.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.part.WorkbenchPart;
import org.osgi.framework.Bundle;

public class AccessOSGIFunction extends BrowserFunction {

    private OSGIAccesPoint point;

    public AccessOSGIFunction(Browser browser, WorkbenchPart workbenchPart) {
        super(browser, "callOSGIService");

        if (workbenchPart != null) {
            // The part's plug-in id selects the bundle whose context later looks up the services.
            Bundle bndl = Platform.getBundle(workbenchPart.getSite().getPluginId());
            point = new OSGIAccesPoint(bndl);
        } else {
            new IllegalArgumentException("WorkbenchPart can not be null");
        }
    }

    @Override
    public Object function(Object[] arguments) {
        return point.function(arguments);
    }
}
