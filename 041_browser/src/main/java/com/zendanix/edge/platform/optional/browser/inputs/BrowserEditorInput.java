/*
 * Editor input for a browser editor that keeps a display name, which is also its tooltip, and a
 * mutable home page URL. The workbench can persist it through saveState and then rebuild it with
 * the factory class named by getFactoryId.
 */
package com.zendanix.edge.platform.optional.browser.inputs;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

import org.eclipse.ui.IMemento;

public class BrowserEditorInput extends AbstractEditorInput {
	

	public static final String HOME_PAGE_URL_ATTRIBUTE = "homePage"; //$NON-NLS-1$
	
	private String homeUrl;
	
	public BrowserEditorInput(String name, String homePageUrl) {
		setName(name);
		setToolTipText(name);
		this.homeUrl = homePageUrl;
	}
		

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#saveState(org.eclipse.ui.IMemento)
		 */
		@Override
		public void saveState(IMemento memento) {
			super.saveState(memento);
			// The superclass state is written first and the URL is added under
			// HOME_PAGE_URL_ATTRIBUTE. Whatever restores this input must read the URL back under
			// that same key.
			memento.putString(HOME_PAGE_URL_ATTRIBUTE, getHomeUrl());
		}
		
		public String getHomeUrl() {
			return homeUrl;
		}

		public void setHomeUrl(String homeUrl) {
			this.homeUrl = homeUrl;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
		 */
		public String getFactoryId() {
			return "com.zendanix.edge.platform.optional.browser.editors.elements.BrowserEditorFactory"; //$NON-NLS-1$
		}
}
