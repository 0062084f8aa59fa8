package com.zendanix.edge.platform.core.config.base;

import java.util.Map;

/**
 * The base configuration service, which is used by plug-ins.
 * 
 */
public interface IBaseConfigService {

    /**
     * Returns the local (bundle-specific) property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * 
     * @param bundleId the symbolic name of a bundle.
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @see #getLocalPropertyAsLong(String, String)
     * @see #getLocalPropertyAsBoolean(String, String)
     */
    String getLocalProperty(String bundleId, String propertyName) throws ConfigKeyNotFoundException;
    
    /**
     * Returns the long value of the local (bundle-specific) property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * If the property value was invalid, <code>NumberFormatException</code> is thrown.
     * 
     * @param bundleId the symbolic name of a bundle.
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @throws NumberFormatException if the property value was invalid.
     * @see #getLocalProperty(String, String)
     * @see #getLocalPropertyAsBoolean(String, String)
     */
    Long getLocalPropertyAsLong(String bundleId, String propertyName) throws ConfigKeyNotFoundException;
    
    /**
     * Returns the Boolean value of the local (bundle-specific) property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * If the property value was invalid, <code>NumberFormatException</code> is thrown.
     * 
     * @param bundleId the symbolic name of a bundle.
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @throws NumberFormatException if the property value was invalid.
     * @see #getLocalProperty(String, String)
     * @see #getLocalPropertyAsLong(String, String)
     */
    Boolean getLocalPropertyAsBoolean(String bundleId, String propertyName) throws ConfigKeyNotFoundException;
    
    /**
     * Returns the Map/<String,String> value of the local (bundle-specific) property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * 
     * @param bundleId the symbolic name of a bundle.
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @see #getLocalProperty(String, String)
     * @see #getLocalPropertyAsLong(String, String)
     */
    Map<String, String> getLocalPropertyAsMap(String bundleId, String propertyName) throws ConfigKeyNotFoundException;
    
    /**
     * Returns all local properties (the global properties are not returned).<br>
     * If there are no local properties defined for the bundle with <code>bundleId</code>
     * then an empty {@code Map<String>} (not {@code null}) is returned.
     * 
     * @param bundleId the symbolic name of a bundle.
     * @return the {@code Map<String> of properties}.
     */
    Map<String, String> getLocalProperties(String bundleId);

}
