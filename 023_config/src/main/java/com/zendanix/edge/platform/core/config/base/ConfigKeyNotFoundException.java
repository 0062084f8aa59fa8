package com.zendanix.edge.platform.core.config.base;

/**
 * An exception that indicates that some property value wasn't found.
 * 
 */
public class ConfigKeyNotFoundException extends Exception {

    /**
     * Fixed so that serialized instances stay readable; changing it breaks deserialization across
     * builds.
     */
    private static final long serialVersionUID = 1732179143489810718L;

    /**
     * Constructs an exception with a message.
     * 
     * @param message the message.
     */
    public ConfigKeyNotFoundException(String message) {
        super(message);
    }
}
