package com.zendanix.edge.platform.core.ui.content;

import java.util.Observer;

/**
 * Adds java.util.Observer registration and removal and a selection to an IContextContainer.
 */
public interface ISelectableContainer<T> extends IContextContainer<T> {
	public void addObserver(Observer o);

	public void deleteObserver(Observer o);
	
	public void setSelection(T selectedData);
}
