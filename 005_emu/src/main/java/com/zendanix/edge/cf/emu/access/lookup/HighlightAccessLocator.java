/*
 * Singleton that resolves and caches the HighlightAccess implementation. It rescans highlights
 * contributions through ExtensionAdvisor and chooses one with HighlightAccessExtensionHolder.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.Messages;
import com.zendanix.edge.cf.emu.access.HighlightAccess;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionAdvisor;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class HighlightAccessLocator
{
	private HighlightAccess highlightAccessProvider;

	private static HighlightAccessLocator instance = new HighlightAccessLocator();

	private HighlightAccessLocator()
	{

	}

	public static HighlightAccessLocator getInstance()
	{
		return instance;
	}

	/**
	 * Without forceSearch, a cached provider is returned as is; a fresh holder and advisor are
	 * built on each call but are used only when a search runs.
	 */
	public HighlightAccess findHighlightAccessProvider(boolean forceSearch)
	{
		HighlightAccessExtensionHolder holder = new HighlightAccessExtensionHolder();
		ExtensionAdvisor<HighlightAccessExtensionProxy> advisor = new ExtensionAdvisor<HighlightAccessExtensionProxy>(holder);

		if (forceSearch || highlightAccessProvider == null)
		{
			try
			{
				advisor.reprocess();
				highlightAccessProvider = holder.getSingleExtension().getClassInstance();
			}
			catch (ExtensionProcessingException exc)
			{
				// The cache is reset so the next call searches again; until a search succeeds,
				// callers receive null.
				highlightAccessProvider = null;
				ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
				if (logger != null)
				{
					// The warning uses the same message text as the emulator access locator;
					// without a logger, the stack trace goes to standard error.
					logger.warning(Messages.emulator_access_provider_instantiation_error, exc);
				}
				else
				{
					exc.printStackTrace();
				}
			}
		}

		return highlightAccessProvider;

	}
}
