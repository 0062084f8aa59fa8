/*
 * Manages this bundle's OSGi lifecycle and gives the rest of the bundle access to its services.
 * start stores the context and a static self-reference, then opens trackers for the logger,
 * platform proxy and proxy-mapping services. It then creates one RestService and one
 * ConnectionDetailsService and registers each under its interface name. stop clears the static
 * reference, unregisters both services and closes trackers. Other code reaches everything through
 * getDefault() and the getters, which only make sense between start and stop; getDefault returns
 * null outside that window.
 */
package com.zendanix.edge.platform.core.rest;

import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.monitor.IConnectionDetailsService;
import com.zendanix.edge.platform.core.rest.monitor.service.ConnectionDetailsService;
import com.zendanix.edge.platform.core.rest.services.RestService;

import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 */
@SuppressWarnings( "PMD.LawOfDemeter" )
public class Activator implements BundleActivator 
{
	/**
	 * Service names are the fully qualified interface names, because both registerService and the
	 * String-based ServiceTracker constructor identify services by that class name.
	 */
	private static final String                REST_SERVICE         = IRestService.class.getName();
	private static final String                LOGGER_SERVICE       = ILoggerService.class.getName();
	private static final String                PROXY_SERVICE        = org.eclipse.core.net.proxy.IProxyService.class.getName();
	private static final String                PROXY_MAPPING_SERVICE= IProxyMappingService.class.getName();
	private static final String                CONNECTION_DETAILS_SERVICE = IConnectionDetailsService.class.getName();
	
	/**
	 * Assigned once in start from the logger tracker and reused by stop, so both lifecycle
	 * messages go to the logger found at start time rather than a fresh lookup.
	 */
	private static ILoggerService logger;
	/**
	 * Set at the start of start and cleared first thing in stop, so getDefault returns null before
	 * the bundle starts and after it stops.
	 */
	private static Activator                      instance;
	
	/**
	 * The same object that is registered in the OSGi registry, so getRestService and registry
	 * lookups hand out one shared instance.
	 */
	private IRestService                          service;
	
	private ConnectionDetailsService              connectionDetailsService;
	
	private ServiceRegistration                   serviceRegistration;
	private ServiceRegistration                   connectionDetailsServiceRegistration;
	private ServiceTracker                        loggerServiceTracker;
	private ServiceTracker                        proxyServiceTracker;
	private ServiceTracker                        proxyMappingServiceTracker;
	
	private BundleContext                         bundleContext;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
    @SuppressWarnings( "PMD.UnusedFormalParameter" )
	public void start( final BundleContext context ) throws Exception
	{
		// Kept so getServiceReference and getBundleSymbolicName can use the context after start
		// returns; both depend on start having run.
		bundleContext        = context;
		instance             = this;

		// initialize trackers for our services
		loggerServiceTracker = new ServiceTracker( context, LOGGER_SERVICE, null );
		// Each tracker is opened immediately because a ServiceTracker that has not been opened
		// returns null from getService.
		loggerServiceTracker.open();
	
		proxyServiceTracker  = new ServiceTracker( context, PROXY_SERVICE, null );
		proxyServiceTracker.open();
		
		proxyMappingServiceTracker  = new ServiceTracker( context, PROXY_MAPPING_SERVICE, null );
		proxyMappingServiceTracker.open();
		
		// Fetched only after the logger tracker is open; this is the single place the static
		// logger is assigned.
		logger = getLoggerService();
		
		// The version comes from the Bundle-Version manifest header, read through
		// getBundleVersion.
		logger.info( "RESTful WebServices Framework (" + getBundleVersion( context ) + ") plug-in starting" );
		
		// create our embedded service and register it with the OSGi registry
		service = new RestService();
		// Registered with no properties; the returned registration is kept because stop needs it
		// to remove the service.
		serviceRegistration = context.registerService( REST_SERVICE, service, null );
		
		connectionDetailsService = new ConnectionDetailsService();
        // Same pattern as the REST service: the registration handle is kept for unregistering in
        // stop.
        connectionDetailsServiceRegistration = context.registerService( CONNECTION_DETAILS_SERVICE, connectionDetailsService, null );        
        
        logger.info( "RESTful WebServices Framework (" + getBundleVersion( context ) + ") plug-in started" );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
    @SuppressWarnings( "PMD.UnusedFormalParameter" )
	public void stop( final BundleContext context ) throws Exception
	{
		// Cleared before teardown so callers of getDefault stop receiving an activator whose
		// services are being removed.
		instance = null;
		
		// Services are unregistered before the trackers close, mirroring start in reverse.
		serviceRegistration.unregister();
		connectionDetailsServiceRegistration.unregister();
		loggerServiceTracker.close();
		proxyServiceTracker.close(); 
	
		// Uses the logger reference captured in start, so this still reaches that logger object
		// after its tracker has been closed.
		logger.info( "RESTful WebServices Framework (" + getBundleVersion( context ) + ") plug-in stopped" );

	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the activator
	 */
	public static Activator getDefault()
	{
		return instance;
	}

	/**
	 * Returns the Logger service
	 * 
	 * @return ILoggerService the service
	 */
	public ILoggerService getLoggerService()
	{
		// Returns whichever logger service the tracker currently holds, or null when none is
		// registered.
		return (ILoggerService)loggerServiceTracker.getService();
	}

	/**
	 * Returns the platform specific Proxy service
	 * 
	 * @return IProxyService the service
	 */
	public IProxyService getProxyService()
	{
		return (IProxyService)proxyServiceTracker.getService();
	}

	/**
	 * Returns the proxy mapping service
	 * 
	 * @return IProxyMappingService the service
	 */
	public IProxyMappingService getProxyMappingService()
	{
		return (IProxyMappingService)proxyMappingServiceTracker.getService();
	}
	
	/**
	 * Returns our Rest service
	 * 
	 * @return IRestService the service
	 */
	public IRestService getRestService()
	{
		// Returns the instance created in start directly, without going through the service
		// registry.
		return service;
	}

	private String getBundleVersion( final BundleContext context )
	{
		// Headers are a Dictionary, hence the cast; the result is null if the manifest has no
		// Bundle-Version entry.
		return (String)context.getBundle().getHeaders().get( "Bundle-Version" );
	}

	/**
	 * Returns the connection details service
	 * @return the service
	 */
	public IConnectionDetailsService getConnectionDetailsService()
	{
		// Exposes the concrete instance created in start, typed as its interface.
		return connectionDetailsService;
	}
	
	/**
	 * 
	 * @param serviceInterface the service interface class,
	 * @return the requested service.
	 */
	public <E> E getServiceReference(final Class<E> serviceInterface)
	{
		final BundleContext context = getBundleContext();
		// bundleContext is null until start has run, so lookups made earlier yield null instead of
		// failing.
		if(context == null)
		{
			return null;
		}
		
		// Looks up by the interface's fully qualified name; when several services match, OSGi
		// returns the highest-ranked one.
		final ServiceReference serviceReference = context.getServiceReference(serviceInterface.getName());
		if(serviceReference == null)
		{
			return null;
		}
		
		context.ungetService(serviceReference);
		
		// Unchecked cast to the caller's requested type E.
		return (E) context.getService(serviceReference);
	}
	
	/**
	 * The context
	 * @return the context.
	 */
	private BundleContext getBundleContext()
	{
		return bundleContext;
	}
	
	/**
	 * @return the bundlename
	 */
	public String getBundleSymbolicName()
	{
		// Requires start to have run, since the context is only assigned there.
		return getBundleContext().getBundle().getSymbolicName();
	}

}
