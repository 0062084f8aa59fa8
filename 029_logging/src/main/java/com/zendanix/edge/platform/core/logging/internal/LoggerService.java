/*
 * Implements both the platform logger interface and OSGi LogService by turning every call into a
 * log call on a single ITarget obtained from TargetFactory. Most methods first find the calling
 * class and method by scanning the current stack past this class's frames, then pass them with a
 * Level to the target. OSGi integer levels and Eclipse IStatus severities are mapped to Level
 * values here. Handler registration and level settings are delegated to the target, and the event
 * type is only stored and returned.
 */
package com.zendanix.edge.platform.core.logging.internal;

import com.zendanix.edge.platform.core.logging.IHandler;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.targets.ITarget;
import com.zendanix.edge.platform.core.logging.targets.TargetFactory;
import com.zendanix.edge.platform.core.logging.types.Event;
import com.zendanix.edge.platform.core.logging.types.Level;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.osgi.service.log.Logger;

/**
 * This class implements the Logger Service interface for SRW Logging.
 *
 */
public class LoggerService implements ILoggerService, LogService {


	/**
	 * All logging, handler and level state lives in this target; apart from the event type, this
	 * class holds no state of its own.
	 */
	private ITarget target = TargetFactory.getTarget();
	
	/**
	 * Only held for getEventType; nothing in this class reads it when logging.
	 */
	private Event event = Event.LOCAL_LOG; //Default
	
