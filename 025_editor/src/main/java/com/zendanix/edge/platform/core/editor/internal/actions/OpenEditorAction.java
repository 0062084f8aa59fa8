package com.zendanix.edge.platform.core.editor.internal.actions;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Open Editor action based on {@link org.eclipse.jface.action.Action} to help
 * open an editor
 * 
 *
 */
public class OpenEditorAction extends Action {

	private IConfigurationElement config;

	/**
	 * Creates the action from an editor contribution.
	 * 
	 * @param config configuration element
	 */
	public OpenEditorAction(IConfigurationElement config) {
		this.config = config;
		// A leading '&' makes the first character of the name the menu mnemonic.
		setText("&" + config.getAttribute("name"));
		setToolTipText(config.getAttribute("toolTipText"));
		setId(config.getAttribute("editorId"));
		String iconPath = config.getAttribute("icon");
		ImageDescriptor id =
				AbstractUIPlugin.imageDescriptorFromPlugin(config.getNamespaceIdentifier(), iconPath);
		setImageDescriptor(id);
	}

	@Override
	public void run() {
		// Opens the editor from the same configuration element the action was built from.
		EditorUtils.openEditor(config);
	}
}
