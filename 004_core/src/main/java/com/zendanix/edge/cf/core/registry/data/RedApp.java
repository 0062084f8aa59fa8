/*
 * XStream-mapped RedApp element: the id attribute, plus each Authorization child collected into a
 * list, which CFBundle holds for its bundle.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This defines the red app of a CF bundle: its id and the services it is authorized to call.
 */
public class RedApp
{
	@XStreamAsAttribute
	private String id;

	@XStreamImplicit(itemFieldName = "Authorization")
	private List<Authorization> authorization;

	public String getId()
	{
		return id;
	}

	/**
	 * Never null: a red app without Authorization elements may call no service.
	 */
	public Collection<Authorization> getAuthorization()
	{
		// While the field is null, a fresh empty list is returned on each call, so additions to it
		// are not kept.
		return authorization != null ? authorization : new ArrayList<>();
	}
}
