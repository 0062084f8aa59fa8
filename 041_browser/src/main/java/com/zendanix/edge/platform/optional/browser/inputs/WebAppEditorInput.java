/*
 * Editor input for a web application editor that keeps a display name, which is also its tooltip,
 * and a mutable plug-in id. The workbench can persist it through saveState and then rebuild it
 * with the factory class named by getFactoryId.
 */
package com.zendanix.edge.platform.optional.browser.inputs;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

import org.eclipse.ui.IMemento;

public class WebAppEditorInput extends AbstractEditorInput {
	

	public static final String PLUGIN_ID_PARAMETER = "pluginId"; //$NON-NLS-1$
	
	private String pluginId;
	
	public WebAppEditorInput(String name, String plugInId) {
		setName(name);
		setToolTipText(name);
		this.pluginId = plugInId;
	}
		

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#saveState(org.eclipse.ui.IMemento)
		 */
		@Override
		public void saveState(IMemento memento) {
			super.saveState(memento);
			// The plug-in id is added after the superclass state under PLUGIN_ID_PARAMETER. Any
			// code that restores this input must read the id back under that key.
			memento.putString(PLUGIN_ID_PARAMETER, getPluginId());
		}
		

		public String getPluginId() {
			return pluginId;
		}

		public void setPluginId(String pluginId) {
			this.pluginId = pluginId;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
		 */
		public String getFactoryId() {
			return "com.zendanix.edge.platform.optional.browser.editors.elements.WebAppEditorFactory"; //$NON-NLS-1$
		}
}
