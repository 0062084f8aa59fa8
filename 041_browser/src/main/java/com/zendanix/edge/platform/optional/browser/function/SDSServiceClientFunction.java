/*
 * Builds an SDSCommand from three string arguments and an optional numeric fourth, then sends it
 * with an SDSServiceClient.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.host.sds.data.SDSResponse;
import com.zendanix.edge.cf.host.service.external.SDSServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "sds": (applicationId, subsetId, actionCode[, lockId]).
 */
public class SDSServiceClientFunction extends AbstractServiceClientFunction<SDSCommand, SDSResponse> {

	public SDSServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("sds", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<SDSCommand, SDSResponse> getClient(ISRWCommunication communication) {
		return new SDSServiceClient(communication);
	}

	@Override
	protected SDSCommand createRequest(Object[] args) {
		// Only a fourth argument adds the lock id: a script number like 7 arrives as 7.0 and is
		// passed as 7. Arguments after it are ignored.
		if (args.length > 3) {
			//js sends all digits in double
			return new SDSCommand((String) args[0], (String) args[1], (String) args[2], ((Double) args[3]).longValue());
		}
		// All three are cast to String, so a number in any of these places, or fewer than three
		// arguments, throws before anything is sent.
		return new SDSCommand((String) args[0], (String) args[1], (String) args[2]);
	}
}
