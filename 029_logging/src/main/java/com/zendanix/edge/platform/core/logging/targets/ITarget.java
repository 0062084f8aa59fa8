package com.zendanix.edge.platform.core.logging.targets;

import com.zendanix.edge.platform.core.logging.IHandler;
import com.zendanix.edge.platform.core.logging.types.Level;

/**
 * This is the logging back end used by the platform. TargetFactory applies the level property only
 * when no config path property is set. If a path is set, only setConfigPath is called.
 */
public interface ITarget {

    /**
     * API to Log the messages at the specified level with the specified message
     * description.<br>
     * <b>Note:</b> Logging operation <i>will not</i> be performed if the specified
     * level is not enabled.
     * 
     * @param level     The log message level.
     * @param className The name of the class generating the log message.
     * @param code      The location code of the log message within the method.
     * @param message   The log message to be output
     */
    void log(Level level, String className, String code, String message);

    /**
     * API to Log the messages at the specified level with the specified message
     * description.<br>
     * <b>Note:</b> Logging operation <i>will not</i> be performed if the specified
     * level is not enabled.
     * 
     * @param level       The log message level.
     * @param className   The name of the class generating the log message.
     * @param code        The location code of the log message within the method.
     * @param message     The log message to be output
     * @param throwableEx The throwable to be logged with the message
     */
    void log(Level level, String className, String code, String message, Throwable throwableEx);

    /**
     * API to add a Handler to the list of Handlers of the current Target Implementation
     * 
     * @param handler The handler to be added
     */
    void addHandler(IHandler handler);

    /**
     * Getter to retrieve the list of Handlers.
     * 
     * @return IHandler[] The list of handlers
     */
    IHandler[] getHandlers();

    /**
     * API to remove the specified Handler from the list of Handlers of the current
     * Target Implementation
     * 
     * @param handler The handler to be removed
     */
    void removeHandler(IHandler handler);

    /**
     * Getter to get the logging level of the current logger.
     * 
     * @return Level The current logging level.
     */
    Level getLevel();

    /**
     * Setter to set the log level of the logger.
     * 
     * @param level The logging level to set to.
     */
    void setLevel(Level level);

    /**
     * Setter to set the log level associated with the specified
     * <code>handler</code>.
     * 
     * @param handler The handler associated with the logger.
     * @param level   The Log level to set to.
     */
    void setLevel(IHandler handler, Level level);

    /**
     * Getter to get the logging level associated with the specified
     * <code>handler</code>.
     * 
     * @param handler The handler for the logger
     * @return Level The log level associated with the handler for the logger.
     */
    Level getLevel(IHandler handler);

    /**
     * Getter to get the logging config file path, if available.
     * 
     * @return String The logging config file path
     */
    String getConfigPath();

    /**
     * Setter to set the logging config file path, if available.
     * 
     * @param configPath The logging config file path to be set.
     */
    void setConfigPath(String configPath);

    /**
     * Set default logging level globally.
     * 
     * @param level the logging level to set.
     */
    void setGlobalLoggingLevel(Level level);

    /**
     * Getter to get the global logging level if set.
     * 
     * @return Level The global logging level that is set.
     */
    Level getGlobalLoggingLevel();

    /**
     * Check if the level is enabled for the specified <code>loggerName</code>.
     * 
     * @param loggerName The name of the logger.
     * @param level      The logging level to check for.
     * @return boolean The bolean value to indicate the result. {@code true | false}
     */
    boolean isLevelEnabled(String loggerName, Level level);

    boolean skipSTE();
}
