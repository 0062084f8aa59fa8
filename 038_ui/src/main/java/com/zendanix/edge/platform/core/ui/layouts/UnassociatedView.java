package com.zendanix.edge.platform.core.ui.layouts;

/**
 * Marker interface for views.
 */
public interface UnassociatedView {

}
