/*
 * XStream-mapped Action element: name and threshold are read from attributes, threshold is null
 * when its attribute is absent, and only getters are exposed.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This defines an action code a red app may call a service with, optionally with a flow control
 * limit of its own.
 */
public class ActionCode
{
	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private Integer threshold;

	public String getName()
	{
		return name;
	}

	public Integer getThreshold()
	{
		return threshold;
	}
}
