package com.zendanix.edge.cf.security.authorization.service;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.security.authorization.registry.AuthorizationRegistry;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationData;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationKey;

/**
 * Checks a requestor against a registry chosen by the subclass. Subclasses also build the
 * missing-entry error and may restrict action codes.
 */
public abstract class AbstractAuthorizationService implements IService {

    /**
     * The process method will validate if the service exists in the registry for the Red App ID. If the service
     * doesn't exist, an authorization error is added to the context and its status is set to error.
     * 
     * @param context
     *            IServiceContext
     */
    @Override
    public void process(IServiceContext context) {
        String contextName = context.getContextName();
        String requestorId = context.getRequestorId();
        // Requestor ID goes first and context name second, the order AuthorizationKey takes them.
        AuthorizationKey authKey = new AuthorizationKey(requestorId, contextName);
        AuthorizationRegistry registry = getRegistry();
        ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, getClass());
        AuthorizationData data = registry.get(authKey);
        if (data != null) {
            String version = data.getRedAppBundleVersion();
            ((ServiceContext) context).setRequestorVersion(version);
            // When validateAction returns false, it has to report the error itself, because
            // nothing else is set on the context here.
            if (validateAction(advisor, data)) {
                advisor.success();
            }
        } else {
            // For a missing entry, the error and status are set on the context directly, not
            // through the advisor.
            IError error = createAuthorizationError(contextName, requestorId);
            context.addError(error);
            context.setStatus(ServiceStatus.ERROR);
        }
    }

    /**
     * Verifies that the {@link ServiceContext#getActionCode()} is authorized.
     * 
     * @param advisor
     *            {@link ContextStatusAdvisor}
     * @param data
     *            {@link AuthorizationData}
     * @return true, if the value of {@link ServiceContext#getActionCode()} is authorized
     */
    protected boolean validateAction(ContextStatusAdvisor advisor, AuthorizationData data) {
        // The default accepts every action. AuthorizationService overrides this;
        // EventAuthorizationService does not.
        return true;
    }

    /**
     * Create and return {@link IError} object based on the parameters.
     * 
     * @param contextName
     *            {@link String}
     * @param requestorId
     *            {@link String}
     * @return {@link IError}
     */
    protected abstract IError createAuthorizationError(String contextName, String requestorId);

    /**
     * Return {@link AuthorizationRegistry}.
     * 
     * @return {@link AuthorizationRegistry}
     */
    protected abstract AuthorizationRegistry getRegistry();
}
