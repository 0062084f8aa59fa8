package com.zendanix.edge.platform.core.config;

import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.base.IBaseConfigService;

import java.util.Map;

/**
 * The configuration service.
 */
public interface IConfigService extends IBaseConfigService {

    /** The dynamic properties plugin ID. */
    String DYNAMIC = "dynamic";

    /**
     * Returns the global property, which is not bundle-specific.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * 
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or if its value is an empty string.
     * @see #getGlobalPropertyAsLong(String)
     * @see #getGlobalPropertyAsBoolean(String)
     */
    String getGlobalProperty(String propertyName) throws ConfigKeyNotFoundException;

    /**
     * Returns the long value of the global property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * If the property value was invalid, <code>NumberFormatException</code> is thrown.
     * 
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @throws NumberFormatException if the property value was invalid.
     * @see #getGlobalProperty(String)
     * @see #getGlobalPropertyAsBoolean(String)
     */
    Long getGlobalPropertyAsLong(String propertyName) throws ConfigKeyNotFoundException;

    /**
     * Returns the Boolean value of the global property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * If the property value was invalid, <code>NumberFormatException</code> is thrown.
     * 
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @throws NumberFormatException if the property value was invalid.
     * @see #getGlobalProperty(String)
     * @see #getGlobalPropertyAsLong(String)
     */
    Boolean getGlobalPropertyAsBoolean(String propertyName) throws ConfigKeyNotFoundException;

    /**
     * Returns the Map<String, String> value of the global property.<br>
     * If the property value was not found, <code>ConfigKeyNotFoundException</code> is thrown.
     * 
     * @param propertyName the name of the property.
     * @return the value of the property.
     * @throws ConfigKeyNotFoundException if the property name was not found or its value is an empty string.
     * @see #getGlobalProperty(String)
     * @see #getGlobalPropertyAsLong(String)
     */
    Map<String, String> getGlobalPropertyAsMap(String propertyName) throws ConfigKeyNotFoundException;

    /**
     * Sets the property at runtime.
     * 
     * @param propertyName the name of the property
     * @param propertyValue the value of the property. If this value is <code>null</code>, the property is removed.
     */
    void setRuntimeProperty(String propertyName, String propertyValue);

    /**
     * Returns the active EPOS environment.
     * 
     * @return the active EPOS environment.
     */
    String getActiveEposEnvironment();

    /**
     * Sets the active EPOS environment.
     * 
     * @param environment the name of the active EPOS environment.
     */
    void setActiveEposEnvironment(String environment);

    /**
     * Returns the OK Pressed time before initializing platform.
     * It is returned as a UNIX timestamp, which is the number of milliseconds that
     * have elapsed since January 1, 1970 (midnight UTC).
     * 
     * @return the OK pressed time.
     */
    long getOkPressedTime();

    /**
     * Sets the OK Pressed time to a UNIX timestamp - number of milliseconds after January 1, 1970 (midnight UTC).
     * 
     * @param okPressedTime the OK Pressed time before initializing platform.
     */
    void setOkPressedTime(long okPressedTime);

    /**
     * Returns the time when workspace has been initialized.
     * 
     * @return the unix timestamp from UTC date as a long
     */
    long getPlatformInitTime();

    /**
     * Sets the time when workspace has been initialized.
     * 
     * @param initTime the unix timestamp from UTC date as a long
     */
    void setPlatformInitTime(long initTime);

    /**
     * Returns the time when SSL VPN clients were launched (if any).
     * 
     * @return the unix timestamp from UTC date as a long
     */
    long getSslVpnLaunchClientTime();

    /**
     * Sets the time when SSL VPN clients were launched (if any).
     * 
     * @param sslVpnLaunch the unix timestamp from UTC date as a long
     */
    void setSslVpnLaunchClientTime(long sslVpnLaunch);

    /**
     * Returns the user property.
     * 
     * @param propertyName - the name of the property
     * @return the {@link UserProperty} object that has user property value. The variable expansion is done to the property value. 
     */
    UserProperty getUserProperty(String propertyName);

    /**
     * Returns the user property.
     * 
     * @param propertyName - the name of the property
     * @param defaultValue - the default value
     * @return the {@link UserProperty} object that has user property value. The variable expansion is done to the property value. 
     */
    UserProperty getUserProperty(String propertyName, String defaultValue);

    /**
     * The user property value with the ability to be overridden.
     */
    class UserProperty {
        /**
         * Holds the property value, with variables already expanded when it comes from
         * getUserProperty. The field is public and not final, so any holder of this object can
         * change it, and every other holder of the same instance sees the change.
         */
        public String value;
        /**
         * Says whether this user property may be overridden. Like value, it is public and mutable
         * and is read straight from the field.
         */
        public boolean isOverridable;

        /**
         * Stores both arguments exactly as given. There is no null check, so a null value is kept
         * as null.
         */
        public UserProperty(String value, boolean isOverridable) {
            this.value = value;
            this.isOverridable = isOverridable;
        }
    }

}
