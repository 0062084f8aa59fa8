/*
 * Writes one info line per event through the bundle's logger, joining its state, source and data,
 * such as the greeting text that GreetingHandler.greet posts; it needs the example Activator to be
 * started.
 */
package com.zendanix.redapp.example.hello;

import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IEventListener;

/**
 * The event listener of the example red app, registered by its /redapp.xml: logs the greetings
 * posted as events.
 */
public class GreetedListener implements IEventListener {

	@Override
	public void handleEvent(IEvent event) {
		Activator.getDefault().getLoggerService()
				.info("Greeted event " + event.getState() + " from " + event.getSource() + ": " + event.getData()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
