/*
 * Posts emulator events to the runtime service for command and markup requests. process turns the
 * request's command text into an action code, then posts two events with it: one under the
 * subclass's id and one under the shared EMU_COMMAND id. Each event carries its own clone of the
 * context, and for command requests the text is checked and replaced by its filtered form first.
 * Subclasses supply only the event state and id.
 */
package com.zendanix.edge.cf.emu.event;

import com.zendanix.edge.cf.core.event.ParametrizedEvent;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.requests.EmulatorMarkupRequest;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.platform.core.common.security.SensitiveDataFilter;

import java.util.Date;

/**
 * Abstract class for generating emulator PRE & POST events
 * 
 */
public abstract class AbstractEmulatorEventGeneratorService implements IService {
	private static final String EVENT_SOURCE = "com.zendanix.edge.cf.emu";
	private static final String GENERIC_EVENT_ID = "EMU_COMMAND";

	/**
	 * Each of the two events is checked and posted on its own, so one request yields up to two
	 * events.
	 */
	@Override
    public void process(IServiceContext context) {
		String actionCode = RegistryHelper.buildActionCode(getCommand(context.getRequest()),
		                                                   Activator.getDefault().getActionCodeLength());
		// process event with the id from the subclass
		process(context, getEvent(actionCode, getEventId()));
		// process event with the generic id
		process(context, getEvent(actionCode, GENERIC_EVENT_ID));
	}

	private ParametrizedEvent getEvent(String actionCode, String eventId) {
		ParametrizedEvent event = new ParametrizedEvent();
		event.setId(eventId);
		event.setSource(EVENT_SOURCE);
		event.setTime(new Date());
		event.setState(getEventState());
		event.setActionCode(actionCode);
		event.setAuthKey(Activator.getDefault().getToken());
		return event;
	}

	/**
	 * A null request or any other request type posts nothing. The filtered command text is written
	 * through the cloned context, and that clone becomes the event's context.
	 */
	private void process(IServiceContext context, ParametrizedEvent event) {
		if (context.getRequest() != null
		    && (context.getRequest() instanceof EmulatorCommandRequest || context.getRequest() instanceof EmulatorMarkupRequest)) {
			ServiceContext ctxClone = (ServiceContext) context.clone();

			if (ctxClone.getRequest() instanceof EmulatorCommandRequest) {
				EmulatorCommandRequest command = (EmulatorCommandRequest) ctxClone.getRequest();
				String originalText = command.getEmulatorCommand().getCommand();
				// When the filter rejects the command, this event is dropped entirely rather than
				// posted with redacted text.
				if (!SensitiveDataFilter.shouldCommandBePropagated(originalText)) {
				    return;
				}
				String filteredText = SensitiveDataFilter.filterText(originalText, SensitiveDataFilter.CHECKSUM_MODE, true);
				command.getEmulatorCommand().setCommand(filteredText);
			}

			event.setContext(ctxClone);
			getSRWRuntimeService().postEvent(event);
		}
	}
	
	/**
	 * Returns null for any other request type and for a markup request built without a command,
	 * and that null is passed on to buildActionCode.
	 */
	private String getCommand(IRequest request) {
	    String command = null;
        if (request instanceof EmulatorCommandRequest) {
            command = ((EmulatorCommandRequest) request).getEmulatorCommand().getCommand();
        } else if (request instanceof EmulatorMarkupRequest) {
            command = ((EmulatorMarkupRequest) request).getEmulatorCommand();
        }
        return command;
	}

	protected abstract EventState getEventState();

	protected abstract String getEventId();

	protected ISRWRuntime getSRWRuntimeService() {
		return Activator.getDefault().getSRWRuntimeService();
	}
}
