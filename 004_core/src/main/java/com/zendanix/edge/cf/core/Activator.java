/*
 * Starts the communication framework bundle. On start it builds the translator, the shutdown
 * service, the service, event and bundle registries and the runtime, and publishes them as OSGi
 * services; the rest of the setup runs on a background thread. That thread fetches flow services,
 * registers services from a fixed set of bundles and from every extension of the redapp extension
 * point, stores action codes as runtime config properties and refreshes the translator mapping.
 * Its finally block sets frameworkInitialized, wakes threads blocked in
 * waitForFrameworkInitialization (which the runtime gets as a callback) and starts status
 * listeners. stop unregisters the registrations and clears the shared instance.
 */
package com.zendanix.edge.cf.core;

import com.zendanix.edge.cf.common.shutdown.IShutdownService;
import com.zendanix.edge.cf.common.translator.IRedAppIDTranslatorService;
import com.zendanix.edge.cf.core.flow.ICfFlowExecutable;
import com.zendanix.edge.cf.core.helper.CfStatusExtensionParser;
import com.zendanix.edge.cf.core.helper.FactoriesExtensionParser;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.core.listeners.ICfStatusListener;
import com.zendanix.edge.cf.core.registry.CFBundlesRegistry;
import com.zendanix.edge.cf.core.registry.EventRegistry;
import com.zendanix.edge.cf.core.registry.ICfFlowRegistry;
import com.zendanix.edge.cf.core.registry.IRegisteringService;
import com.zendanix.edge.cf.core.registry.ServiceRegistry;
import com.zendanix.edge.cf.core.registry.error.IS02ErrorStateService;
import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.core.shutdown.services.ShutdownService;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.core.token.internal.IExtendedAuthenticationTokenService;
import com.zendanix.edge.cf.core.token.service.AuthenticationTokenServiceFactory;
import com.zendanix.edge.cf.core.translator.service.RedAppIDTranslatorService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBasePlugin;
import com.zendanix.edge.platform.core.config.IConfigService;

