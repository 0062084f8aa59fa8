/*
 * Combines the dynamic-section and preference-manipulator contracts into one type and adds no
 * members of its own.
 */
package com.zendanix.edge.platform.core.preference.client.ui;

import com.zendanix.edge.platform.core.preference.client.IPreferenceManipulator;
import com.zendanix.edge.platform.core.ui.content.IDynamicSection;

public interface IPreferenceSection extends IDynamicSection, IPreferenceManipulator {

}
