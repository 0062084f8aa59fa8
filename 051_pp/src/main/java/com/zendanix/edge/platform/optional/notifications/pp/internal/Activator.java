/*
 * Bundle activator that keeps the started instance in a static field. getDefault gives other
 * classes of the bundle access to the logger and preference store through it, and returns null
 * before start and after stop.
 */
package com.zendanix.edge.platform.optional.notifications.pp.internal;

import com.zendanix.edge.platform.core.common.plugin.AbstractEdgePlugin;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;

/**
 * Activator class for privacy policy notifications bundle
 * 
 */
public class Activator extends AbstractEdgePlugin {

  public static final String PLUGIN_ID = "com.zendanix.edge.platform.optional.notifications.pp";

  private static ILoggerService logger;
  private static Activator instance;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The instance is published before logging, so getDefault works for anything start triggers
    // later.
    instance = this;
    logger = getLoggerService();
    logger.info("Privacy Policy Notification (" + getBundleVersion() + ") starting");
    logger.info("Privacy Policy Notification (" + getBundleVersion() + ") started");
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // The instance is cleared first, but the static logger is kept, so the stop message can still
    // be logged.
    instance = null;
    logger.info("Privacy Policy Notification (" + getBundleVersion() + ") stopped");
    super.stop(context);
  }

  public static Activator getDefault() {
    return instance;
  }
}