import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractEdgeBasePlugin {

	/**
	 * These three bundle names are registered on the background thread only if Platform.getBundle
	 * finds the bundle installed.
	 */
	private static final String FLOW_CONTROL_BUNDLE = "com.zendanix.edge.cf.stats";

	private static final String AUTHORIZATION_BUNDLE = "com.zendanix.edge.cf.security.authorization";

	private static final String AUTHENTICATION_BUNDLE = "com.zendanix.edge.cf.security.authentication";

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.core"; //$NON-NLS-1$

	/**
	 * OSGi service names are the fully qualified interface names, so consumers look the services
	 * up by interface.
	 */
	private static final String SRWRUNTIME_SERVICE = ISRWRuntime.class.getName();

	private static final String AUTHENTICATION_TOKEN_SERVICE = IAuthenticationTokenService.class.getName();
	private static final String EXT_AUTHENTICATION_TOKEN_SERVICE = IExtendedAuthenticationTokenService.class.getName();
	private static final String SHUTDOWN_SERVICE = IShutdownService.class.getName();
	private static final String TRANSLATOR_SERVICE = IRedAppIDTranslatorService.class.getName();
	private static final String SRW_COMMUNICATION = ISRWCommunication.class.getName();

	// The shared instance
	private static Activator plugin;

	/**
	 * Registrations are kept only so that stop can unregister them.
	 */
	private ServiceRegistration serviceRegistration;
	private ServiceRegistration authenticationTokenServiceRegistration;
	private ServiceRegistration extAuthenticationTokenServiceRegistration;
	private ServiceRegistration shutdownServiceRegistration;
	private ServiceRegistration translatorServiceRegistration;
	private ServiceRegistration communicationServiceRegistration;
	private ServiceRegistry serviceRegistry;
	private EventRegistry eventRegistry;
	private CFBundlesRegistry cfBundleRegistry;
	private ISRWRuntime srwRuntime;
	private ShutdownService shutdownService;
	private IRedAppIDTranslatorService translatorService;
	private IRegisteringService registeringService;
	private ServiceRegistration registerServiceRegistration;
	private FactoriesExtensionParser factoriesExtensionParser;
	private CfStatusExtensionParser cfStatusExtensionParser;

	/**
	 * Guarded by this instance's monitor: it is written inside synchronized (Activator.this) on
	 * the init thread and read in the synchronized waitForFrameworkInitialization.
	 */
	private Boolean frameworkInitialized = false;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Must run first, because it creates srwRuntime, shutdownService and translatorService,
		// which the following register calls publish; called earlier, they would still be null.
		initializeSRWRuntime(context);
		registerRuntimeService(context);
		// The same token factory is passed to the communication service, so both services share
		// one factory instance.
		AuthenticationTokenServiceFactory factory = registerAuthenticationTokenService(context);

		registerCommunicationService(context, factory, srwRuntime);
		registerShutdownService(context);
		registerTranslatorService(context);

		// Extension and bundle processing runs off the start thread, so start returns before it
		// finishes; callers that need it complete block in waitForFrameworkInitialization.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				fetchAllFlowServices(context);
				registerServicesForBundle(AUTHENTICATION_BUNDLE);
				registerServicesForBundle(AUTHORIZATION_BUNDLE);
				registerServicesForBundle(FLOW_CONTROL_BUNDLE);
				RegistryHelper.register(Activator.this.getBundle(), Activator.PLUGIN_ID);
				processBundles();
				RegistryHelper.registerServicesForNonRedApps();
				RegistryHelper.registerEventListenersForNonRedApps();
				translatorService.refreshMapping();
				} finally {
				// Being in finally, the flag is set and waiters are released even if a step above
				// throws; otherwise waitForFrameworkInitialization would block forever.
				synchronized (Activator.this) {
					frameworkInitialized = true;
					Activator.this.notifyAll();

					// Called while holding the lock, but each listener's initialized() runs on its
					// own new thread, so listeners never execute under this monitor.
					notifyCfInitListeners();
				}
				}
				// Reached only when the try block completed; if a step threw, the exception
				// propagates after the finally and this line is skipped.
				getLoggerService().info("Communication Framework has been initialized");
			}

		}).start();

		getLoggerService().info(getBundle().getSymbolicName() + " plug-in (" + getBundleVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The null checks let stop proceed for any registration that start never reached.
		if (this.serviceRegistration != null) {
			this.serviceRegistration.unregister();
		}

		if (authenticationTokenServiceRegistration != null) {
			authenticationTokenServiceRegistration.unregister();
		}

		if (extAuthenticationTokenServiceRegistration != null) {
			extAuthenticationTokenServiceRegistration.unregister();
		}
		if (shutdownServiceRegistration != null) {
			shutdownServiceRegistration.unregister();
		}

		if (translatorServiceRegistration != null) {
			translatorServiceRegistration.unregister();
		}
		if (null != this.communicationServiceRegistration) {
			communicationServiceRegistration.unregister();
		}
		this.registerServiceRegistration.unregister();

		plugin = null;
		super.stop(context);

	}

	/**
	 * Loops on the flag rather than waiting once, so a spurious wakeup goes back to waiting; an
	 * interrupt is only logged and the wait continues until the flag is set.
	 */
	public synchronized void waitForFrameworkInitialization(){
		while (!frameworkInitialized) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				getLoggerService().warning("Error occured while waiting for CF initialization", e);
			}
		}
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the serviceRegistry
	 */
	public ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	/**
	 * @return the eventRegistry
	 */
	public EventRegistry getEventRegistry() {
		return eventRegistry;
	}

	/**
	 * @return the cfBundleRegistry
	 */
	public CFBundlesRegistry getCfBundleRegistry() {
		return cfBundleRegistry;
	}

	/**
	 * Looked up through the service reference on every call instead of being cached in a field.
	 */
	public ICfFlowRegistry getWorkFlowRegistry() {
		return (ICfFlowRegistry) getServiceReference(ICfFlowRegistry.class);
	}

	/**
	 * @return the shutdownService
	 */
	public ShutdownService getShutdownService() {
		return shutdownService;
	}

	public ISRWRuntime getSRWRuntime() {
		return srwRuntime;
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public FactoriesExtensionParser getFactoriesExtensionParser() {
		if (this.factoriesExtensionParser == null) {
			factoriesExtensionParser = new FactoriesExtensionParser();
		}
		return factoriesExtensionParser;
	}

	/**
	 * A bundle that is not installed is skipped without any log.
	 */
	private void registerServicesForBundle(String bundleSymbolicName) {
		Bundle bundle = Platform.getBundle(bundleSymbolicName);
		if (bundle != null) {
			RegistryHelper.register(bundle, bundleSymbolicName);
		}
	}

	private void initializeSRWRuntime(BundleContext context) {
		this.translatorService = new RedAppIDTranslatorService();

		shutdownService = new ShutdownService(translatorService);

		this.serviceRegistry = new ServiceRegistry(this.shutdownService);
		this.eventRegistry = new EventRegistry(this.shutdownService);
		this.cfBundleRegistry = new CFBundlesRegistry();

		this.registeringService = new RegisteringService(serviceRegistry, eventRegistry, cfBundleRegistry);

		registerServiceRegistration = context.registerService(IRegisteringService.class.getName(), registeringService,
				null);

		// The wait is passed as a lambda so the runtime can block until the background
		// initialization completes; the flow registry and error services are resolved once, here
		// at start.
		srwRuntime = new SRWRuntime(() -> waitForFrameworkInitialization(), 
				getWorkFlowRegistry(), getLoggerService(), 
				(IWorkflowServiceErrorReporterRegistry) getServiceReference(IWorkflowServiceErrorReporterRegistry.class),
				(IS02ErrorStateService) getServiceReference(IS02ErrorStateService.class));
	}

	private void registerRuntimeService(BundleContext context) {
		this.authenticationTokenServiceRegistration = context.registerService(SRWRUNTIME_SERVICE, srwRuntime, null);
		this.extAuthenticationTokenServiceRegistration = context.registerService(SRWRUNTIME_SERVICE, srwRuntime, null);

	}

	private void registerCommunicationService(BundleContext context,
			AuthenticationTokenServiceFactory factory, ISRWRuntime runtime) {
		SRWCommunicationFactory srwComFactory = new SRWCommunicationFactory(factory, srwRuntime);
		this.communicationServiceRegistration = context.registerService(SRW_COMMUNICATION, srwComFactory, null);

	}

	private AuthenticationTokenServiceFactory registerAuthenticationTokenService(BundleContext context) {
		AuthenticationTokenServiceFactory factory = new AuthenticationTokenServiceFactory();
		this.authenticationTokenServiceRegistration = context.registerService(AUTHENTICATION_TOKEN_SERVICE, factory,
				null);
		this.extAuthenticationTokenServiceRegistration = context.registerService(EXT_AUTHENTICATION_TOKEN_SERVICE,
				factory, null);
		return factory;
	}

	private void registerShutdownService(BundleContext context) {
		this.shutdownServiceRegistration = context.registerService(SHUTDOWN_SERVICE, shutdownService, null);
	}

	private void registerTranslatorService(BundleContext context) {
		this.translatorServiceRegistration = context.registerService(TRANSLATOR_SERVICE, this.translatorService, null);
	}

	private void processBundles() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		// Each extension's namespace identifier is used as a bundle symbolic name; extensions
		// whose bundle cannot be found are skipped.
		IExtensionPoint extensionPoint = reg.getExtensionPoint("com.zendanix.edge.cf.redapp");

		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions) {
			String namespace = extension.getNamespaceIdentifier();
			Bundle bundle = Platform.getBundle(namespace);
			if(bundle != null)
				RegistryHelper.register(bundle, namespace);
		}
		// Must follow registration of all bundles, because the action codes are read from
		// serviceRegistry and written to config as comma-separated runtime properties.
		loadActionCodes("EMU_COMMAND", "emuCommands");
		loadActionCodes("EMU_RESPONSE", "markupCommands");
	}

	/**
	 * Synchronized lazy creation, so concurrent callers get one parser instance.
	 */
	private synchronized CfStatusExtensionParser getCfStatusExtensionParser() {
		if (this.cfStatusExtensionParser == null) {
			this.cfStatusExtensionParser = new CfStatusExtensionParser();
		}
		return this.cfStatusExtensionParser;
	}

	private void loadActionCodes(String command, String propertyName) {
		List<String> actionCodes = this.serviceRegistry.getActionCodes(command);
		String markupCommands = convertListToString(actionCodes);

		IConfigService config = (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);
		config.setRuntimeProperty(propertyName, markupCommands);
	}

	/**
	 * Joins with commas and drops the trailing one, e.g. ["A","B"] builds "A,B," and returns
	 * "A,B"; an empty list returns "".
	 */
	private String convertListToString(List<String> items) {
		String result = "";

		for (String item : items) {
			result = result + item + ",";
		}

		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	private void notifyCfInitListeners() {
		for (ICfStatusListener listener : this.getCfStatusExtensionParser().getListeners()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					listener.initialized();
				}

			}).start();
		}
	}

	/**
	 * An InvalidSyntaxException is logged and ends the fetch early; the filter here is null.
	 */
	private void fetchAllFlowServices(BundleContext context) {
		ServiceReference<?>[] serviceReferences = null;
		try {
			 serviceReferences = context.getAllServiceReferences(ICfFlowExecutable.class.getName(), null);
		} catch (InvalidSyntaxException e) {
			getLoggerService().severe("Couldn't fetch flow services");
			return;
		}
		// null when no flow services are registered
		if (serviceReferences == null) {
			return;
		}
		for(ServiceReference<?> reference : serviceReferences) {
			if(Objects.nonNull(reference)) {
				context.ungetService(reference);
				// Getting each service makes the framework supply the flow instance; the instance
				// is then logged by its toString.
				ICfFlowExecutable flow = (ICfFlowExecutable) context.getService(reference);
				getLoggerService().info("Fetched flow " + flow.toString());
			}
		}
	}
}
