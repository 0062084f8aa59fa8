/*
 * Declares one generic lookup that returns a service instance for a given class type.
 */
package com.zendanix.edge.platform.core.common.utils;

public interface IServiceUtil {

	public <E> E getServiceReference(Class<E> service);
}
