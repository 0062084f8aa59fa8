/*
 * Process-wide singleton that resolves and caches the EmulatorAccess implementation. It rescans
 * contributions through ExtensionAdvisor, picks one with EmulatorAccessExtensionHolder and
 * instantiates it.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.Messages;
import com.zendanix.edge.cf.emu.access.EmulatorAccess;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionAdvisor;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class EmulatorAccessLocator
{
	private EmulatorAccess emulatorAccessProvider;

	private static EmulatorAccessLocator instance = new EmulatorAccessLocator();

	private EmulatorAccessLocator()
	{

	}

	public static EmulatorAccessLocator getInstance()
	{
		return instance;
	}

	/**
	 * With forceSearch false and a provider cached, the cached provider is returned without a
	 * rescan; the holder and advisor are still built on every call but are used only when a search
	 * runs.
	 */
	public EmulatorAccess findEmulatorAccessProvider(boolean forceSearch)
	{
		EmulatorAccessExtensionHolder holder = new EmulatorAccessExtensionHolder();
		ExtensionAdvisor<EmulatorAccessExtensionProxy> advisor = new ExtensionAdvisor<EmulatorAccessExtensionProxy>(holder);

		if (forceSearch || emulatorAccessProvider == null)
		{
			try
			{
				advisor.reprocess();
				emulatorAccessProvider = holder.getSingleExtension().getClassInstance();
			}
			catch (ExtensionProcessingException exc)
			{
				// Clearing the cache makes the next call search again even without forceSearch;
				// callers get null until a search succeeds.
				emulatorAccessProvider = null;
				ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
				// If the logger service is unavailable, the failure goes to standard error
				// instead.
				if (logger != null)
				{
					logger.warning(Messages.emulator_access_provider_instantiation_error, exc);
				}
				else
				{
					exc.printStackTrace();
				}
			}
		}

		return emulatorAccessProvider;

	}
}
