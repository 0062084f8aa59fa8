/*
 * Exposes a browser function named unlock that sends an UnlockRequest for a numeric lock id
 * through an UnlockServiceClient.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.host.data.UnlockRequest;
import com.zendanix.edge.cf.host.service.external.UnlockServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

public class UnlockServiceClientFunction extends
        AbstractServiceClientFunction<UnlockRequest, LockResponse> {

    public UnlockServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("unlock", browser, workbenchPart);
	}

    @Override
    protected AbstractServiceClient<UnlockRequest, LockResponse> getClient(
            ISRWCommunication communication) {
        return (AbstractServiceClient) new UnlockServiceClient(communication);
    }

	@Override
	protected UnlockRequest createRequest(Object[] args) {
		if (args.length > 0) {
			//js sends all digits in double
			long lockId = ((Double) args[0]).longValue();
			return new UnlockRequest(lockId);
		}
		// No arguments means no request, and null is returned.
		return null;
	}
}
