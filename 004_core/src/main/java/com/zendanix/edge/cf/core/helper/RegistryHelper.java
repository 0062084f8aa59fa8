/*
 * Static helpers used while bundles are registered. register reads /redapp.xml with XStream into a
 * CFBundle, stores it with the registering service under the given name, registers each service
 * and listener with one shared ExeContext, and then builds authorization and flow control data and
 * hands it directly to the data services found in the core service registry. A service or listener
 * that fails to register is logged and skipped, so the others still register. Every lookup goes
 * through the core Activator's getDefault, so that bundle must already be started.
 */
package com.zendanix.edge.cf.core.helper;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.registry.IListenerFactory;
import com.zendanix.edge.cf.core.registry.IRegisteringService;
import com.zendanix.edge.cf.core.registry.IServiceFactory;
import com.zendanix.edge.cf.core.registry.ListenerHolder;
import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.core.registry.data.ActionCode;
import com.zendanix.edge.cf.core.registry.data.Authorization;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.core.registry.data.Event;
import com.zendanix.edge.cf.core.registry.data.EventListener;
import com.zendanix.edge.cf.core.registry.data.Service;
import com.zendanix.edge.cf.model.ExeContext;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.security.authorization.data.AuthorizationDataRequest;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationData;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationKey;
import com.zendanix.edge.cf.stats.data.Stats;
import com.zendanix.edge.cf.stats.data.StatsRequest;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the CF descriptor of a bundle (its /redapp.xml) and registers what it declares: the bundle
 * itself under its red app id, its services and event listeners, and the authorization and flow
 * control data of the services and events its red app may call and post.
 */
public final class RegistryHelper {

	private static final String CONFIG_FILE = "/redapp.xml"; //$NON-NLS-1$

	/**
	 * The names the authorization and statistics data services are registered under; process finds
	 * them by these names.
	 */
	private static final String AUTHORIZATION_DATA = com.zendanix.edge.cf.security.authorization.service.external.Service.AUTHORIZATION_DATA
			.getName();
	private static final String EVENT_AUTHORIZATION_DATA = com.zendanix.edge.cf.security.authorization.service.external.Service.EVENT_AUTHORIZATION_DATA
			.getName();
	private static final String FLOW_CONTROL_DATA = com.zendanix.edge.cf.stats.service.external.Service.FLOW_CONTROL_DATA
			.getName();

	private RegistryHelper() {
	}

	/**
	 * Registers the bundle from its descriptor under the given symbolic name. A bundle without a
	 * readable descriptor or without a red app is logged and left out.
	 *
	 * @param bundle the bundle holding /redapp.xml
	 * @param symbolicName the name the bundle is registered under
	 */
	public static void register(Bundle bundle, String symbolicName) {
		// Null when there is no /redapp.xml or it could not be read; a read failure is therefore
		// logged both in readCFBundle and here.
		CFBundle cfBundle = readCFBundle(bundle);
		// A descriptor without a red app is skipped completely: nothing is stored and nothing is
		// registered.
		if (cfBundle == null || cfBundle.getRedApp() == null) {
			getLogger().warning(Messages.bind(Messages.reading_config_error, symbolicName));
			return;
		}
		IRegisteringService registering = getRegisteringService();
		// Stored under symbolicName, but getCFBundle looks up by the bundle's own symbolic name,
		// so those lookups only find it when the two names match.
		registering.putCFBundle(symbolicName, cfBundle);

		// One context for all services and listeners of the bundle; the bundle id is stored as a
		// decimal string, for example 42 as "42".
		ExeContext context = new ExeContext();
		context.setPluginId(symbolicName);
		context.setBundleId(Long.toString(bundle.getBundleId()));
		for (Service service : cfBundle.getService()) {
			// Each service has its own try, so one failure is logged with the bundle and service
			// name and the loop goes on.
			try {
				registering.registerService(service.getName(), service.getActionCode(),
						new ServiceHolder(bundle, service.getHandlerName(), service.getActionCode(), service.getIgnore()),
						context);
			} catch (Exception e) {
				getLogger().warning(Messages.bind(Messages.registering_service_error,
						new Object[] { symbolicName, service.getName() }), e);
			}
		}
		// Listeners are handled the same way, and a failure is logged with the event filter.
		for (EventListener listener : cfBundle.getEventListener()) {
			try {
				registering.registerEvent(listener.getEventFilter(), listener.getState(), listener.getActionCode(),
						new ListenerHolder(bundle, listener.getHandlerClass(), listener.getIgnore()), context);
			} catch (Exception e) {
				getLogger().warning(
						Messages.bind(Messages.registering_listener_error,
							new Object[] { symbolicName, listener.getEventFilter() }), e);
			}
		}
		// Runs even when some services or listeners failed to register.
		registerAuthorizations(cfBundle, bundle);
	}

