package com.zendanix.edge.platform.core.ui.listeners;

import org.eclipse.ui.IPartListener2;

/**
 * Part listener whose methods do nothing, so subclasses override only the events they need.
 * (Every method of {@link IPartListener2} is a default no-op in Eclipse 4.x.)
 */
public class PartListenerAdapter2 implements IPartListener2 {
}
