/*
 * Builds failed ClientResponse objects for browser-facing APIs. Both helpers wrap a single
 * "WEB000" error in a response whose payload is null, and they differ only in the message text.
 */
package com.zendanix.edge.platform.optional.browsers;

import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IResponse;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Abstract class for browser APIs.<br>
 * Creates ClientResponse with errors.
 */
public class AbstractBrowserApi {

    /**
     * The message is the exception's canonical class name, a colon and its message, e.g.
     * "java.io.IOException: closed". getClass() passes the runtime subclass as the error's source.
     */
    protected ClientResponse<IResponse> createErrorResponse(Throwable e) {
        Collection<IError> errors = new ArrayList<IError>();
        com.zendanix.edge.cf.model.element.error.Error er = new com.zendanix.edge.cf.model.element.error.Error(
                "WEB000",
                new String[] { e.getClass().getCanonicalName() + ": " + e.getMessage() }, getClass());
        errors.add(er);
        ClientResponse<IResponse> rsp = new ClientResponse<IResponse>(null, errors);
        return rsp;
    }

    /**
     * The caller's text becomes the error's only message argument, unchanged.
     */
    protected ClientResponse<IResponse> createErrorResponse(String errorMessage) {
        Collection<IError> errors = new ArrayList<IError>();
        com.zendanix.edge.cf.model.element.error.Error er = new com.zendanix.edge.cf.model.element.error.Error(
                "WEB000",
                new String[] { errorMessage }, getClass());
        errors.add(er);
        ClientResponse<IResponse> rsp = new ClientResponse<IResponse>(null, errors);
        return rsp;
    }
}
