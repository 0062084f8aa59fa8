/*
 * Picks the logging target and configures it from system properties. getDefault asks the Eclipse
 * extension registry for classes contributed to the logging extension point, keeps one that
 * implements ITarget, and otherwise falls back to a new JdkTarget. getTarget then applies the
 * level and config-path properties. A config path takes precedence over the level.
 */
package com.zendanix.edge.platform.core.logging.targets;

import com.zendanix.edge.platform.core.logging.internal.targets.jdk.JdkTarget;
import com.zendanix.edge.platform.core.logging.types.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Class to get the target back to the caller. A target contributed through the
 * logging extension point is used if available, otherwise the JDK logger
 * implementation is returned.
 * 
 */
public class TargetFactory {

  public static final String LOG_LEVEL_PROPERTY_NAME = "com.zendanix.edge.platform.core.logging.config.level";

  public static final String LOG_CONFIG_PATH_PROPERTY_NAME = "com.zendanix.edge.platform.core.logging.config.file";

  private static final String LOGGING_EXTENSION_POINT = "com.zendanix.edge.platform.core.logging.extension";

  private TargetFactory() {
  }

  /**
   * API to return the specific logger target based on the environment.
   * 
   * @return ITarget The logger target.
   */
  public static ITarget getTarget() {
    // Only this entry point applies the system properties; getDefault and getJDKTarget return
    // targets without them.
    return setLoggerProperties(getDefault());
  }

  public static ITarget getDefault() {
    ITarget log4jTarget = getLog4JExtensionPoint();
    // A null result means no contribution produced an ITarget, or creating one failed.
    return log4jTarget == null ? getJDKTarget() : log4jTarget;

  }

  public static ITarget getJDKTarget() {
    // Each call builds a new JdkTarget instance.
    return new JdkTarget();
  }

  private static ITarget setLoggerProperties(ITarget target) {
    String levelStr = System.getProperty(LOG_LEVEL_PROPERTY_NAME);
    Level level = null;
    String loggerConfigPath = System.getProperty(LOG_CONFIG_PATH_PROPERTY_NAME);

    if (levelStr != null) {
      level = Level.valueOf(levelStr);
    }
    // The global level is applied only when no config file path is given. For example, if both
    // properties are set, only setConfigPath is called and the level property is ignored.
    if ((level != null) && (loggerConfigPath == null)) {
      target.setGlobalLoggingLevel(level);
    }
    if (loggerConfigPath != null) {
      target.setConfigPath(loggerConfigPath);
    }
    return target;
  }

  private static ITarget getLog4JExtensionPoint() {
    ITarget target = null;
    IExtensionRegistry reg = Platform.getExtensionRegistry();
    IConfigurationElement[] config = reg.getConfigurationElementsFor(LOGGING_EXTENSION_POINT);
    try {
      // Contributions that are not ITarget are skipped. If several qualify, the last one in
      // registry order wins.
      for (IConfigurationElement e : config) {
        final Object object = e.createExecutableExtension("class");
        if (object instanceof ITarget) {
          target = (ITarget) object;
        }
      }
    } catch (CoreException ex) {
      // A CoreException ends the loop early, so the method returns the ITarget found before it, or
      // null.
      ex.printStackTrace();
    }
    return target;
  }

}
