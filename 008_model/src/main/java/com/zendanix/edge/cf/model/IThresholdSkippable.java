/*
 * Marker interface with no methods; only its presence on a type carries meaning.
 */
package com.zendanix.edge.cf.model;

public interface IThresholdSkippable {}
