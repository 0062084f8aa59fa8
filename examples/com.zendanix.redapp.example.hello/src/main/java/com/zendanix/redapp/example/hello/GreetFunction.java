/*
 * A browser function the superclass drives through two hooks: createRequest builds an emulator
 * command from the call's first argument, and getClient sends it with an
 * ExecuteInEmuServiceClient. The HELLO command it sends is handled by EmulatorGreetingService,
 * which shows the greeting.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.core.registry.service.AbstractServiceClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.external.ExecuteInEmuServiceClient;
import com.zendanix.edge.platform.optional.browser.function.AbstractServiceClientFunction;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * The JavaScript function this red app gives the pages of its web app: greet(name) runs the red
 * app's HELLO command in the emulator, whose service shows the greeting there.
 */
public class GreetFunction extends AbstractServiceClientFunction<EmulatorCommandRequest, EmulatorCommandResponse> {

	public GreetFunction(String name, Browser browser, WorkbenchPart workbenchPart) {
		super(name, browser, workbenchPart);
	}

	@Override
	protected AbstractServiceClient<EmulatorCommandRequest, EmulatorCommandResponse> getClient(
			ISRWCommunication communication) {
		// A new client each time the superclass asks, bound to the communication it passes in.
		return new ExecuteInEmuServiceClient(communication);
	}

	@Override
	protected EmulatorCommandRequest createRequest(Object[] args) {
		// greet("Ada") sends "HELLO Ada", which EmulatorGreetingService cuts back to "Ada"; at
		// least one argument is expected, and a null one becomes the text "null".
		String command = EmulatorGreetingService.ACTION_CODE + " " + args[0]; //$NON-NLS-1$
		return new EmulatorCommandRequest(new EmulatorCommand(command, true, true, true));
	}
}
