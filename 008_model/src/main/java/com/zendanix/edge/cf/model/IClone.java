/*
 * Copy contract whose clone returns the implementer's declared type.
 */
package com.zendanix.edge.cf.model;

public interface IClone<T> {
	T clone();
}
