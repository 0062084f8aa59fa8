/*
 * XStream-mapped Authorization element: service, metric and threshold come from attributes, and
 * each nested Action element becomes an ActionCode.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This defines a service a red app may call: the service name, the action codes it may call it
 * with (any, when none is listed) and its flow control limit, at most threshold calls per metric
 * interval.
 */
public class Authorization
{
	@XStreamAsAttribute
	private String service;

	@XStreamAsAttribute
	private Metric metric;

	@XStreamAsAttribute
	private Integer threshold;

	@XStreamImplicit(itemFieldName = "Action")
	private List<ActionCode> actions;

	public String getService()
	{
		return service;
	}

	public Metric getMetric()
	{
		return metric;
	}

	public Integer getThreshold()
	{
		return threshold;
	}

	public Collection<ActionCode> getActions()
	{
		// The list field is null when no Action element was read, so a new empty list is returned
		// then, and additions to it are not kept.
		return actions != null ? actions : new ArrayList<>();
	}
}
