/*
 * Preference page that, after a successful Apply, asks the user to restart the application if any
 * change has set the restart flag.
 */
package com.zendanix.edge.platform.core.common.preferences;

import com.zendanix.edge.platform.core.common.runtime.AppRestarter;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Skeletal implementation of restartable preference page. Abstracts some
 * additional interface methods.
 *
 */
public abstract class AbstractRestartablePage extends AbstractAutoApplyPage {

	/**
	 *	Determines whether restart can be performed or not 
	 */
	private boolean restart = false;

	public AbstractRestartablePage() {
		super();
	}
	
	
	public AbstractRestartablePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public AbstractRestartablePage(String title) {
		super(title);
	}

	
	public boolean canRestart() {
		return restart;
	}

	public void restart() {
		if(canRestart()) {
			AppRestarter.getInstance().askAndScheduleRestart(getShell());
		}
	}
	
	
	
	@Override
	protected void doAfterApply() {
		this.restart();
	}

	
	/**
	 * The flag only accumulates: setRestart(true) followed by setRestart(false) leaves it true,
	 * and only clearRestart resets it.
	 */
	public void setRestart(boolean restart) {
		this.restart = this.restart || restart;
	}
	
	public void clearRestart() {
		this.restart = false;
	}
}
