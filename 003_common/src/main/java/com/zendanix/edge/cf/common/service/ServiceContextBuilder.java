/*
 * Builds a ServiceContext fluently: create() makes a builder that owns one new ServiceContext,
 * each with* method writes one property straight into it and returns the same builder for
 * chaining, and build() hands that instance out. Because build() returns the live object rather
 * than a copy, with* calls made after build() still change the context already returned, and
 * calling build() twice yields the same object.
 */
package com.zendanix.edge.cf.common.service;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;

/**
 * Helper class which builds ServiceContext.
 */
public class ServiceContextBuilder {
    /**
     * Created together with the builder and targeted by every with* method, so one builder
     * produces exactly one context.
     */
    private ServiceContext wrappedInstance = new ServiceContext();

    private ServiceContextBuilder() {
    }

    public static ServiceContextBuilder create() {
        return new ServiceContextBuilder();
    }

    /**
     * Returns the wrapped instance itself; nothing is checked here, so properties never set keep
     * whatever defaults ServiceContext gives them.
     */
    public ServiceContext build() {
        return wrappedInstance;
    }

    public ServiceContextBuilder withContextName(String contextName) {
        wrappedInstance.setContextName(contextName);
        return this;
    }

    public ServiceContextBuilder withRequestorId(String requestorId) {
        wrappedInstance.setRequestorId(requestorId);
        return this;
    }

    public ServiceContextBuilder withRequestorVersion(String requestorVersion) {
        wrappedInstance.setRequestorVersion(requestorVersion);
        return this;
    }
    
    /**
     * Use {@link com.zendanix.edge.cf.common.service.ServiceContextBuilder#withRequestorVersion(String)} instead.
     * 
     * @param requestVersion
     * @return Service Context Builder
     */
    @Deprecated
    public ServiceContextBuilder withRequestVersion(String requestVersion) {
        // Writes the requestVersion property, which is separate from the requestorVersion set by
        // withRequestorVersion; the two are not aliases.
        wrappedInstance.setRequestVersion(requestVersion);
        return this;
    }

    public ServiceContextBuilder withActionCode(String actionCode) {
        wrappedInstance.setActionCode(actionCode);
        return this;
    }

    public ServiceContextBuilder withStatus(ServiceStatus status) {
        wrappedInstance.setStatus(status);
        return this;
    }

    public ServiceContextBuilder withRequest(IRequest request) {
        wrappedInstance.setRequest(request);
        return this;
    }

    public ServiceContextBuilder withResponse(IResponse response) {
        wrappedInstance.setResponse(response);
        return this;
    }

    public ServiceContextBuilder withServiceRequired(boolean serviceRequired) {
        wrappedInstance.setServiceRequired(serviceRequired);
        return this;
    }

    public ServiceContextBuilder withToken(String token) {
        wrappedInstance.setToken(token);
        return this;
    }

    public ServiceContextBuilder withOrigin(String origin) {
        wrappedInstance.setOrigin(origin);
        return this;
    }


}
