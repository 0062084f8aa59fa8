/*
 * Base for services that need an EmulatorAccess: the constructor fetches one from the
 * EmulatorAccessLocator singleton, and subclasses use it through the protected field.
 */
package com.zendanix.edge.cf.emu.proxy;

import com.zendanix.edge.cf.emu.access.EmulatorAccess;
import com.zendanix.edge.cf.emu.access.lookup.EmulatorAccessLocator;
import com.zendanix.edge.cf.model.IService;

public abstract class EmulatorAccessService implements IService {

    protected EmulatorAccess emulatorAccessProvider;

    public EmulatorAccessService() {
        EmulatorAccessLocator locator = EmulatorAccessLocator.getInstance();
        emulatorAccessProvider = locator.findEmulatorAccessProvider(false);
    }

    /**
     * Replaces the located provider, so later process calls in subclasses use whichever instance
     * was set last.
     */
    public void setEmulatorAccessProvider(EmulatorAccess emulatorAccessProvider) {
        this.emulatorAccessProvider = emulatorAccessProvider;
    }

    public EmulatorAccess getEmulatorAccessProvider() {
        return emulatorAccessProvider;
    }
}
