/*
 * Turns the page's arguments into a HostCommand and sends it with a HostServiceClient.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.data.HostResponse;
import com.zendanix.edge.cf.host.service.external.HostServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "host": (command[, lockId]) sends the command to the host.
 */
public class HostServiceClientFunction extends AbstractServiceClientFunction<HostCommand, HostResponse> {

	public HostServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("host", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<HostCommand, HostResponse> getClient(ISRWCommunication communication) {
		return new HostServiceClient(communication);
	}

	@Override
	protected HostCommand createRequest(Object[] args) {
		// A second argument is taken as the lock id. A script number such as 42 arrives as 42.0,
		// and longValue gives 42, dropping any fraction. A non-number there throws. Arguments past
		// the second are ignored.
		if (args.length > 1) {
			//js sends all digits in double
			return new HostCommand(((Double) args[1]).longValue(), args[0].toString());
		}
		// Only the command text is passed. toString lets a non-string command through in its text
		// form, and no arguments at all throws.
		return new HostCommand(args[0].toString());
	}
}