	/**
	 * The constructor.
	 */
	public LoggerService() {
		target.getLevel();
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#addHandler(com.zendanix.edge.platform.core.logging.IHandler)
	 */
	public synchronized void addHandler(IHandler handler) {
		target.addHandler(handler);
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#config(java.lang.String)
	 */
	public void config(String msg) {
		 // Like every convenience method, this goes through targetLog, so the recorded class and
		 // method are the caller's rather than this service's.
		 targetLog(Level.CONFIG, msg) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#config(java.lang.String, java.lang.Throwable)
	 */
	public void config(String msg, Throwable t) {
		 targetLog(Level.CONFIG, msg, t) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#info(java.lang.String)
	 */
	public void info(String msg) { 
		targetLog(Level.INFO, msg);
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#info(java.lang.String, java.lang.Throwable)
	 */
	public void info(String msg, Throwable t) {   
		targetLog(Level.INFO, msg, t) ;	
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#fine(java.lang.String)
	 */
	public void fine(String msg) { 
		targetLog(Level.FINE, msg) ;	
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#fine(java.lang.String, java.lang.Throwable)
	 */
	public void fine(String msg, Throwable t) {
		targetLog(Level.FINE, msg, t) ;	
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#finer(java.lang.String)
	 */
	public void finer(String msg) {  		
		targetLog(Level.FINER, msg) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#finer(java.lang.String, java.lang.Throwable)
	 */
	public void finer(String msg, Throwable t) {   		
          targetLog(Level.FINER, msg, t) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#finest(java.lang.String)
	 */
	public void finest(String msg) {  
		targetLog(Level.FINEST, msg) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#finest(java.lang.String, java.lang.Throwable)
	 */
	public void finest(String msg, Throwable t) {   		
		targetLog(Level.FINEST, msg, t) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#severe(java.lang.String)
	 */
	public void severe (String msg) { 
		targetLog(Level.SEVERE, msg);
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#severe(java.lang.String, java.lang.Throwable)
	 */
	public void severe(String msg, Throwable t) {   
		targetLog(Level.SEVERE, msg, t) ;	
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#throwing(java.lang.Throwable)
	 */
	public void throwing(Throwable t) {   
		Level level = Level.SEVERE;
		// When the target skips stack lookups, class and method are passed as empty strings rather
		// than null, unlike in log(Level, StackTraceElement, ...).
		if(target.skipSTE()) {
			target.log(level, "", "", "THROW", t);
		}else{
	        StackTraceElement ste= getStackTraceEmenet();
			target.log(level, ste.getClassName(), ste.getMethodName(), "THROW", t);
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#warning(java.lang.String)
	 */
	public void warning(String msg) {  
		targetLog(Level.WARNING, msg) ;	

	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#warning(java.lang.String, java.lang.Throwable)
	 */	
	public void warning(String msg, Throwable t) {   
		targetLog(Level.WARNING, msg, t) ;	
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#log(java.lang.String, org.eclipse.core.runtime.IStatus)
	 */
	public void log(String msg, IStatus status) {
		// Child statuses are included by default.
		log(msg, status, true);
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#log(java.lang.String, org.eclipse.core.runtime.IStatus, boolean)
	 */
	public void log(String msg, IStatus status, boolean logMultipleStatuses) {
		
        // Unlike throwing, this path always looks up the caller, even when the target would skip
        // it.
        StackTraceElement ste= getStackTraceEmenet();			

		// A null msg becomes the text null; msg Save failed with status message Disk full gives
		// Save failed, a line break, then Disk full.
		String message = msg + '\n' + status.getMessage();

		if (logMultipleStatuses && status.isMultiStatus()) {
			// Only direct children are appended, one per line; the children of a nested
			// multi-status are not visited.
			for ( IStatus child : status.getChildren() ) {
				message += '\n' + child.getMessage();
			}
		}
		
		Level level;
		
		// CANCEL logs at WARNING and ERROR at SEVERE; any severity outside the listed constants
		// falls back to INFO.
		switch (status.getSeverity()) {
			case IStatus.OK:
			case IStatus.INFO:
				level = Level.INFO;
				break;
				
			case IStatus.WARNING:
			case IStatus.CANCEL:
				level = Level.WARNING;
				break;
				
			case IStatus.ERROR:
				level = Level.SEVERE;
				break;
				
			default:
				level = Level.INFO;
				break;
		}
		
		Throwable t = status.getException();
		
		// The four-argument target call is used when the status carries no exception, so no null
		// throwable is passed on.
		if (t == null) {
			target.log(level, ste.getClassName(), ste.getMethodName(), message);
		} else {
			target.log(level, ste.getClassName(), ste.getMethodName(), message, t);
		}
	}
		
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#log(com.zendanix.edge.platform.core.logging.types.Level, java.lang.String)
	 */
	public void log(Level level, String msg) {
		targetLog(level, msg);
	}

    /* (non-Javadoc)
     * @see com.zendanix.edge.platform.core.logging.ILoggerService#log(com.zendanix.edge.platform.core.logging.types.Level, java.lang.StackTraceElement, java.lang.String, java.lang.Throwable)
     */
    public void log(Level level, StackTraceElement ste, String msg, Throwable thrown) {
		// A supplied frame takes precedence; otherwise the target's skipSTE decides between a null
		// class and method and a stack lookup.
		if(ste != null) {
			target.log(level, ste.getClassName(), ste.getMethodName(), msg, thrown);
		}else{
			if(target.skipSTE()) {
				target.log(level, null, null, msg, thrown);
			}else{
		        StackTraceElement stackTraceEmenet = getStackTraceEmenet();
				target.log(level, stackTraceEmenet.getClassName(), stackTraceEmenet.getMethodName(), msg, thrown);
			}
		}
    }
    
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#log(com.zendanix.edge.platform.core.logging.types.Level, java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	public void log(Level level, String loggerName, String msg, Throwable thrown) {
		// The logger name fills the class-name slot and the method name is empty, so no stack
		// lookup is made.
		target.log(level, loggerName, "", msg, thrown);
	}
	
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#getHandlers()
	 */
	public synchronized IHandler[] getHandlers() { 
		// Adding, getting and removing handlers all synchronize on this service instance.
		return target.getHandlers();	
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#removeHandler(com.zendanix.edge.platform.core.logging.IHandler)
	 */
	public synchronized void removeHandler(IHandler handler) {
		target.removeHandler(handler);
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#getLevel()
	 */
	public Level getLevel() {
		return target.getLevel();
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#getLevel(com.zendanix.edge.platform.core.logging.IHandler)
	 */	
	public Level getLevel(IHandler handler) {
		return target.getLevel(handler);
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#setLevel(com.zendanix.edge.platform.core.logging.IHandler, com.zendanix.edge.platform.core.logging.types.Level)
	 */	
	public void setLevel(IHandler handler, Level level) {
		// The level is kept per handler in the target; AbstractHandler.setLevel routes here.
		target.setLevel(handler,level);
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#setEventType(com.zendanix.edge.platform.core.logging.types.Event)
	 */	
	public void setEventType(Event event) {
		this.event = event;
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#getEventType()
	 */	
	public Event getEventType() {
		return event;
	}
	
	
	
	
	
	
	// --------------------------------------- LogService interface methods ---------------------------------------
	
	/* (non-Javadoc)
	 * @see org.osgi.service.log.LogService#log(int, java.lang.String)
	 */
	@Override
	public void log(int level, String message) {
		// The extra hop through log(Level, String) adds only LoggerService frames, which the
		// caller lookup skips.
		log(transformLogServiceLevel(level), message);
	}

	/* (non-Javadoc)
	 * @see org.osgi.service.log.LogService#log(int, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void log(int level, String message, Throwable exception) {
		targetLog(transformLogServiceLevel(level), message, exception);
	}

	/* (non-Javadoc)
	 * @see org.osgi.service.log.LogService#log(org.osgi.framework.ServiceReference, int, java.lang.String)
	 */
	@Override
	public void log(ServiceReference serviceRef, int level, String msg) {
		// The service reference is ignored; only the level and message are used.
		log(transformLogServiceLevel(level), msg);
	}

	/* (non-Javadoc)
	 * @see org.osgi.service.log.LogService#log(org.osgi.framework.ServiceReference, int, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void log(ServiceReference serviceRef, int level, String message, Throwable throwable) {
		// With skipSTE a null frame is passed, and the overload re-checks skipSTE to log a null
		// class and method.
		if(target.skipSTE()) {
			log(transformLogServiceLevel(level), (StackTraceElement)null, message, throwable);
		}else{		
			// Found here rather than in the overload; either way the first frame outside
			// LoggerService is the same caller.
			StackTraceElement ste= getStackTraceEmenet();	
			log(transformLogServiceLevel(level), ste, message, throwable);
		}
	}
	
	// ------------------------------- LoggerFactory methods (LogService 1.5); the framework's own
	// LoggerFactory service serves OSGi loggers, this service does not.

	@Override
	public Logger getLogger(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Logger getLogger(Class<?> clazz) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <L extends Logger> L getLogger(String name, Class<L> loggerType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <L extends Logger> L getLogger(Class<?> clazz, Class<L> loggerType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <L extends Logger> L getLogger(Bundle bundle, String name, Class<L> loggerType) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------- Private methods
	
	private StackTraceElement getStackTraceEmenet (){ 
		// Frame 0 is this method. When MyView.refresh calls info, the frames are
		// getStackTraceEmenet, targetLog, info, then MyView.refresh, and MyView.refresh is
		// returned.
		StackTraceElement[] stackTraceElementArray =  new Throwable().getStackTrace();
		
		for(int i=0;i<stackTraceElementArray.length; i++){
		// search for the first className which does not belong to the logging classes.
			String className = stackTraceElementArray[i].getClassName(); 
			// Matching is by exact class name, so frames of a subclass of LoggerService count as
			// callers, while classes under org.slf4j.impl are skipped by prefix.
			boolean notLoggingClasses = !className.equals(LoggerService.class.getName()) && !className.startsWith("org.slf4j.impl"); 
			if( notLoggingClasses ){			
				return stackTraceElementArray[i];
			}				
		}
		
		// Reached only when every frame belongs to the skipped classes.
		throw new IllegalStateException("Logger classes not found ");
	}
	
	private void targetLog(Level level, String msg) {
		StackTraceElement ste= getStackTraceEmenet();
		target.log(level, ste.getClassName(), ste.getMethodName(), msg);
	}

	/**
	 * Same as the two-argument form but also passes on the throwable, which may be null when a
	 * caller supplied none.
	 */
	private void targetLog(Level level, String msg, Throwable throwable) {
		StackTraceElement ste= getStackTraceEmenet();
		target.log(level, ste.getClassName(), ste.getMethodName(), msg, throwable);
	}
	
	/**
	 * LogService.LOG_ERROR maps to SEVERE; DEBUG and any unknown integer, such as 0, both give
	 * FINE.
	 */
	private Level transformLogServiceLevel(int level){
		Level transformed = null;
		switch (level) {
			case LogService.LOG_DEBUG:
				transformed = Level.FINE;
				break;
			case LogService.LOG_ERROR:
				transformed = Level.SEVERE;
				break;
			case LogService.LOG_INFO:
				transformed = Level.INFO;
				break;
			case LogService.LOG_WARNING:
				transformed = Level.WARNING;
				break;	
			default:
				transformed = Level.FINE;
		}
		return transformed;
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.logging.ILoggerService#isLevelEnabled(java.lang.String, com.zendanix.edge.platform.core.logging.types.Level)
	 */
	@Override
	public boolean isLevelEnabled(String loggerName, Level level) {
		// Delegated straight to the target, so no stack scan is made for this check.
		return target.isLevelEnabled(loggerName, level);
	}
		
}
