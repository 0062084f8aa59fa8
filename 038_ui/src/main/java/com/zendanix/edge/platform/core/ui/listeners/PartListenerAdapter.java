/*
 * Implements every IPartListener callback as an empty method, so a subclass registered as a part
 * listener reacts only to the events it overrides.
 */
package com.zendanix.edge.platform.core.ui.listeners;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Part listener whose methods do nothing, so subclasses override only the events they need.
 */
public class PartListenerAdapter implements IPartListener {

    @Override
    public void partActivated(IWorkbenchPart part) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
    }
}
