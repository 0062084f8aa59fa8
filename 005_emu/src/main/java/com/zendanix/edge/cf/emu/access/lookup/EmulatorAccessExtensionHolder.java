/*
 * Chooses one contribution to the com.zendanix.edge.cf.emu.access extension point. The contributor
 * named by the local emulatorAccessContributor property wins; otherwise the contribution with the
 * highest priority is returned. transform wraps each element as an EmulatorAccessExtensionProxy,
 * and getSingleExtension reads them through getAllExtensions.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class EmulatorAccessExtensionHolder extends AbstractExtensionHolder<EmulatorAccessExtensionProxy>
{
	private static final String CONFIG_PROPERTY_NAME = "emulatorAccessContributor";

	private static final String EMULATOR_ACCESS_EXTENSION_POINT = "com.zendanix.edge.cf.emu.access";

	private class PriorityComparator implements Comparator<EmulatorAccessExtensionProxy>
	{
		@Override
		public int compare(EmulatorAccessExtensionProxy o1, EmulatorAccessExtensionProxy o2)
		{
			// Sorts in ascending priority order; the caller wraps this comparator in reverseOrder
			// to put the highest priority first.
			return o1.getPriority() - o2.getPriority();
		}
	}

	public String extensionName()
	{
		return EMULATOR_ACCESS_EXTENSION_POINT;
	}

	protected EmulatorAccessExtensionProxy transform(IConfigurationElement element) throws ExtensionProcessingException
	{
		return new EmulatorAccessExtensionProxy(element);
	}

	public EmulatorAccessExtensionProxy getSingleExtension() throws ExtensionProcessingException
	{
		// The sort below works on this local copy of the extension list.
		List<EmulatorAccessExtensionProxy> list = new LinkedList<EmulatorAccessExtensionProxy>(this.getAllExtensions());

		if (list.size() == 0)
		{
			throw new ExtensionProcessingException(ExtensionProcessingException.ExceptionCode.EXT_LESS_THAN_ONE);
		}

		try
		{
			IConfigService config = (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);

			String contributor = config.getLocalProperty(CONFIG_PROPERTY_NAME, Activator.PLUGIN_ID);

			for (EmulatorAccessExtensionProxy ext : list)
			{
				if (contributor.equals(ext.getContributorName()))
				{
					return ext;
				}
			}

			// Thrown only to reach the catch block, which logs the message at info level and falls
			// through to the priority choice. Any other failure in the lookup, such as a null
			// property value, takes the same path.
			throw new RuntimeException("No extension for contributor " + contributor);
		}
		catch (Exception e)
		{
			ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
			logger.info(e.getMessage());
		}

		// Example: priorities 50 and 200 plus one element with no attribute (counted as 100) sort
		// to 200, 100, 50, so the 200 contribution is returned; the sort is stable, so ties keep
		// their listed order.
		Collections.sort(list, Collections.reverseOrder(new PriorityComparator()));
		return list.get(0);
	}
}
