/*
 * Holds an error code and description for the IError contract. Both are set once in the
 * constructor and never changed, and clone copies them into a new instance.
 */
package com.zendanix.edge.platform.optional.browsers.model;

import com.zendanix.edge.cf.model.IError;

public class ExternalServiceError implements IError {

    private String code;
    private String description;

    public ExternalServiceError(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public ExternalServiceError clone() {
        return new ExternalServiceError(this.code, this.description);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * No error type is kept, so this always returns null.
     */
    @Override
    public String getType() {
        return null;
    }

}
