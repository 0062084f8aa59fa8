/*
 * Mutable holder for one log entry handed to custom handlers. It has plain getter and setter pairs
 * and no checks, so any field stays null, or zero for the time, until its setter is called.
 */
package com.zendanix.edge.platform.core.logging.types;

/**
 * Log record handed to the custom handlers.
 */
public class Record {

	private String className;

	private String methodName;

	private String message;

	/**
	 * Time of the entry in milliseconds; zero until setMillis is called.
	 */
	private long millis;

	private Level level;

	private Throwable thrown;

	private Event event;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public Throwable getThrown() {
		return thrown;
	}

	public void setThrown(Throwable thrown) {
		this.thrown = thrown;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}
}
