/*
 * Persists sash weights per active editor in the Activator's preference store, under the key
 * "sidebar.weights-" followed by the editor's plugin id, a dash and the editor id. storeWeights
 * writes the weights as comma-separated integers and getStoredWeights parses them back.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PrefStoreSideBarSash extends SideBarSash {

	private static final String SIDEBAR_PREFIX = "sidebar.weights-";

	public PrefStoreSideBarSash(Composite parent) {
		super(parent);
	}

	@Override
	public void storeWeights() { // store weights
		int[] w = getWeights();
		// With no active page or editor the helper returns null, and string concatenation then
		// makes the key end in "null".
		String id = SIDEBAR_PREFIX + getActiveEditorIdForSash();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		StringBuilder sb = new StringBuilder();
		for (int weight : w) {
			sb.append(weight);
			sb.append(",");
		}
		// Drops the trailing comma, so weights {300, 700} are stored as "300,700".
		sb.deleteCharAt(sb.length() - 1);
		store.setValue(id, sb.toString());
	}

	@Override
	public int[] getStoredWeights() {
		int len = getGroupsCount();
		// Stays null when there is no active editor or no stored value; otherwise the array is
		// sized to the current group count, so "300,700" with three groups yields {300, 700, 0}
		// and extra stored values are ignored.
		int[] w = null;
		String id = getActiveEditorIdForSash();
		if (id != null) {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			String s = store.getString(SIDEBAR_PREFIX + id);
			if (!"".equals(s)) {
				w = new int[len];
				String[] arr = s.split(",");
				for (int i = 0; i < Math.min(len, arr.length); i++) {
					w[i] = Integer.parseInt(arr[i]);
				}
				return w;
			}
		}
		return w;
	}

	private String getActiveEditorIdForSash() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return null;
		}
		IEditorPart editor = page.getActiveEditor();
		if (editor == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(editor.getEditorSite().getPluginId());
		sb.append("-");
		sb.append(editor.getEditorSite().getId());
		return sb.toString();
	}

}
