package com.zendanix.edge.platform.core.logging.handlers;

import com.zendanix.edge.platform.core.logging.IHandler;
import com.zendanix.edge.platform.core.logging.internal.Activator;
import com.zendanix.edge.platform.core.logging.types.Level;

/**
 * This is the abstract class that provides a default implementation for all the Handlers.
 */
public abstract class AbstractHandler implements IHandler {

	/**
	 * Opaque engine object for this handler; this class only stores and returns it.
	 */
	private Object targetHandler;

	/**
	 * @see com.zendanix.edge.platform.core.logging.IHandler#destroy()
	 */
	public void destroy() {
		// default: do nothing
	}
	
	/**
	 * @see com.zendanix.edge.platform.core.logging.IHandler#init()
	 */
	public void init() {
		// default: do nothing
	}
	
	/**
	 * @see com.zendanix.edge.platform.core.logging.IHandler#getLevel()
	 */	
	public Level getLevel() {
		// The level is not kept in the handler but per handler instance in the logger service, so
		// this requires the bundle to be started.
		return Activator.getDefault().getLoggerService().getLevel(this);
	}
	
    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.logging.IHandler#setLevel(com.zendanix.edge.platform.core.logging.types.Level)
     */	
	public void setLevel(Level newLevel) {
		// The new level is recorded in the logger service against this handler instance; nothing
		// is stored locally.
		Activator.getDefault().getLoggerService().setLevel(this, newLevel);
	}
	
    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.logging.IHandler#getTargetHandler()
     */	
	public Object getTargetHandler() {
		return targetHandler;
	}
	
    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.logging.IHandler#setTargetHandler(java.lang.Object)
     */
	public void setTargetHandler(Object handler) {
		targetHandler = handler;
	}
}
