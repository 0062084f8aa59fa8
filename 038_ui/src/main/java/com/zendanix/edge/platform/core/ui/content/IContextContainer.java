/*
 * Generic container of context items that are added one at a time, cleared, and read back as a
 * collection.
 */
package com.zendanix.edge.platform.core.ui.content;

import java.util.Collection;

public interface IContextContainer<T> {
	public void addContext(T newData);
	
	public void clear();
	
	public Collection<T> getContent();
}
