package com.zendanix.edge.cf.core.shutdown.services;

import com.zendanix.edge.cf.common.shutdown.IShutdownService;
import com.zendanix.edge.cf.common.translator.IRedAppIDTranslatorService;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.registry.RegistryElement;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This service access <code> BlockedRedApps </code> List to provide
 * shutdown capability.
 *
 */
public class ShutdownService implements IShutdownService {
    private Set<String> blockedRedApps = new HashSet<>();
    private IRedAppIDTranslatorService translatorService;
    private ILoggerService logger;

    public ShutdownService(IRedAppIDTranslatorService translatorService) {
        this.translatorService = translatorService;
        logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
    }

    /**
     * Replaces the whole list with a copy, so later changes to the caller's set have no effect
     * here. A null set throws NullPointerException.
     */
    public synchronized void updateShutdownList(Set<String> blockedRedApps) {
        this.blockedRedApps = new HashSet<>(blockedRedApps);
        logger.info("Blocked Red Apps list has been updated: " + blockedRedApps);
    }

    public synchronized boolean isRedAppBlocked(String redAppID) {
        return blockedRedApps.contains(redAppID);
    }

    public synchronized boolean isPluginBlocked(String pluginName) {
        // Plugins are blocked through their red app id, which the translator resolves from the
        // plugin name.
        return blockedRedApps.contains(translatorService.getRedAppId(pluginName));
    }

    /**
     * Returns element if it is not blocked (is red app not blocked). If element is blocked returns null.
     * 
     * @param element
     *            {@link RegistryElement} object to be filtered
     * @return {@link RegistryElement} object
     */
    public synchronized <T> RegistryElement<T> filter(RegistryElement<T> element) {
        // Wraps the element in a one-item list so both filters follow the same rule. An empty
        // result means it was blocked, giving null.
        List<RegistryElement<T>> list = new ArrayList<>();
        list.add(element);
        list = filter(list);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns the list of not blocked elements. Removes all these elements from the elems list which plugin id belongs to blocked
     * red applications.
     *
     * @return {@link RegistryElement} list
     */
    public synchronized <T> List<RegistryElement<T>> filter(List<RegistryElement<T>> elems) {
        // Iterates over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException.
        List<RegistryElement<T>> copy = new ArrayList<>();
        copy.addAll(elems);

        for (RegistryElement<T> element : copy) {
            ExeContext ctx = element.getContext();
            if (isPluginBlocked(ctx.getPluginId())) {
                // Modifies the caller's list in place, so elems must be modifiable. The same list
                // is returned.
                elems.remove(element);
            }
        }
        return elems;
    }
}