	/**
	 * Lets the service factories contributed by other plug-ins register their default services.
	 */
	public static void registerServicesForNonRedApps() {
		// Nothing catches here, so an exception from one factory ends the loop and reaches the
		// caller.
		for (IServiceFactory factory : Activator.getDefault().getFactoriesExtensionParser().getServiceFactories()) {
			factory.registerDefaultServices();
		}
	}

	/**
	 * Lets the listener factories contributed by other plug-ins register their default listeners.
	 */
	public static void registerEventListenersForNonRedApps() {
		for (IListenerFactory factory : Activator.getDefault().getFactoriesExtensionParser()
				.getEventListenerFactories()) {
			factory.registerDefaultListners();
		}
	}

	/**
	 * @return the registered descriptor of the bundle, or null when it is not registered
	 */
	public static CFBundle getCFBundle(Bundle bundle) {
		// Null when the bundle's symbolic name is not registered.
		return getRegisteringService().getCFBundle(bundle.getSymbolicName());
	}

	/**
	 * @return the red app id of a registered bundle, or null for a null or unregistered bundle
	 */
	public static String getRedAppId(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		CFBundle cfBundle = getCFBundle(bundle);
		// Null also when the stored descriptor has no red app.
		return (cfBundle != null && cfBundle.getRedApp() != null) ? cfBundle.getRedApp().getId() : null;
	}

	/**
	 * The action code of an emulator command: the command cut to at most length characters; null
	 * for a null command.
	 */
	public static String buildActionCode(String command, int length) {
		// For example, "ABCDE" with length 3 gives "ABC", and "AB" stays "AB"; length must not be
		// negative when command is longer than zero characters.
		if (command == null || command.length() <= length) {
			return command;
		}
		return command.substring(0, length);
	}

