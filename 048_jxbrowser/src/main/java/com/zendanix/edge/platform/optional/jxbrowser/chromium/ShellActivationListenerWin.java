/*
 * Gives keyboard focus to the browsers composite when the shell is activated, but only until that
 * has succeeded once, which is the Windows variant of this listener. Focus is posted with
 * asyncExec on the workbench display. The flag is cleared inside the posted task, so activations
 * that arrive before it runs can each queue a task.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.util.logging.Logger;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ShellActivationListenerWin extends ShellAdapter {

	private static final Logger logger = Logger.getLogger(ShellActivationListenerWin.class.getName());

	private Composite browsersComposite;
	/**
	 * Stays true until a posted task finds a non-null composite, so activations keep trying while
	 * the composite is null.
	 */
	private boolean firstActivation = true;

	public ShellActivationListenerWin(Composite browsersComposite) {
		this.browsersComposite = browsersComposite;
	}

	@Override
	public void shellActivated(ShellEvent event) {
		logger.finest("SwtSwingBrowser.ShellActivationListenerWin.shellActivated()");

		if (isFirstShellActivation()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					logger.finest("SwtSwingBrowser.ShellActivationListenerWin.shellActivated(...).new Runnable() {...}.run()");
					if (browsersComposite != null) {
						// Cleared here rather than in shellActivated, so the flag only flips once
						// focus can actually be forced.
						setFirstActivation(false);
						logger.finest("SwtSwingBrowser.ShellActivationListenerWin.shellActivated(...).new Runnable() {...}.run() inside if");
						browsersComposite.forceFocus();
					} else {
						logger.finest("SwtSwingBrowser.ShellActivationListenerWin.shellActivated(...).new Runnable() {...}.run() inside else");
					}
				}
			});
		}
	};

	private boolean isFirstShellActivation() {
		return this.firstActivation;
	}

	private void setFirstActivation(boolean firstActivation) {
		this.firstActivation = firstActivation;
	}
}
