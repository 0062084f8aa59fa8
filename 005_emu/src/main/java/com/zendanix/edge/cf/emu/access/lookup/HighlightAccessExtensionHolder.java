/*
 * Chooses one contribution to the com.zendanix.edge.cf.emu.highlights extension point. It returns
 * the contributor named by the local highlightAccessContributor property if that contributor is in
 * the list, and otherwise the one with the highest priority. Unlike the emulator access holder,
 * failures in the property lookup are not logged.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;
import com.zendanix.edge.platform.core.config.IConfigService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class HighlightAccessExtensionHolder extends AbstractExtensionHolder<HighlightAccessExtensionProxy>
{
	private static final String CONFIG_PROPERTY_NAME = "highlightAccessContributor";

	private class PriorityComparator implements Comparator<HighlightAccessExtensionProxy>
	{
		@Override
		public int compare(HighlightAccessExtensionProxy o1, HighlightAccessExtensionProxy o2)
		{
			// Sorts in ascending priority order; the order is reversed at the sort below.
			return o1.getPriority() - o2.getPriority();
		}
	}

	public String extensionName()
	{
		return "com.zendanix.edge.cf.emu.highlights"; //$NON-NLS-1$
	}

	protected HighlightAccessExtensionProxy transform(IConfigurationElement element) throws ExtensionProcessingException
	{
		return new HighlightAccessExtensionProxy(element);
	}

	public HighlightAccessExtensionProxy getSingleExtension() throws ExtensionProcessingException
	{
		// The sort below works on this local copy of the extension list.
		List<HighlightAccessExtensionProxy> list = new LinkedList<HighlightAccessExtensionProxy>(this.getAllExtensions());

		if (list.size() == 0)
		{
			throw new ExtensionProcessingException(ExtensionProcessingException.ExceptionCode.EXT_LESS_THAN_ONE);
		}

		try
		{
			IConfigService config = (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);
			String contributor = config.getLocalProperty(CONFIG_PROPERTY_NAME, Activator.PLUGIN_ID);

			for (HighlightAccessExtensionProxy ext : list)
			{
				if (contributor.equals(ext.getContributorName()))
				{
					return ext;
				}
			}

			// Thrown only to leave the try block; the empty catch swallows it, along with any
			// configuration failure, and selection moves on to priority order.
			throw new RuntimeException("No extension for contributor " + contributor);

		}
		catch (Exception e)
		{
			// fall back to the extension with the highest priority
		}

		// Example: priorities 10, 100 and 300 sort to 300, 100, 10, so the 300 contribution is
		// returned; an element without a priority attribute counts as 100.
		Collections.sort(list, Collections.reverseOrder(new PriorityComparator()));
		return list.get(0);
	}
}
