/*
 * Base for services that need a HighlightAccess: the constructor fetches one from the
 * HighlightAccessLocator singleton, and subclasses read it through the protected field.
 */
package com.zendanix.edge.cf.emu.proxy;

import com.zendanix.edge.cf.emu.access.HighlightAccess;
import com.zendanix.edge.cf.emu.access.lookup.HighlightAccessLocator;
import com.zendanix.edge.cf.model.IService;

public abstract class HighlightAccessService implements IService {

    protected HighlightAccess highlightAccess;

    public HighlightAccessService() {
        HighlightAccessLocator locator = HighlightAccessLocator.getInstance();
        highlightAccess = locator.findHighlightAccessProvider(false);
    }

    /**
     * Overrides the located instance, so HighlightProxy reads highlights from whichever instance
     * was set last.
     */
    public void setHighlightAccessProvider(HighlightAccess highlightAccess) {
        this.highlightAccess = highlightAccess;
    }

    public HighlightAccess getHighlightAccessProvider() {
        return highlightAccess;
    }
}
