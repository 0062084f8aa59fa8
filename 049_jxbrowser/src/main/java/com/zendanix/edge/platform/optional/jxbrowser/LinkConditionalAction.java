package com.zendanix.edge.platform.optional.jxbrowser;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Placeholder conditional action; an OS-specific bundle fragment is expected to supply the implementation.
 */
public class LinkConditionalAction {
    /**
     * Execute the action.
     * 
     * @param parameters
     *        a collection of parameters.
     * 
     * @return {@link IStatus}
     */
    public IStatus execute(Map<String, Object> parameters) {
        // Always throws here, whatever the parameters; only the OS-specific fragment's version
        // performs the action.
        throw new IllegalStateException(
                "No JxBrowser implementation found - missing OS-specific bundle fragment.");
    }
}