	/**
	 * Parses an XML text (namespace aware); null when it is not well-formed, which is logged.
	 */
	public static Document getXmlDocument(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Any DOCTYPE makes the parse fail, so such text returns null; if the parser does not
			// know this feature, setFeature throws and every call returns null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			// XInclude elements are not processed, and entity references are not expanded.
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			// A null xml makes the StringReader throw, which is caught, logged and returns null.
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			getLogger().warning("Could not parse the XML payload", e); //$NON-NLS-1$
			return null;
		}
	}

	private static CFBundle readCFBundle(Bundle bundle) {
		// With no descriptor it returns null without logging; register logs it.
		URL entry = bundle.getEntry(CONFIG_FILE);
		if (entry == null) {
			return null;
		}
		// the attribute names keep their underscores (handler_class, action_code): no name escaping
		XStream xstream = new XStream(new DomDriver("UTF-8", new NoNameCoder())); //$NON-NLS-1$
		// After the default security setup, types from CFBundle's package are allowed as well.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { CFBundle.class.getPackage().getName() + ".*" }); //$NON-NLS-1$
		// The data classes are loaded through this bundle's class loader.
		xstream.setClassLoader(RegistryHelper.class.getClassLoader());
		// Element and attribute names are read from CFBundle's annotations.
		xstream.processAnnotations(CFBundle.class);
		try (InputStream in = entry.openStream()) {
			// A root of another allowed type fails the cast; that failure is caught, logged and
			// returns null.
			return (CFBundle) xstream.fromXML(in);
		} catch (Exception e) {
			getLogger().warning(Messages.bind(Messages.reading_config_error, bundle.getSymbolicName()), e);
			return null;
		}
	}

	/**
	 * Hands the services and events the red app may call and post, and the flow control limits of
	 * the services, to the authorization and statistics data services.
	 */
	private static void registerAuthorizations(CFBundle cfBundle, Bundle bundle) {
		// register has already checked that the red app is present.
		String redAppId = cfBundle.getRedApp().getId();
		// Keyed by red app id and service name, so a second authorization for the same service
		// replaces the first.
		Map<AuthorizationKey, AuthorizationData> services = new HashMap<>();
		Map<CombinedKey, Stats> stats = new HashMap<>();
		for (Authorization authorization : cfBundle.getRedApp().getAuthorization()) {
			AuthorizationKey key = new AuthorizationKey(redAppId, authorization.getService());
			AuthorizationData data = new AuthorizationData(key);
			// Each entry carries the red app bundle's version as a string.
			data.setRedAppBundleVersion(bundle.getVersion().toString());
			List<String> actions = new ArrayList<>();
			for (ActionCode action : authorization.getActions()) {
				actions.add(action.getName());
			}
			data.setAction(actions);
			services.put(key, data);
			// without a limit no statistics are kept, and flow control refuses the calls
			if (authorization.getMetric() != null && authorization.getThreshold() != null) {
				// Keyed by red app id and service, like the authorization entry for the same
				// service.
				stats.put(new CombinedKey(redAppId, authorization.getService()), newStats(authorization));
			}
		}
		// Events get only a key and the bundle version; they have no action list.
		Map<AuthorizationKey, AuthorizationData> events = new HashMap<>();
		for (Event event : cfBundle.getEvent()) {
			AuthorizationKey key = new AuthorizationKey(redAppId, event.getId());
			AuthorizationData data = new AuthorizationData(key);
			data.setRedAppBundleVersion(bundle.getVersion().toString());
			events.put(key, data);
		}
		// Each data service is called only when there is data for it; a red app with no
		// authorizations and no events calls none of them.
		if (!services.isEmpty()) {
			process(AUTHORIZATION_DATA, new AuthorizationDataRequest(services));
		}
		if (!events.isEmpty()) {
			process(EVENT_AUTHORIZATION_DATA, new AuthorizationDataRequest(events));
		}
		if (!stats.isEmpty()) {
			process(FLOW_CONTROL_DATA, new StatsRequest(stats));
		}
	}

	/**
	 * The sampling interval comes from the metric and the overall threshold from the
	 * authorization; the start time is now. Only actions with their own threshold are added: for A
	 * with threshold 5 and B with none, only A goes in.
	 */
	private static Stats newStats(Authorization authorization) {
		Stats stats = new Stats();
		stats.setSamplingInterval(authorization.getMetric().getInterval());
		stats.setMaxThreshold(authorization.getThreshold());
		stats.setStartTime(System.currentTimeMillis());
		for (ActionCode action : authorization.getActions()) {
			if (action.getThreshold() != null) {
				stats.addActionCode(action.getName(), action.getThreshold());
			}
		}
		return stats;
	}

	/**
	 * Calls a registered data service directly, as the token service stores its tokens: the
	 * framework is still being initialized, so its runtime would wait for this thread.
	 */
	private static void process(String serviceName, IRequest request) {
		// Looked up by name in the core service registry.
		ServiceHolder holder = Activator.getDefault().getServiceRegistry().get(serviceName, null);
		if (holder == null || holder.getService() == null) {
			// A missing data service is logged and its data dropped, while registration itself
			// still finishes.
			getLogger().warning(Messages.bind(Messages.service_not_found, new Object[] { serviceName, null }));
			return;
		}
		// Runs on the calling thread, with a context that names the service and this plug-in as
		// the requestor.
		holder.getService().process(ServiceContextBuilder.create().withContextName(serviceName)
				.withRequestorId(Activator.PLUGIN_ID).withRequest(request).build());
	}

	private static IRegisteringService getRegisteringService() {
		return Activator.getDefault().getServiceReference(IRegisteringService.class);
	}

	private static ILoggerService getLogger() {
		// Needs the core Activator to be started, like every lookup here.
		return Activator.getDefault().getLoggerService();
	}
}
