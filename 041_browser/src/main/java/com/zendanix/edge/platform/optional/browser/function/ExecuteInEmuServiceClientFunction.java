/*
 * Builds an EmulatorCommand from the page's arguments and sends it in an EmulatorCommandRequest
 * with an ExecuteInEmuServiceClient.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.external.ExecuteInEmuServiceClient;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "executeInEmu": (command[, showCommand, showResponse]).
 */
public class ExecuteInEmuServiceClientFunction
		extends AbstractServiceClientFunction<EmulatorCommandRequest, EmulatorCommandResponse> {

	public ExecuteInEmuServiceClientFunction(Browser browser, WorkbenchPart workbenchPart) {
		super("executeInEmu", browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<EmulatorCommandRequest, EmulatorCommandResponse> getClient(
			ISRWCommunication communication) {
		return new ExecuteInEmuServiceClient(communication);
	}

	@Override
	protected EmulatorCommandRequest createRequest(Object[] args) {
		// toString accepts any script value, so a number is sent in its text form. Calling with no
		// arguments throws before anything is sent.
		EmulatorCommand command = new EmulatorCommand(args[0].toString());
		// The two flags are read only when at least three arguments are given. With exactly two,
		// the second is ignored and the flags are never set. Each flag must arrive as a script
		// boolean, or the cast throws.
		if (args.length > 2) {
			command.setShowCommand((Boolean) args[1]);
			command.setShowResponse((Boolean) args[2]);
		}
		return new EmulatorCommandRequest(command);
	}
}
