package com.zendanix.edge.platform.core.editor.animation;

import org.eclipse.swt.graphics.Image;

/**
 * Interface to set and get title image.
 */
public interface ITitleImage {
	/**
	 * Returns the title image.
	 * <p>
	 * Caller should not dispose the returned image.
	 * </p>
	 *
	 * @return the title image
	 */
	public Image getTitleImage();

	/**
	 * Sets the title image.
	 * <p>
	 * Sets the title image.
	 * </p>
	 * 
	 * @param titleImage the title image
	 */
	public void setTitleImage(Image titleImage);
}
