package com.zendanix.edge.platform.core.ui.handlers;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Lets a part veto its closing by {@link OpenViewHandler#closeView(org.eclipse.ui.IViewPart, boolean)}.
 * A part offers it as an adapter (getAdapter(IPartClosingHandler.class)). It takes the place of
 * the org.eclipse.ui.IPartClosingHandler of the Eclipse 3.x build the code was written for, which
 * Eclipse 4.x lacks.
 */
public interface IPartClosingHandler {

    /**
     * @param part the part about to be closed
     * @return false to keep the part open
     */
    boolean beforeClose(IWorkbenchPart part);
}
