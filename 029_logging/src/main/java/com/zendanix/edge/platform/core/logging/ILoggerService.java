package com.zendanix.edge.platform.core.logging;

import com.zendanix.edge.platform.core.logging.types.Event;
import com.zendanix.edge.platform.core.logging.types.Level;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface allows the platform utilities to log messages, throwables
 * and IStatus objects to the message log.
 *
 */
public interface ILoggerService {

    /**
     * Adds a handler.
     * @param handler
     */
	public void addHandler(IHandler handler);

	
    /**
     * Log a message to with log level CONFIG.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void config(String msg);


    /**
     * Log a message to with log level CONFIG.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void config(String msg, Throwable t);
    
    
    /**
     * Log a message to with log level INFO.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void info(String msg);

    
    /**
     * Log a message to with log level INFO.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void info(String msg, Throwable t);
  

    /**
     * Log a message to with log level FINE.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void fine(String msg);

    
    /**
     * Log a message to with log level FINE.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void fine(String msg, Throwable t);    
    
    
    /**
     * Log a message to with log level FINER.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void finer(String msg);
    
    
    /**
     * Log a message to with log level FINER.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void finer(String msg, Throwable t);    
    
    
    /**
     * Log a message to with log level FINEST.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void finest(String msg);
    
    
    /**
     * Log a message to with log level FINEST.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void finest(String msg, Throwable t);    
    
    
    /**
     * Log a message to with log level SEVERE.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void severe(String msg);
    
    
    /**
     * Log a message to with log level SEVERE.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void severe(String msg, Throwable t);    
    
    
    /**
     * Log a throwable to with log level SEVERE.
     *
     * @param t the ThrowableObject 
     */
    public void throwing(Throwable t);    
    
    
    /**
     * Log a message to with log level WARNING.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     */
    public void warning(String msg);
    
    
    /**
     * Log a message to with log level WARNING.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param t the ThrowableObject 
     */
    public void warning(String msg, Throwable t);    
    
    
    /**
     * This method uses eclipse IStatus to log a message.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param status the IStatus object to be logged
     */
    public void log(String msg, IStatus status);
    
    
    /**
     * This method uses eclipse IStatus to log a message.
     *
     * @param msg the string message (or a key in the message catalog, if
     *    this logger is a Logger.
     * @param status the IStatus object to be logged
     * @param logMultipleStatuses if the status is a multi status and true
     * then the messages of the child statuses are logged as well, 
     * otherwise only this status is logged.
     */
    public void log(String msg, IStatus status, boolean logMultipleStatuses);
    
    
    /**
     * Logs a message with the specific Level.
     * @param level - message level (e.g. CONFIG)
     * @param msg the string message (or a key in the message catalog, if
     */
    public void log(Level level, String msg);

    
    /**
     * Logs a message with the specific Level. 
     * @param level the logging message level 
     * @param ste object containing class and method
     * this logger is a Logger.
     * @param msg the string message (or a key in the message catalog, if
     * this logger is a Logger.
     * @param thrown Throwable associated with log message.
     */
    public void log(Level level, StackTraceElement ste, String msg, Throwable thrown);
    
    
    /**
     * Logs a message with the specific Level. 
     * @param level the logging message level 
     * @param loggerName the name of the logger
     * @param msg the string message (or a key in the message catalog, if
     * this logger is a Logger.
     * @param thrown Throwable associated with the log message.
     */
    public void log(Level level, String loggerName, String msg, Throwable thrown);
    
    
    /**
     * Gets the registered handlers.
     * @return the handlers
     */
    public IHandler[] getHandlers();
    
    
    /**
     * Removes a handler.
     * @param handler
     */
    public void removeHandler(IHandler handler);


    /**
     * Gets the logging level
     * @return the level
     */
    public Level getLevel();
    
    
    /**
     * Gets the logging level of the call handler,
     * @param handler 
     * @return configured level
     */
    public Level getLevel(IHandler handler);
    

    /**
     * Set logging level
     * @param handler 
     * @param level
     */
    public void setLevel(IHandler handler, Level level);
    
    /**
     * User Set the event type depending on context
     * @param event - to be set
     */
    public void setEventType(Event event);
    
    /**
     * Return the global event of the system.
     * @return global event set by user
     */
    public Event getEventType();
    
    
    /**
     * Returns true if the level is enabled for the given logger. 
     * This is used to manually enclose log statements e.g. with more elaborate parameter conversions. 
     * Think carefully whether you really need this.
     */
    public boolean isLevelEnabled(String loggerName, Level level);
    
}
