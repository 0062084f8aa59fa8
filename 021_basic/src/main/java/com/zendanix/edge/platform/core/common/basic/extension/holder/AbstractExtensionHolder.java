package com.zendanix.edge.platform.core.common.basic.extension.holder;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.IExtensionProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Implementation of core extension holders functionality.
 *
 * <p>
 * Keeps extensions in a two leveled tree structure: a map, which maps contributor names to lists of extensions.
 * <p>
 *
 *
 * @param <T> type of extension hold by holder
 */
public abstract class AbstractExtensionHolder<T extends IExtensionProxy> implements IExtensionHolder<T> {

    @Override
    public void clean() {

        extensions.clear();
    }

    /**
     * Map (by contributor name) of lists of extensions (T-s).
     */
    private Map<String, Collection<T>> extensions = new HashMap<String, Collection<T>>();

    @Override
    public void put(IConfigurationElement element) throws ExtensionProcessingException {

        T e = transform(element);
        // The proxy is built first, so a failing transform leaves the map unchanged.
        Collection<T> c = extensions.get(e.getContributorName());

        if (c == null) {
            c = new ArrayList<T>();
            extensions.put(e.getContributorName(), c);
        }

        // Duplicates are kept: putting the same element twice stores two proxies and makes
        // single-extension lookups fail.
        c.add(e);
    }

    /**
     * Converts configuration element (which is the physical carrier of extensions, inside physical descriptor of OSGi
     * bundle) to instance of successor of AbstractExtensionProxy. Specific types of extension points must
     * implement it.
     *
     * @param element represents physically extension in jar/xml
     * @return instance of successor of AbstractExtensionProxy
     */
    protected abstract T transform(IConfigurationElement element) throws ExtensionProcessingException;

    @Override
    public Collection<T> getAllExtensions() {

        Collection<T> all = new ArrayList<T>();

        for (Collection<T> col : extensions.values()) {
            all.addAll(col);
        }

        return all;
    }

    @Override
    public Collection<T> getAllExtensionsForContributor(String contributorName) {

        // This returns the internal list itself, or null for an unknown contributor rather than an
        // empty collection.
        return extensions.get(contributorName);
    }

    @Override
    public T getSingleExtensionForContributor(String contributorName) throws ExtensionProcessingException {

        Collection<T> c = extensions.get(contributorName);
        int size = (c != null) ? c.size() : 0;
        moreLessThanOne(size);
        // After the size check, c is non-null and holds exactly one entry, so the null branch
        // never returns.
        return (c != null) ? c.iterator().next() : null;
    }

    @Override
    public T getSingleExtension() throws ExtensionProcessingException {

        moreLessThanOne(summarizedSize(extensions));
        // Lists are created only when an element is added, so none is empty. With a total of one,
        // the first list holds the only extension.
        return extensions.values().iterator().next().iterator().next();
    }

    /**
     * Checks if it is only one extension.
     *
     * @param howMany how many extensions was found.
     * @throws ExtensionProcessingException if there is not exactly one extension
     */
    private static void moreLessThanOne(int howMany) throws ExtensionProcessingException {

        if (howMany > 1) {
            throw new ExtensionProcessingException(ExtensionProcessingException.ExceptionCode.EXT_MORE_THAN_ONE);
        } else if (howMany < 1) {
            throw new ExtensionProcessingException(ExtensionProcessingException.ExceptionCode.EXT_LESS_THAN_ONE);
        }
    }

    /**
     * Calculate sum of sizes of all lists of extensions from all contributors.
     *
     * @param map first level map (from contributor to to list of extensions)
     * @return total number of extensions
     */
    private int summarizedSize(Map<String, Collection<T>> map) {

        int size = 0;

        for (Collection<T> col : map.values()) {
            size += col.size();
        }

        return size;
    }
}
