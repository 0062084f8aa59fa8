/*
 * Bundle activator for the host plug-in. On start it publishes itself as the shared instance,
 * fetches the logger and registers error reporters for the host, aggregated-response host, SDS and
 * locking services; stop clears the shared instance. It also hands out an authentication token and
 * a host timeout, each fetched lazily on first use and then cached. getHostTimeout relies on start
 * having run, since it reads the shared instance and the logger.
 */
package com.zendanix.edge.cf.host.internal;

import com.zendanix.edge.cf.core.registry.error.IWorkflowServiceErrorReporterRegistry;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.host.locking.LockServiceErrorReporter;
import com.zendanix.edge.cf.host.sds.service.SDSConnectorErrorReporter;
import com.zendanix.edge.cf.host.service.HostConnectorErrorReporter;
import com.zendanix.edge.cf.host.service.external.Services;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractEdgeBaseNonUIPlugin {
	
	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.host"; //$NON-NLS-1$
	
	private static final String HOST_SERVICE_TIMEOUT_KEY="lock.request.timeout";
	
	private static final long DEFAULT_HOST_TIMEOUT=60L;
	
	private static Activator plugin;
	
	/**
	 * Null until the first getHostTimeout call; after that the cached value, from config or the
	 * default, is returned without rereading config.
	 */
	private Long hostTimeout;

	private IAuthenticationTokenService tokenService;

	private ILoggerService logger;
	
	

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		logger = (ILoggerService) getServiceReference(ILoggerService.class);

		IWorkflowServiceErrorReporterRegistry workflowServiceErrorReporterRegistry = (IWorkflowServiceErrorReporterRegistry) getServiceReference(IWorkflowServiceErrorReporterRegistry.class);
		workflowServiceErrorReporterRegistry.add(Services.HOST_CONNECTOR.getName(),new HostConnectorErrorReporter());
		// The aggregated-response connector gets its own instance of the same reporter class that
		// the plain host connector uses.
		workflowServiceErrorReporterRegistry.add(Services.AGGREGATED_RESPONSE_HOST_CONNECTOR.getName(),new HostConnectorErrorReporter());
		workflowServiceErrorReporterRegistry.add(Services.SDS_CONNECTOR.getName(), new SDSConnectorErrorReporter());
		workflowServiceErrorReporterRegistry.add(Services.LOCKING.getName(), new LockServiceErrorReporter());
		logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the parent stop runs, so getDefault returns null
		// from then on.
		plugin=null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	
	public String getToken() {
		if (tokenService == null) {
			// The token service is looked up once and kept; later calls reuse the cached
			// reference.
			tokenService = (IAuthenticationTokenService)Activator.this.getServiceReference(IAuthenticationTokenService.class);
        }
        return tokenService.getToken();
    }
	
	public long getHostTimeout(){
		if (hostTimeout == null){
			try {
				// Reads lock.request.timeout under this plug-in's id; a missing key falls back to
				// 60, and either value is cached in hostTimeout.
				hostTimeout = ((IConfigService) Activator.getDefault().getServiceReference(IConfigService.class)).getLocalPropertyAsLong(HOST_SERVICE_TIMEOUT_KEY, Activator.PLUGIN_ID);
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Host service timeout was not found - default value= "+DEFAULT_HOST_TIMEOUT+ " will be used instead");
				hostTimeout = DEFAULT_HOST_TIMEOUT;
			}
		}
		return hostTimeout;
	}
	
}
