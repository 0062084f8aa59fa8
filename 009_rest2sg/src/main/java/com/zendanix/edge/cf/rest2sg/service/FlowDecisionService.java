/*
 * Picks one of two flow branches for a REST request from its auth token type. A SESSION token
 * records a "yes" decision on the context, and any other type records "no". Requests that are not
 * a Rest2SgRequest get no decision at all. Any exception is recorded on the context as a
 * host-formatted error and logged as a warning.
 */
package com.zendanix.edge.cf.rest2sg.service;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class FlowDecisionService implements IService {
    
    /**
     * Code passed to the host formatter for every exception caught in process.
     */
    private static final int EXCEPTION_CODE = 100; 
    private static final ErrorCodeFormatter HOST = ErrorCodeFormatterFactory.getHostInstance();
    private ILoggerService logger;
    
    public FlowDecisionService() {
        // Resolves the logger through the Activator's service registry, so the Activator must
        // already be available.
        this((ILoggerService)Activator.getInstance().getServiceReference(ILoggerService.class));
    }   

    public FlowDecisionService(ILoggerService logger) {
        this.logger = logger;        
    }
    
    @Override
    public void process(IServiceContext context) {
        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context, FlowDecisionService.class);
        try {
            if (context.getRequest() instanceof Rest2SgRequest) {
                Rest2SgRequest request = (Rest2SgRequest) context.getRequest();
                // A null token type throws NullPointerException here, which ends in the catch
                // block as an error instead of a decision.
                if (request.getAuthTokenType().equals(Rest2SgRequest.AuthTokenType.SESSION)) {
                    ctxAdvisor.successDecissionYes();
                } else {
                    ctxAdvisor.successDecissionNo();
                }
            }
        }
        catch (Exception e) {
            // The exception message is the only error parameter and may be null.
            String[] parameters = new String[]{e.getMessage()};    
            IError err = ctxAdvisor.error(HOST.format(EXCEPTION_CODE), parameters);
            logger.warning(err.getDescription(), e);
        }
    }
}
