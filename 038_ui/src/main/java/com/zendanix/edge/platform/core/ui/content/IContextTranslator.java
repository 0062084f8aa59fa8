/*
 * Single-method contract that turns a T2 value into a T1 value.
 */
package com.zendanix.edge.platform.core.ui.content;

public interface IContextTranslator<T1, T2> {
	public T1 translateContext(T2 selectedStation);
}
