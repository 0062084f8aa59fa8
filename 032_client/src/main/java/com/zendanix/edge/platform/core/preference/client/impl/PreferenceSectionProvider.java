/*
 * Gathers UI preference sections contributed through an extension point and returns those whose
 * container attribute matches the requested one, sorted by their priority. For each configuration
 * element it creates the section, compares the container and wraps the match with its parsed
 * priority in a ComparableSection. Elements that fail to instantiate or have a non-numeric
 * priority are logged and left out. The registry is fetched once, at construction.
 */
package com.zendanix.edge.platform.core.preference.client.impl;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionRegistryWrapper;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.ui.ComparableSection;
import com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSection;
import com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSectionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;

public class PreferenceSectionProvider implements IPreferenceSectionProvider {

	private static final String PRIORITY_ID = "priority";

	private static final String CONTAINER_ID = "container";

	private static final String SECTION_ID = "section";

	private static final String EXTENSION_POINT_ID = "com.zendanix.edge.platform.core.prefrence.client.ui.section";

	private IExtensionRegistry registry;

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	public PreferenceSectionProvider() {
		registry = getExtensionRegistry();
	}

	/** {@inheritDoc} */
	@Override
	public Collection<IPreferenceSection> getPreferenceSections(String container) {
		// Ordering comes from ComparableSection. Sections that compare as equal keep the order in
		// which they were added.
		List<ComparableSection> collection = new ArrayList<>();
		IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT_ID);
		for (IExtension extension : point.getExtensions()) {
			IConfigurationElement cElements[] = extension.getConfigurationElements();
			for (IConfigurationElement cElement : cElements) {
				IPreferenceSection section;
				try {
					// The section object is created before the container is checked, so elements
					// for other containers are still instantiated.
					section = (IPreferenceSection) cElement.createExecutableExtension(SECTION_ID);
					String configuredContainer = cElement.getAttribute(CONTAINER_ID);
					if (configuredContainer.equals(container)) {
						// A non-numeric priority throws here and is caught below, so that section
						// is dropped while the loop goes on to the next element.
						int priority = Integer.parseInt(cElement.getAttribute(PRIORITY_ID));
						collection.add(new ComparableSection(section, priority));
					}
				} catch (NumberFormatException e) {
					logger.warning("Invalid priority parameter", e);
				} catch (CoreException e) {
					logger.warning("Unable to instantiate preference section for " + container, e);
				}
			}
		}
		// Sorting relies on ComparableSection's natural order.
		Collections.sort(collection);
		// The copy is typed as IPreferenceSection; this compiles only because ComparableSection is
		// itself an IPreferenceSection.
		return new ArrayList<IPreferenceSection>(collection);
	}

	/**
	 * Called from the constructor; a subclass can override it to supply a different registry.
	 */
	protected IExtensionRegistry getExtensionRegistry() {
		return new ExtensionRegistryWrapper().getExtenstionRegistry();
	}
}
