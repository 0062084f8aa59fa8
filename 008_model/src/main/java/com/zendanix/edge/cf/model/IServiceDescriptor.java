/*
 * Names a service; its version accessor is deprecated.
 */
package com.zendanix.edge.cf.model;

public interface IServiceDescriptor {

	String getName();

	@Deprecated
    String getVersion();
}
