package com.zendanix.edge.platform.core.common.basic.extension.proxy;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionUtils;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Core implementation of extension proxy.
 *
 */
public abstract class AbstractExtensionProxy implements IExtensionProxy {

    /** configuration element which is representing particular extension */
    private IConfigurationElement element;

    /**
     * Creates a proxy without a configuration element.
     */
    protected AbstractExtensionProxy() {
    }

    /**
     * @param element representation of particular extension
     */
    public AbstractExtensionProxy(IConfigurationElement element) {

        // Only this constructor rejects null. The protected one leaves element null, and
        // getContributorName() then throws NullPointerException unless a subclass overrides it.
        if (element == null) {
            throw new IllegalArgumentException("not allowed value: element=null");
        }

        this.element = element;
    }

    /**
     * @return name of contributor which was used for creation of this extension proxy
     */
    @Override
    public String getContributorName() {

        return ExtensionUtils.getContributorName(element);
    }

    /**
     * @return current configuration element
     */
    protected IConfigurationElement getElement() {

        return element;
    }
}
