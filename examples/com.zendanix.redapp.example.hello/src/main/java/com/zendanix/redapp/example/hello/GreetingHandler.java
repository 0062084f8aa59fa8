/*
 * A command handler whose execute greets "world" and shows the result in an information dialog.
 * The static greet does the work for both this handler and EmulatorGreetingService. It sends a
 * GreetingRequest through GreetingServiceClient and returns the error texts on failure. On success
 * it posts the text as the Greeted event before returning it.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.EventBuilder;
import com.zendanix.edge.cf.core.registry.service.EventClient;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.model.IError;

import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The Tools menu command of the example red app: asks its greeting service through the
 * Communication Framework, posts the answer as an event and shows it.
 */
public class GreetingHandler extends AbstractHandler {

	/** Id of the event the command posts, listed in /redapp.xml */
	public static final String GREETED = "com.zendanix.redapp.example.hello.Greeted"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) {
		// The communication service comes from the running activator, so the command works only
		// while the bundle is started.
		ISRWCommunication communication = Activator.getDefault().getServiceReference(ISRWCommunication.class);
		MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "Example Red App", //$NON-NLS-1$
				greet(communication, "world")); //$NON-NLS-1$
		return null;
	}

	/**
	 * Sends a greeting request for name through the red app's communication, then posts the answer
	 * as the Greeted event.
	 *
	 * @return the service's answer, or the descriptions of its errors
	 */
	public static String greet(ISRWCommunication communication, String name) {
		ClientResponse<GreetingResponse> response = new GreetingServiceClient(communication)
				.send(new GreetingRequest(name));
		if (!response.isSuccess()) {
			// Several errors are joined one per line, e.g. "A greeting request is expected" on its
			// own; an empty error list gives "".
			return response.getErrors().stream().map(IError::getDescription).collect(Collectors.joining("\n")); //$NON-NLS-1$
		}
		String text = response.getPayload().getText();
		// Posted only on success, so GreetedListener logs real greetings and never error texts.
		new EventClient(communication).processPost(EventBuilder.create(GREETED).withData(text));
		return text;
	}
}
