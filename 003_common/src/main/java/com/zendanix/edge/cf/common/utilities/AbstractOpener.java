package com.zendanix.edge.cf.common.utilities;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

/**
 * Abstract class for opening and focusing editors and views.
 * 
 */
public abstract class AbstractOpener<T> extends UiThreadInvoker<T> {

    /**
     * Determines if an already open editor or view should be focused.
     */
    protected Boolean forceFocus;
    /**
     * Determines if an editor or view that is not open should be opened.
     */
    protected Boolean forceOpen = true;

    /**
     * @param forceFocus - Indicates if the view should be focused.
     */
    public void setForceFocus(Boolean forceFocus) {
        // Set this before invoking. It has no default; null counts as false when the part is
        // already open.
        this.forceFocus = forceFocus;
    }

    /**
     * @param forceOpen - Indicates if the view should be open.
     */
    public void setForceOpen(Boolean forceOpen) {
        // Defaults to true. With false, invoke returns null when the part is not open.
        this.forceOpen = forceOpen;
    }
}
