/*
 * Bundle activator that, on start, records itself as the shared instance returned by getDefault
 * and obtains the OSGi LogService through a ServiceTracker, logging start and stop with the bundle
 * version. RenameFile, FileUtil and LinkConditionalAction read that logger when their classes
 * initialize, so start must have run before they are first used.
 */
package com.zendanix.edge.platform.optional.touchpoint;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractUIPlugin {
    public static final String ID = "com.zendanix.edge.platform.optional.touchpoint";

    private static Activator instance;

    private ServiceTracker logServiceTracker;
    private LogService logService;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;

        logServiceTracker = new ServiceTracker(context, LogService.class.getName(), null);
        logServiceTracker.open();
        // getService returns whichever matching service is tracked at this moment; the result is
        // kept in a field rather than looked up on each log call.
        logService = (LogService) logServiceTracker.getService();
        logService.log(LogService.LOG_INFO, "SRW Touchpoints (" + getBundleVersion() + ") plug-in started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        instance = null;
        logService.log(LogService.LOG_INFO, "SRW Touchpoints (" + getBundleVersion() + ") plug-in stopped");
        logServiceTracker.close();
        logServiceTracker = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return instance;
    }

    public String getBundleVersion() {
        return (String) getBundle().getHeaders().get("Bundle-Version");
    }

    public LogService getLogService() {
        return logService;
    }

}
