package com.zendanix.edge.platform.core.config;

import java.util.Properties;

/**
 * The extended properties provider, returns the properties that were imported from the file into memory.
 *
 */
public interface IPropertiesProvider {

    /**
     * Returns the property value.
     * 
     * @param propertyName - the name of the property.
     * @return the property value or <code>null</code> if there is no property with such name.
     */
    String getProperty(String propertyName);

    /**
     * Returns all properties.
     * This method doesn't return the global dynamic properties and system properties.
     * 
     * @return all properties.
     */
    Properties getProperties();
}
