package com.zendanix.edge.platform.core.ui.views;

/**
 * A view that implements this interface can be closed as hidden.
 */
public interface CloseableAsHidden {

	/**
	 * Reports whether the view was closed as hidden, as last set through setClosedAsHidden.
	 */
	boolean isViewClosedAsHidden();
	
	void setClosedAsHidden(boolean isViewClosedAsHidden);
}
