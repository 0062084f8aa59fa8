package com.zendanix.edge.platform.core.editor.animation;

/**
 * Interface for runnable with next invokation
 */
public interface INextRunner {
	/**
	 * Invoked when the runner is called.
	 *
	 * @param wasInterrupted whether the previous processing was interrupted
	 * @param runnable the runnable to be invoked after processing is completed
	 */
	public void next(boolean wasInterrupted, Runnable runnable);
}
