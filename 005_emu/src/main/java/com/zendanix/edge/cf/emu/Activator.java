/*
 * Bundle activator that publishes a ContextMaskingService as the IContextMaskingService and tracks
 * whichever ISRWRuntime service appears. It also gives the rest of the bundle shared access to
 * tokens, configuration and a single command registry. start must run before the accessors,
 * because it sets the static instance returned by getDefault and opens the tracker that
 * getSRWRuntimeService reads. stop clears the instance, closes the tracker and withdraws the
 * masking registration.
 */
package com.zendanix.edge.cf.emu;

import com.zendanix.edge.cf.core.masking.IContextMaskingService;
import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.emu.masking.ContextMaskingService;
import com.zendanix.edge.platform.core.common.plugin.base.AbstractEdgeBaseNonUIPlugin;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractEdgeBaseNonUIPlugin
{
	public static final String PLUGIN_ID = "com.zendanix.edge.cf.emu";

	private static final int DEFAULT_ACTION_CODE_LENGTH = 20;

	private static final String ACTION_CODE_LENGTH_KEY = "actionCodeLength";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside the bundle's active
	 * period.
	 */
	private static Activator plugin;

	private IAuthenticationTokenService tokenService;

	private ServiceTracker srwRuntimeTracker;

	private ServiceRegistration maskingServiceRegistration;

	private ISRWRuntime srwRuntimeService;

	private CommandsRegistry commandsRegistry;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;

		IContextMaskingService maskingService = new ContextMaskingService();
		maskingServiceRegistration = context.registerService(IContextMaskingService.class.getName(), maskingService, null);

		// With a null customizer the tracker simply holds whatever ISRWRuntime services are
		// registered, and it stays open until stop.
		srwRuntimeTracker = new ServiceTracker(context, ISRWRuntime.class.getName(), null);
		srwRuntimeTracker.open();

		ILoggerService logger = (ILoggerService) getServiceReference(ILoggerService.class);
		logger.info(getBundle().getSymbolicName() + " plug-in (" + getBundle().getVersion() + ") started");
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
		srwRuntimeTracker.close();
		maskingServiceRegistration.unregister();
	}

	public static Activator getDefault()
	{
		return plugin;
	}

	public String getToken()
	{
		// The token service is looked up once and then reused, but the token itself is fetched
		// anew on every call.
		if (tokenService == null)
		{
			tokenService = (IAuthenticationTokenService) getServiceReference(IAuthenticationTokenService.class);
		}

		return tokenService.getToken();
	}

	public ISRWRuntime getSRWRuntimeService()
	{
		if (srwRuntimeService == null)
		{
			// A null result from the tracker is not cached, so later calls keep asking until a
			// runtime service exists; once found, it is kept even if the tracker later loses it.
			srwRuntimeService = (ISRWRuntime) srwRuntimeTracker.getService();
		}
		return srwRuntimeService;
	}

	public int getActionCodeLength()
	{
		// Configuration is read on every call rather than cached. If the key is missing, a warning
		// is logged and 20 is returned.
		IConfigService configService = (IConfigService) getDefault().getServiceReference(IConfigService.class);
		int actionCodeLength = DEFAULT_ACTION_CODE_LENGTH;
		try
		{
			actionCodeLength = configService.getLocalPropertyAsLong(ACTION_CODE_LENGTH_KEY, PLUGIN_ID).intValue();
		}
		catch (ConfigKeyNotFoundException e)
		{
			ILoggerService logger = (ILoggerService) getServiceReference(ILoggerService.class);
			logger.warning("Couldn't retrieve a property: " + ACTION_CODE_LENGTH_KEY + ", using a default value: "
					+ DEFAULT_ACTION_CODE_LENGTH, e);
			actionCodeLength = DEFAULT_ACTION_CODE_LENGTH;
		}
		return actionCodeLength;
	}

	public CommandsRegistry getCommandsRegistry()
	{
		// Only one registry exists per activator; it is created on first request, so all callers
		// share its entries.
		if (commandsRegistry == null)
		{
			commandsRegistry = new CommandsRegistry();
		}
		return commandsRegistry;
	}
}
