/*
 * Authorization check against the service-call registry. The inherited process looks up the
 * requestor and context, copies the bundle version to the context, then calls validateAction. A
 * missing entry gets an error built from code 1 of the authorization formatter, and a disallowed
 * action code gets code 3.
 */
package com.zendanix.edge.cf.security.authorization.service;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.security.authorization.Activator;
import com.zendanix.edge.cf.security.authorization.registry.AuthorizationRegistry;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationData;

public class AuthorizationService extends AbstractAuthorizationService {

    /**
     * Shared by validateAction. createAuthorizationError fetches its own formatter from the
     * factory on each call.
     */
    private static final ErrorCodeFormatter FORMATTER = ErrorCodeFormatterFactory.getAuthorizationInstance();
    private static final int WRONG_ACTION_CODE = 3;

    @Override
    protected IError createAuthorizationError(String contextName, String requestorId) {
        ErrorCodeFormatter formatter = ErrorCodeFormatterFactory.getAuthorizationInstance();
        // Order matters to the error text: context name first, then requestor ID.
        String[] params = { contextName, requestorId };
        com.zendanix.edge.cf.model.element.error.Error error = new com.zendanix.edge.cf.model.element.error.Error(
                formatter.format(1), params, AuthorizationService.class);
        return error;
    }

    @Override
    protected AuthorizationRegistry getRegistry() {
        return Activator.getDefault().getAuthorizationRegistry();
    }

    @Override
    protected boolean validateAction(ContextStatusAdvisor advisor, AuthorizationData data) {
        IServiceContext context = advisor.getContext();
        String actionCode = context.getActionCode();
        // An entry with no action codes lets every action through, so only restricted entries can
        // fail here.
        if (!data.isAllowedAction(actionCode)) {
            advisor.error(FORMATTER.format(WRONG_ACTION_CODE), new String[] { actionCode });
            // Returning false stops the base process from calling advisor.success after the error
            // is recorded.
            return false;
        }

        return true;
    }

}
