/*
 * Marker type for cloneable responses held by a service context.
 */
package com.zendanix.edge.cf.model;

public interface IResponse extends IClone<IResponse> {
}
