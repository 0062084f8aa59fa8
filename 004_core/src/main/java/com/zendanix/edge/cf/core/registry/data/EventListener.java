/*
 * Holds the settings of one event listener, which XStream reads from and writes to XML as an
 * EventListener element. Most fields are attributes: three take snake_case names (event_filter,
 * handler_class and action_code), and the rest use their field names. Getters and setters only
 * store and return values, with no checks or defaults.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.zendanix.edge.cf.model.EventState;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This defines the data for an EventListener
 */
@XStreamAlias("EventListener")
public class EventListener
{
	/**
	 * Kept as the raw string from the attribute; this class does not parse it.
	 */
	@XStreamAsAttribute
	@XStreamAlias(value = "event_filter")
	private String eventFilter;

	/**
	 * Stored as a class name string; nothing here loads it.
	 */
	@XStreamAsAttribute
	@XStreamAlias(value = "handler_class")
	private String handlerClass;

	@XStreamAsAttribute
	@XStreamAlias(value = "action_code")
	private String actionCode;

	@XStreamAsAttribute
	private EventState state;

	@XStreamAsAttribute
	private String desc;

	@XStreamAsAttribute
	@XStreamAlias("ExternalHandler")
	private ExternalHandler externalHandler;

	/**
	 * Kept as text, not a boolean, so any value read from XML is stored unchanged.
	 */
	@XStreamAsAttribute
	private String ignore;

	public String getEventFilter()
	{
		return eventFilter;
	}

	public void setEventFilter(String eventFilter)
	{
		this.eventFilter = eventFilter;
	}

	public String getHandlerClass()
	{
		return handlerClass;
	}

	public void setHandlerClass(String handleClass)
	{
		this.handlerClass = handleClass;
	}

	public String getActionCode()
	{
		return actionCode;
	}

	public void setActionCode(String actionCode)
	{
		this.actionCode = actionCode;
	}

	public EventState getState()
	{
		return state;
	}

	public void setState(EventState state)
	{
		this.state = state;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc= desc;
	}

	public ExternalHandler getExternalHandler()
	{
		return externalHandler;
	}

	public void setExternalHandler(ExternalHandler externalHandler)
	{
		this.externalHandler = externalHandler;
	}

	public String getIgnore()
	{
		return ignore;
	}

	public void setIgnore(String ignore)
	{
		this.ignore = ignore;
	}

}
