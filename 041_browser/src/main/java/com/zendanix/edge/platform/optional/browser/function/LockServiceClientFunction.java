/*
 * Builds a LockRequest from zero, one or two numeric script arguments and sends it with a
 * LockServiceClient.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.LockRequest;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.host.service.external.LockServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "lock": ([timeout[, waitingTimeout]]) locks the host session.
 */
public class LockServiceClientFunction extends AbstractServiceClientFunction<LockRequest, LockResponse> {

	public LockServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("lock", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<LockRequest, LockResponse> getClient(ISRWCommunication communication) {
		return new LockServiceClient(communication);
	}

	@Override
	protected LockRequest createRequest(Object[] args) {
		//js sends all digits in double
		switch (args.length) {
		case 0:
			return new LockRequest();
		case 1:
			// A value such as 1500.7 becomes 1500, because longValue drops the fraction; a
			// non-number throws on the cast.
			return new LockRequest(((Double) args[0]).longValue());
		// Three or more arguments also land here, and anything past the second is ignored. For
		// example, (30000, 5000) passes 30000 and 5000 as longs.
		default:
			return new LockRequest(((Double) args[0]).longValue(), ((Double) args[1]).longValue());
		}
	}
}
