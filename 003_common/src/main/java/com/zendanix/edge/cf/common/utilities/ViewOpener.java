/*
 * Returns a view by id: an open or hidden view is returned as is unless forceFocus is TRUE, which
 * calls showView; a view that is not there is shown only when forceOpen is set, otherwise null
 * comes back.
 */
package com.zendanix.edge.cf.common.utilities;

import com.zendanix.edge.platform.core.common.handlers.OpenBrowserViewHandler;

import org.eclipse.ui.IViewPart;

/**
 * Class for opening and focusing views.
 * 
 */
public class ViewOpener extends AbstractOpener<IViewPart> {
	
	String viewId;
	
	public ViewOpener(String viewId) {
		this.viewId = viewId;
	}
	
    @Override
    protected IViewPart invoke() {
        IViewPart view = OpenBrowserViewHandler.getViewIfOpenedOrHidden(viewId);
        if (view != null) {
            if (!Boolean.TRUE.equals(forceFocus)) {
                return view;
            } else {
                return OpenBrowserViewHandler.showView(viewId, null);
            }
        } else if (forceOpen) {
        	return OpenBrowserViewHandler.showView(viewId, null);
        }
        
        return null;
	}

}
