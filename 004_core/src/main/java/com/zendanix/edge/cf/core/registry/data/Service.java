/*
 * XStream-mapped Service element whose attributes fill every field; handler_class and action_code
 * are mapped onto handlerName and actionCode, and all values stay raw strings, null when absent.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This defines a service a CF bundle provides: its name, the class handling it, the action code it
 * is registered for, a description and the origins it ignores.
 */
public class Service
{
	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	@XStreamAlias(value = "handler_class")
	private String handlerName;

	@XStreamAsAttribute
	@XStreamAlias(value = "action_code")
	private String actionCode;

	@XStreamAsAttribute
	private String desc;

	/**
	 * Comma-separated origins, kept as raw text like EventListener's.
	 */
	@XStreamAsAttribute
	private String ignore;

	public String getName()
	{
		return name;
	}

	public String getHandlerName()
	{
		return handlerName;
	}

	public String getActionCode()
	{
		// Null when the action_code attribute is absent; a ServiceDescriptor built from "" or from
		// null yields the same key.
		return actionCode;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getIgnore()
	{
		return ignore;
	}
}
