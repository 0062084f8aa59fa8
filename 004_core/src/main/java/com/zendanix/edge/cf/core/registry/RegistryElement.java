/*
 * Pairs a registered item with the execution context it was registered in, so a registry can match
 * and remove entries by the owning plugin's id.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.model.ExeContext;

public class RegistryElement<T> {
	private T element;
	private ExeContext context;

	public T getElement() {
		return element;
	}

	public void setElement(T element) {
		this.element = element;
	}

	public ExeContext getContext() {
		return context;
	}

	public void setContext(ExeContext context) {
		this.context = context;
	}
}
