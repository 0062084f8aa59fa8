/*
 * Validates registration requests and forwards them to the service, event and bundle registries
 * that Activator creates and shares with it. Service registration first notifies each "listener"
 * element of the registration-listener extension point, then logs, validates and stores the
 * service. Invalid input, or an IllegalArgumentException from the registry, is turned into an
 * SRWRuntimeException carrying a formatted error code. Event registration and both unregister
 * methods only log, validate and delegate. The logger is fetched through Activator.getDefault() on
 * each call, so these methods rely on the bundle having started.
 */
package com.zendanix.edge.cf.core;

import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.common.utilities.ExtensionPointUtils;
import com.zendanix.edge.cf.core.listeners.IServiceRegistrationListener;
import com.zendanix.edge.cf.core.registry.CFBundlesRegistry;
import com.zendanix.edge.cf.core.registry.EventRegistry;
import com.zendanix.edge.cf.core.registry.IRegisteringService;
import com.zendanix.edge.cf.core.registry.ListenerHolder;
import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.core.registry.ServiceRegistry;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.cf.model.ResourceExistsException;
import com.zendanix.edge.cf.model.SRWRuntimeException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class RegisteringService implements IRegisteringService {

	/**
	 * Numeric error ids, turned into error codes by the bus ErrorCodeFormatter before being
	 * thrown.
	 */
	private static final Integer INVALID_REGISTER_REQUEST_ERROR = 7;
	private static final Integer INVALID_UNREGISTER_REQUEST_ERROR = 8;

	private static final Integer ILLEGAL_VERSION_FORMAT_ERROR = 13;

	private static final String SERVICE_REG_LISTENERS_EXT = "com.zendanix.edge.cf.serviceRegistrationListener";

	private ServiceRegistry serviceRegistry;

	private EventRegistry eventRegistry;

	private CFBundlesRegistry cfBundleRegistry;

	public RegisteringService(ServiceRegistry serviceRegistry, EventRegistry eventRegistry,
			CFBundlesRegistry cfBundleRegistry) {
		this.serviceRegistry = serviceRegistry;
		this.eventRegistry = eventRegistry;
		this.cfBundleRegistry = cfBundleRegistry;
	}

	@Override
	public void putCFBundle(String bundleName, CFBundle cfBundle) {
		this.cfBundleRegistry.set(bundleName, cfBundle);

	}

	@Override
	public CFBundle getCFBundle(String bundleName) {
		return this.cfBundleRegistry.get(bundleName);
	}

	@Override
	public void removeCFBundle(String bundleName) {
		this.cfBundleRegistry.remove(bundleName);

	}

	@Override
	public void registerService(String serviceName, String actionCode, ServiceHolder service, ExeContext context)
			throws ResourceExistsException {
		// The single-entry form always passes addMultiple as false.
		registerService(serviceName, actionCode, service, context, false);
	}

	@Override
	public void registerService(String serviceName, String actionCode, ServiceHolder service, ExeContext context,
			boolean addMultiple) throws ResourceExistsException {

		// Listeners are notified before validation, so they also see requests that are rejected
		// below; the version argument is always null here.
		notifyServiceRegistrationListeners(serviceName, actionCode, null, service, context);

		String message = Messages.registering_service;
		// For example, serviceName "book" with actionCode "HTL" gives "book_HTL"; a null action
		// code gives just "book".
		String fullName = (actionCode != null) ? serviceName + "_" + actionCode : serviceName;
		getLogger().fine(Messages.bind(message, new Object[] { context.getPluginId(), fullName }));
		if (serviceName == null || serviceName.isEmpty() || service == null || isContextInvalid(context)) {
			String[] params = { "Service", "Name", "Service reference", "Plug-in id" };
			String code = ErrorCodeFormatterFactory.getBusInstance().format(INVALID_REGISTER_REQUEST_ERROR);
			throw new SRWRuntimeException(
					new com.zendanix.edge.cf.model.element.error.Error(code, params, SRWRuntime.class));
		}

		try {
			this.serviceRegistry.set(serviceName, actionCode, service, context, addMultiple);
		} catch (IllegalArgumentException e) {
			String[] params = { "Service", "Name", "Service reference", "Plug-in id" };
			String code = ErrorCodeFormatterFactory.getBusInstance().format(ILLEGAL_VERSION_FORMAT_ERROR);
			throw new SRWRuntimeException(
					new com.zendanix.edge.cf.model.element.error.Error(code, params, SRWRuntime.class));
		}
	}

	private void notifyServiceRegistrationListeners(String serviceName, String actionCode, String version,
			ServiceHolder service, ExeContext context) {
		// A new listener instance is created from its "class" attribute on every call; a
		// CoreException is logged and the remaining listeners are still notified.
		for (IConfigurationElement elem : getConfigurationElements()) {
			if (elem.getName().equals("listener")) {
				try {
					IServiceRegistrationListener listener = (IServiceRegistrationListener) elem
							.createExecutableExtension("class");
					listener.serviceRegistered(serviceName, actionCode, version, service, context);
				} catch (CoreException e) {
					getLogger().warning("Could not notify service registration listener.", e);
				}
			}
		}
	}

	@Override
	public void registerEvent(String eventId, EventState state, String actionCode, ListenerHolder listener,
			ExeContext context) throws SRWRuntimeException {
		String message = Messages.registering_listener;
		getLogger().fine(Messages.bind(message, new Object[] { context.getPluginId(), eventId, state }));
		// Unlike service names, an empty eventId is not rejected; actionCode may be null and is
		// passed through.
		if (eventId == null || listener == null || isContextInvalid(context)) {
			String[] params = { "Event", "Event Id", "Listener reference", "Plug-in id" };
			String code = ErrorCodeFormatterFactory.getBusInstance().format(INVALID_REGISTER_REQUEST_ERROR);
			throw new SRWRuntimeException(
					new com.zendanix.edge.cf.model.element.error.Error(code, params, SRWRuntime.class));
		}

		this.eventRegistry.set(eventId, state, actionCode, listener, context);

	}

	@Override
	public void unregisterService(String serviceName, String actionCode, ExeContext context)
			throws SRWRuntimeException {
		String message = Messages.unregistering_service;
		// A null actionCode is logged literally, e.g. "book_null".
		getLogger().fine(Messages.bind(message, new Object[] { context.getPluginId(), serviceName + "_" + actionCode }));
		if (serviceName == null || isContextInvalid(context)) {
			String[] params = { "Service", "Name", "Plug-in id" };
			String code = ErrorCodeFormatterFactory.getBusInstance().format(INVALID_UNREGISTER_REQUEST_ERROR);
			throw new SRWRuntimeException(
					new com.zendanix.edge.cf.model.element.error.Error(code, params, SRWRuntime.class));
		}

		this.serviceRegistry.remove(serviceName, actionCode, context);
	}

	@Override
	public void unregisterEvent(String eventId, EventState state, String actionCode, ListenerHolder listener,
			ExeContext context) throws SRWRuntimeException {
		String message = Messages.unregistering_listener;
		getLogger().fine(Messages.bind(message, new Object[] { context.getPluginId(), eventId, state }));
		// The listener may be null here; it is passed to the registry unchanged.
		if (eventId == null || isContextInvalid(context)) {
			String[] params = { "Event", "Event Id", "Plug-in id" };
			String code = ErrorCodeFormatterFactory.getBusInstance().format(INVALID_UNREGISTER_REQUEST_ERROR);
			throw new SRWRuntimeException(
					new com.zendanix.edge.cf.model.element.error.Error(code, params, SRWRuntime.class));
		}
		this.eventRegistry.remove(eventId, state, actionCode, listener, context);
	}

	protected ILoggerService getLogger() {
		return (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
	}

	protected List<IConfigurationElement> getConfigurationElements() {
		return ExtensionPointUtils.getConfigurationElements(SERVICE_REG_LISTENERS_EXT);
	}

	/**
	 * A context counts as valid when both it and its plug-in id are non-null; an empty plug-in id
	 * is accepted.
	 */
	private boolean isContextInvalid(ExeContext context) {
		boolean result = true;
		if (context != null && context.getPluginId() != null) {
			result = false;
		}
		return result;
	}
}
