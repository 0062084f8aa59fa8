/*
 * XStream model of the CFBundle root element: RedApp fills the single RedApp field, and each
 * repeated Service, EventListener and Event element is collected into its own list.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * The descriptor of a bundle taking part in the Communication Framework, read from its /redapp.xml:
 * the red app it belongs to, the services it provides, the event listeners it registers and the
 * events it posts.
 */
@XStreamAlias("CFBundle")
public class CFBundle
{
	@XStreamAlias("RedApp")
	private RedApp redApp;

	@XStreamImplicit(itemFieldName = "Service")
	private List<Service> service;

	@XStreamImplicit(itemFieldName = "EventListener")
	private List<EventListener> eventListener;

	@XStreamImplicit(itemFieldName = "Event")
	private List<Event> event;

	public RedApp getRedApp()
	{
		return redApp;
	}

	/**
	 * Never null: a descriptor without Service elements gives an empty list.
	 */
	public List<Service> getService()
	{
		// While the field is null, a new list is made on each call, so items added to the returned
		// list are not kept.
		return service != null ? service : new ArrayList<>();
	}

	public List<EventListener> getEventListener()
	{
		// Same rule for EventListener and Event elements: the result is never null.
		return eventListener != null ? eventListener : new ArrayList<>();
	}

	public List<Event> getEvent()
	{
		return event != null ? event : new ArrayList<>();
	}
}
