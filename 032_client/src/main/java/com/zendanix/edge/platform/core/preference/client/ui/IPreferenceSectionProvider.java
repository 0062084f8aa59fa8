/*
 * Returns the preference sections that belong to the page with the given id.
 */
package com.zendanix.edge.platform.core.preference.client.ui;

import java.util.Collection;

public interface IPreferenceSectionProvider {

    public Collection<IPreferenceSection> getPreferenceSections(String pageId);

}
