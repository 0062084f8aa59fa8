/*
 * Handles an emulator command by greeting the text after the action code, or "world" when nothing
 * follows, then shows the greeting in the emulator and answers with an empty response; any other
 * request gets error EXAMPLE002. The greeting is made by GreetingHandler.greet, so it also goes
 * through the greeting service and posts the Greeted event.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.external.ShowInEmuServiceClient;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.error.SimpleError;

/**
 * The emulator service of the example red app, registered by its /redapp.xml for the emulator
 * commands starting with HELLO: greets the one the command names (HELLO ADA), shows the greeting in
 * the emulator and keeps the command from the host.
 */
public class EmulatorGreetingService implements IService {

	/** The action code of the service in /redapp.xml */
	public static final String ACTION_CODE = "HELLO"; //$NON-NLS-1$

	@Override
	public void process(IServiceContext context) {
		ContextStatusAdvisor advisor = new ContextStatusAdvisor(context, getClass());
		// The pattern match both checks the request type and binds it, so the else branch covers
		// null and every other request.
		if (context.getRequest() instanceof EmulatorCommandRequest request) {
			// Assumes the command begins with the action code, as the registration routes it:
			// "HELLO ADA" gives "ADA", and "HELLO" alone gives "" and thus "world".
			String name = request.getEmulatorCommand().getCommand().substring(ACTION_CODE.length()).trim();
			ISRWCommunication communication = Activator.getDefault().getServiceReference(ISRWCommunication.class);
			// When the greeting service fails, greet returns the error descriptions instead, and
			// those are what the emulator then shows.
			String greeting = GreetingHandler.greet(communication, name.isEmpty() ? "world" : name); //$NON-NLS-1$
			// The greeting goes out over the same communication the greeting service was asked
			// through.
			new ShowInEmuServiceClient(communication)
					.send(new EmulatorCommandRequest(new EmulatorCommand(greeting, false, true, true)));
			// a response without a command: nothing goes to the host
			advisor.success(new EmulatorCommandResponse());
		} else {
			advisor.error(new SimpleError("EXAMPLE002", "An emulator command is expected", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
