package com.zendanix.edge.platform.optional.browser;

import org.eclipse.swt.widgets.Composite;

/**
 * Creator of browser box. The extending class must provide client with
 * instances of {@link IBrowserBox}.
 */
public interface IBrowserBoxCreator {

    /**
     * Creates an {@link IBrowserBox} instance with given parent.
     * 
     * @param parent
     *            the parent of creating display object
     * @param style
     *            the initial style flags
     * 
     * @return Browser box instance.
     */
    public IBrowserBox create(final Composite parent, final int style);

}
