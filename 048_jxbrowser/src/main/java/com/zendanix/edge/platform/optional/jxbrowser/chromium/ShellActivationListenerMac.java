/*
 * Gives keyboard focus to the browsers composite every time the shell is activated, which is the
 * macOS variant of this listener. The focus call is posted with asyncExec on the workbench
 * display, so it runs after the activation event has been handled rather than inside it.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import java.util.logging.Logger;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ShellActivationListenerMac extends ShellAdapter {

	private static final Logger logger = Logger.getLogger(ShellActivationListenerMac.class.getName());

	private Composite browsersComposite;

	public ShellActivationListenerMac(Composite browsersComposite) {
		this.browsersComposite = browsersComposite;
	}

	@Override
	public void shellActivated(ShellEvent event) {
		logger.finest("SwtSwingBrowser.ShellActivationListenerMac.shellActivated()");

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				logger.finest("SwtSwingBrowser.ShellActivationListenerMac.shellActivated(...).new Runnable() {...}.run()");
				// A null composite makes the posted task only log, so the listener can be
				// registered before a composite exists.
				if (browsersComposite != null) {
					logger.finest("SwtSwingBrowser.ShellActivationListenerMac.shellActivated(...).new Runnable() {...}.run() inside if");
					browsersComposite.forceFocus();
				} else {
					logger.finest("SwtSwingBrowser.ShellActivationListenerMac.shellActivated(...).new Runnable() {...}.run() inside else");
				}
			}
		});
	}
}
