package com.zendanix.edge.platform.core.ui.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class of the application side bar; keeps the last created instance.
 */
public abstract class AbstractCApplicationSideBar extends Composite {

	/**
	 * Holds the most recently constructed side bar and is overwritten on each construction; it
	 * stays null until one exists.
	 */
	private static AbstractCApplicationSideBar instance;

	public AbstractCApplicationSideBar(Composite parent, int style) {
		super(parent, style);
		// This is assigned in the base constructor, so getInstance already returns the object
		// while subclass constructors are still running.
		instance = this;
	}

	public static AbstractCApplicationSideBar getInstance() {
		return instance;
	}

	public abstract Composite getToolsSideBar();

	/**
	 * This does nothing; refreshToolsSideBar(boolean) does the update.
	 */
	@Deprecated
	public void refreshToolsSideBar() {
	}

	/**
	 * Update content of the SideBar.
	 */
	public abstract void refreshToolsSideBar(boolean force);

	@Deprecated
	public void setBlockInVisibility(boolean block) {
	}

}
