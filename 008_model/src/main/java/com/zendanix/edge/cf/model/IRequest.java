/*
 * Marker type for cloneable requests held by a service context.
 */
package com.zendanix.edge.cf.model;

public interface IRequest extends IClone<IRequest> {
}
