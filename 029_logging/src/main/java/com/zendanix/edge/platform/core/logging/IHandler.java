package com.zendanix.edge.platform.core.logging;

import com.zendanix.edge.platform.core.logging.types.Level;

/**
 * Interface for a custom handler.
 */
public interface IHandler {

	/**
	 * Called to initialize the handler.
	 */
	public void init();

	/**
	 * Writes the message.
	 * @param data custom log record.
	 */
	public void write(com.zendanix.edge.platform.core.logging.types.Record data);
	
	/**
	 * Get log level.
	 * @return level of message to log for this handler
	 */
	public Level getLevel();
	
	/**
	 * Set log level.
	 */
	public void setLevel(Level level);
	
	
	/**
	 * Destroy the handler.
	 */
	public void destroy();

    /**
     * Returns the logger engine related to this handler.
     * 
     * @return the supporting logging engine
     */
	public Object getTargetHandler();
	/**
	 * Set the logger engine that is related to this handler.
	 * @param lh supporting logging engine
	 */
	public void setTargetHandler(Object lh);
}
