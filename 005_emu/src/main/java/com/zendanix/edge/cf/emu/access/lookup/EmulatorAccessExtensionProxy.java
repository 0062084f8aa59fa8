/*
 * Wraps one configuration element of the emulator access extension point. It reads the element's
 * name and priority attributes and creates the contributed EmulatorAccess implementation on
 * demand.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.emu.access.EmulatorAccess;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class EmulatorAccessExtensionProxy extends AbstractExtensionProxy
{
	public String getName()
	{
		return this.getElement().getAttribute("name");
	}

	public int getPriority()
	{
		// 100 is used when the attribute is absent or not an integer; for example, "high" logs a
		// warning and yields 100, while "250" yields 250.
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

	public EmulatorAccess getClassInstance() throws ExtensionProcessingException
	{
		EmulatorAccess provider = null;

		try
		{
			// Each call creates a new instance from the element's class attribute. A CoreException
			// is rethrown as an ExtensionProcessingException for the locator to handle.
			provider = (EmulatorAccess) this.getElement().createExecutableExtension("class");
		}
		catch (CoreException e)
		{
			throw new ExtensionProcessingException("Cannot instantiate 'class' attribute from 'emulatorAccess' extension", e);
		}

		return provider;
	}

	public EmulatorAccessExtensionProxy(IConfigurationElement element)
	{
		super(element);
	}

}
