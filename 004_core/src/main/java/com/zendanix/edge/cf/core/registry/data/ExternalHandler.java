/*
 * Describes an external event handler as XStream attributes: a target, a method name, and two
 * flags. The two getters treat an unset flag differently: a null openifclosed reads as false,
 * while a null forceFocus reads as true.
 */
package com.zendanix.edge.cf.core.registry.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This defines the data for external Event Handler
 */
@XStreamAlias("ExternalEventHandler")
public class ExternalHandler
{
	@XStreamAsAttribute
	private String target;

	/**
	 * Starts as true when built with new, but the getter still guards against null.
	 */
	@XStreamAsAttribute
	private Boolean openifclosed = true;

	@XStreamAsAttribute
	@XStreamAlias(value = "method_name")
	private String methodName;

	@XStreamAsAttribute
	@XStreamAlias(value = "force_focus")
	private Boolean forceFocus;

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	/**
	 * If the field is null, this returns false rather than the initial true.
	 */
	public boolean isOpenifclosed()
	{
		return openifclosed != null && openifclosed;
	}

	public void setOpenifclosed(boolean openifclosed)
	{
		this.openifclosed = openifclosed;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public void setForceFocus(Boolean forceFocus)
    {
        this.forceFocus = forceFocus;
    }

    /**
     * Returns true when forceFocus was never set or was set to null.
     */
    public Boolean getForceFocus()
    {
        return this.forceFocus == null ? true : this.forceFocus;
    }
}
