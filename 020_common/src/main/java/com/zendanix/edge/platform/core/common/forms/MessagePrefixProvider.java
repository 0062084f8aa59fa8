package com.zendanix.edge.platform.core.common.forms;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessagePrefixProvider;

/**
 * 
 * Empty prefix for messages of forms.
 * 
 */
public class MessagePrefixProvider implements IMessagePrefixProvider {
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.forms.IMessagePrefixProvider#getPrefix(org.eclipse.swt.widgets.Control)
	 */
	public String getPrefix(Control control) {
		// An empty string makes form messages appear without any prefix naming their control.
		return "";
	}
}
