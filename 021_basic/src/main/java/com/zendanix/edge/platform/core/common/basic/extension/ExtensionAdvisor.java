package com.zendanix.edge.platform.core.common.basic.extension;

import com.zendanix.edge.platform.core.common.basic.extension.holder.IExtensionHolder;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.IExtensionProxy;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class for extension processing.
 *
 * @param <T> type of IExtensionProxy implementation which is using the holder
 */
public class ExtensionAdvisor<T extends IExtensionProxy> {

    /**
     * @return true if already processed, false otherwise.
     */
    public boolean isProcessed() {
        return processed;
    }

    /** extensions holder */
    private IExtensionHolder<T> holder;
    /** flag which remembers if process() was done */
    private boolean processed = false;

    /**
     * @param holder holder for particular extension
     */
    public ExtensionAdvisor(IExtensionHolder<T> holder) {

        validate(holder, "holder");
        // The extension point name must be non-null and non-empty because process() looks up the
        // registry by it. It is read here only once, at construction.
        validate(holder.extensionName(), "holder.extensionName");
        this.holder = holder;
    }

    /**
     * @param in checked object
     * @param argumentName name of checked object
     * @throws IllegalArgumentException if the object is null or an empty string
     */
    private static void validate(Object in, String argumentName) {

        // Only strings are checked for emptiness; any other non-null object passes.
        if (in == null || (in instanceof String && "".equals(in))) {
            throw new IllegalArgumentException(argumentName + ": null or empty string not allowed ");
        }
    }

    /**
     * The method fills holder with all extensions which will be parsed to the required by holder type. Does nothing
     * if processing was already done.
     *
     * @throws ExtensionProcessingException if parsing failed
     */
    public synchronized void process() throws ExtensionProcessingException {

        // The flag keeps repeated calls from adding elements to the holder twice. If put throws,
        // processed stays false, and a later call puts every element again, including those
        // already added.
        if (!processed) {
            Collection<IConfigurationElement> extensions = ExtensionUtils.retrieveExtension(holder.extensionName());

            for (IConfigurationElement e : extensions) {
                holder.put(e);
            }

            processed = true;
        }
    }

    /**
     * Clean up internal structures and process contributions.
     *
     * @throws ExtensionProcessingException if parsing failed
     */
    public void reprocess() throws ExtensionProcessingException {

        // reset() and process() lock separately, so another thread may run process() between them.
        // In that case this call's process() does nothing, and the holder is still filled once.
        reset();
        process();
    }

    /**
     * Clean up internal structures.
     */
    private synchronized void reset() {

        processed = false;
        holder.clean();
    }

    /**
     * @return holder
     */
    public IExtensionHolder<T> getHolder() {
        return holder;
    }
}
