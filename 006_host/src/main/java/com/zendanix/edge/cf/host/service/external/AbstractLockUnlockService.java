/*
 * Base class for services whose requests carry lock data. process accepts only a
 * LockUnlockRequest. It destroys that request's timeout, runs the subclass's perform, and then
 * creates the timeout again. Any other request gets common error code 1, naming the expected type
 * and the actual type, and perform is not called.
 */
package com.zendanix.edge.cf.host.service.external;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.host.data.LockUnlockRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;

public abstract class AbstractLockUnlockService implements IService
{

    /**
     * Common formatter, in contrast to the host formatter that the host connectors use for their
     * own codes.
     */
    private static final ErrorCodeFormatter FORMATTER = ErrorCodeFormatterFactory.getCommonInstance();

    /**
     * Destroys all timeouts and creates them after call to {@code perform} method.
     */
    @Override
    public final void process(IServiceContext context)
    {
        if (context.getRequest() instanceof LockUnlockRequest)
        {
            LockUnlockRequest req = (LockUnlockRequest)context.getRequest();
            // The timeout is removed before perform runs and recreated only after perform returns.
            req.destroyTimeout();
            perform(context);
            req.createTimeout();
        }
        else
        {
            ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, AbstractLockUnlockService.class);
            advisor.error(FORMATTER.format(1), new String[] { LockUnlockRequest.class.getSimpleName(),
                                                              context.getRequest().getClass().getSimpleName() });
        }
    }

    /**
     * Called only from process, and only when the request is a LockUnlockRequest.
     */
    public abstract void perform(IServiceContext context);
}
