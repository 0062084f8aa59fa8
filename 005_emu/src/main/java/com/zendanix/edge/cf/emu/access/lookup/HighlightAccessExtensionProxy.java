/*
 * Wraps one configuration element of the highlights extension point. It exposes the element's name
 * and priority attributes and creates the contributed HighlightAccess implementation.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.access.HighlightAccess;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class HighlightAccessExtensionProxy extends AbstractExtensionProxy
{
	public HighlightAccessExtensionProxy(IConfigurationElement element)
	{
		super(element);
	}

	public String getName()
	{
		return this.getElement().getAttribute("name"); //$NON-NLS-1$
	}

	public HighlightAccess getClassInstance() throws ExtensionProcessingException
	{

		HighlightAccess provider = null;

		try
		{
			// A new instance is made from the class attribute on each call. A CoreException
			// becomes an ExtensionProcessingException, which the locator logs before returning
			// null.
			provider = (HighlightAccess) this.getElement().createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			throw new ExtensionProcessingException("Cannot instantiate 'class' attribute from 'highlightAccess' extension", e);
		}

		return provider;
	}

	public int getPriority()
	{
		// An absent or non-numeric attribute gives 100; for example, "abc" logs a warning and
		// returns 100, while "-5" returns -5 and so ranks below the default.
		int priority = 100;
		String value = getElement().getAttribute("priority");

		if (value != null)
		{
			try
			{
				priority = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
				logger.warning("Incorrect priority parameter " + value);
			}
		}
		return priority;
	}

}
