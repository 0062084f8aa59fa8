package com.zendanix.edge.platform.core.common.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This is skeletal implementation of Preference Page which is intended to be
 * extended by preference pages where auto apply button behavior is preferred.
 * By this way Apply is treated as additional Ok action.
 * 
 * Additionally - some additional hooks are implemented which are useful after
 * Apply action.
 *
 */
public abstract class AbstractAutoApplyPage extends PreferencePage {

	public AbstractAutoApplyPage() {
		super();
	}
	
	
	public AbstractAutoApplyPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public AbstractAutoApplyPage(String title) {
		super(title);
	}

	/**
	 * Final, so subclasses hook in only through doBeforeApply and doAfterApply. doBeforeApply runs
	 * even when performOk then fails. Apply is disabled and doAfterApply runs only after a
	 * successful performOk.
	 */
	@Override
	protected final void performApply() {
		doBeforeApply();
	    //This will do the same logic as pressing Ok
	    if (performOk()) {
			disableApplyButton();
	        doAfterApply();
	    }

	}

	/**
	 * Called to do additional logic before Apply action. Optional
	 */
	protected void doBeforeApply() {
		
	}


	/**
	 * Called to do additional logic after Apply action. Optional 
	 */
	protected void doAfterApply() {
		
	}
	
	
	
	/**
	 * The Apply button can be absent, for example before the page controls exist, so it is checked
	 * for null first.
	 */
	private void disableApplyButton() {
		if(getApplyButton() != null) {
			getApplyButton().setEnabled(false);
		}
	}

}
