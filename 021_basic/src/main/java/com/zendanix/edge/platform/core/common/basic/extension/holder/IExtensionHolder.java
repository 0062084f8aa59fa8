package com.zendanix.edge.platform.core.common.basic.extension.holder;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.IExtensionProxy;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Interface for holding of particular extension. In interface defined methods to put extensions into in and for getting
 * them by relevant criteria. Also defines extensionName method.
 *
 * <p>
 * Keeping extensions in whatever structure is done in implementations and is not restricted. User of this interface
 * is interested only in implementation of functionality declared in this interface.
 * <p>
 *
 *
 * @param <T> type of extension held by holder
 */
public interface IExtensionHolder<T extends IExtensionProxy> {

    /**
     * Puts extension (represented by configuration element) from parsing of plugin.xml/jar into holder.
     *
     * @param element element to put into
     */
    void put(IConfigurationElement element) throws ExtensionProcessingException;

    /**
     * Prepares holder to next population of extensions. Actually clean internal structures.
     */
    void clean();

    /**
     * @return name of extension point which should be hold by extension holder.
     */
    String extensionName();

    /**
     * @return collection of all stored extensions (in case of single extension return collection of length 1)
     */
    Collection<T> getAllExtensions();

    /**
     * @return collection of all stored extensions contributed by particular contributor (in case of single extension
     *         return collection of length 1)
     * @param contributorName name of contributor bundle by which extensions should be returned
     */
    Collection<T> getAllExtensionsForContributor(String contributorName);

    /**
     * @return the only extension for particular contributor
     * @throws ExtensionProcessingException if explicit contraint is violated (not exactly one extension for
     *             contributor name)
     * @param contributorName name of contributor by which extension should be returned
     */
    T getSingleExtensionForContributor(String contributorName) throws ExtensionProcessingException;

    /**
     * @return the only extension
     * @throws ExtensionProcessingException if explicit contraint is violated (not exactly one extension)
     */
    T getSingleExtension() throws ExtensionProcessingException;
}
