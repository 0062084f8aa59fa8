/*
 * Source of T items that also receives the chosen item back through pushSelection.
 */
package com.zendanix.edge.platform.core.ui.content;

import java.util.Collection;

public interface IHelperSource<T> {
	public Collection<T> getContent();
	public void pushSelection(T selection);
}
