package com.zendanix.edge.platform.core.domain;

/**
 * General Status code and message for internal / presentation server communication.
 * 
 */
public class GeneralStatus {
    /**
     * General status code.
     */
    private int value;
    /**
     * General status message.
     */
    private String message;

    /**
     * Constructor with parameters.
     * 
     * @param newValue
     *            the status code.
     * @param newMessage
     *            the status message.
     */
    public GeneralStatus(int newValue, String newMessage) {
        // Both values are stored as given, with no validation.
        value = newValue;
        message = newMessage;
    }

    /**
     * Default constructor.
     */
    public GeneralStatus() {
        // Leaves the code at 0 and the message null.
        super();
    }

    /**
     * @return the general code.
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the general message.
     */
    public String getMessage() {
        return message;
    }

}
