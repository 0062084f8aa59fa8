/*
 * Checks that an event request carries an event with an id, logs that event's id and state at fine
 * level, and then hands the event and the context origin to an EventProcessor. Requests of any
 * other type pass through with no effect.
 */
package com.zendanix.edge.cf.core.event;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.SRWRuntime;
import com.zendanix.edge.cf.core.components.EventProcessor;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.SRWRuntimeException;
import com.zendanix.edge.cf.model.element.error.Error;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * Posts the event carried by an {@link EventRequest} to the event processor.
 *
 */
@SuppressWarnings("nls")
public class EventPostingService implements IService {
	
	// Private variables ------------------------------------------------------
	
	private static ILoggerService LOGGER = Activator.getDefault().getLoggerService();
	/**
	 * Created with each service instance, so every EventPostingService posts through its own
	 * processor.
	 */
	private EventProcessor eventProcessor = new EventProcessor();

	
	// Methods ----------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.zendanix.edge.cf.model.IService#process(com.zendanix.edge.cf.model.IServiceContext)
	 */
	@Override
	public void process(IServiceContext context) {
		IRequest request = context.getRequest();
		// Only EventRequest instances are handled; for any other request type, process returns
		// without logging or raising an error.
		if (request instanceof EventRequest eventRequest) {
			IEvent event = eventRequest.getEvent();
			// A missing event and an event without an id both end processing with an
			// SRWRuntimeException that carries error BUS010 for the event id.
			if (event == null || event.getId() == null) {
				String[] params = new String[] { "Event Id" };
				Error error = new Error("BUS010", params, SRWRuntime.class);
				throw new SRWRuntimeException(error);
			}
			String message = Messages.event_posted;
			LOGGER.fine(Messages.bind(message, new Object[] { event.getId(), event.getState() }));
            eventProcessor.processEvent(event, context.getOrigin());
		}
	}

}
