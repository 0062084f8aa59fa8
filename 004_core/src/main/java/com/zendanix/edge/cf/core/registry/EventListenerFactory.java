/*
 * Creates event listeners from classes added with addHandledListener and hands them to the
 * registering service. registerEventListener looks up the event's handler class and calls its
 * no-argument constructor. A forwarding listener also gets the external handler's target and any
 * extra parameters. The listener is then wrapped in a ListenerHolder with the event's ignore value
 * and registered under the event filter, state and action code. Subclasses add classes and
 * override the two hook methods.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.registry.data.EventListener;
import com.zendanix.edge.cf.core.registry.data.ExternalHandler;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.cf.model.IEventListener;
import com.zendanix.edge.cf.model.IForwardingEventListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.HashMap;
import java.util.Map;

public class EventListenerFactory implements IListenerFactory {
	private IRegisteringService registering;
	private ILoggerService logger;
	/**
	 * Keyed by canonical class name, which must equal the EventListener's handler class string for
	 * the lookup to succeed.
	 */
	private Map<String, Class<? extends IEventListener>> listenersList;
	
	public EventListenerFactory() {
		this.logger = Activator.getDefault().getLoggerService();
		this.listenersList = new HashMap<String, Class<? extends IEventListener>>();
	}
	
	public void addHandledListener(Class<? extends IEventListener> clazz) {
		listenersList.put(clazz.getCanonicalName(), clazz);
	}
	
	@Override
	public void registerDefaultListners() {
		//Override this method in your implementation
	}
	
	@Override
	public final void registerEventListener(ExeContext context,
			EventListener event) {
		String handlerClass = event.getHandlerClass();
		Class<? extends IEventListener> listenerClass = listenersList.get(handlerClass);
		// An unknown handler class is a caller error and throws. Failures during creation or
		// registration are only logged.
		if(listenerClass != null) {
			ExternalHandler handlerData = event.getExternalHandler();
			try {

					IEventListener listener;
					listener = (listenerClass.newInstance());
					// Only forwarding listeners get the target and the additional parameters.
					// Other listeners are registered as created.
					if(listener instanceof IForwardingEventListener) {
						IForwardingEventListener.Target trgt = new  IForwardingEventListener.Target(handlerData.getTarget());
						((IForwardingEventListener)listener).setTarget(trgt);
						setAdditionalParameters(listener, event);
					}
					ListenerHolder listenerHolder = new ListenerHolder(listener, event.getIgnore());
					getRegisteringService().registerEvent(event.getEventFilter(), event.getState(), event.getActionCode(), listenerHolder, context);
			} catch (Exception e) {
				logger.warning("An error occurred while registering event listener with NAME " + event.getEventFilter(), e);				
			}
		}else {
			throw new IllegalArgumentException("The class " + handlerClass + " is not handled by this factory");
		}
	}

	/**
	 * Override in your implementation to set design-time defined parameters on listener.
	 * @param listener
	 * @param event
	 */
	protected void setAdditionalParameters(IEventListener listener, EventListener event) {
		
	}

	/**
	 * Fetched from the activator on first use and then cached. Subclasses may override it to
	 * supply a different service.
	 */
	protected IRegisteringService getRegisteringService() {
		if (registering == null) {
			registering = ((IRegisteringService) Activator.getDefault()
					.getServiceReference(IRegisteringService.class));
		}
		return registering;
	}
}
