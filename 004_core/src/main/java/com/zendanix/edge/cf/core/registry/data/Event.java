package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This defines the data for an Event to occur
 */
@XStreamAlias("Event")
public class Event
{
    /**
     * XStream writes this as an id attribute on the Event element.
     */
    @XStreamAsAttribute
    private String id;

    public String getId()
    {
		return id;
	}

	public void setId(String name)
	{
		this.id = name;
	}

}
