package com.zendanix.edge.platform.optional.browser.listeners.additional;

import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

/**
 * Implementations of this class should call removeListenerAsynchronously method in the completed method call.
 */
public abstract class RemovableProgressListener implements ProgressListener {

	@Override
	public abstract void changed(ProgressEvent event);
	
	@Override
	public abstract void completed(ProgressEvent event);

	/**
	 * Removes this listener, <u>when all the events were processed</u>.
	 * 
	 * @param browser the browser to remove listener from
	 */
	protected void removeListenerAsynchronously(final Browser browser) {
		// Removal is queued on the UI thread, so it runs after the current progress event instead
		// of during dispatch to this listener.
		UiThreadInvoker<Void> invoker = new UiThreadInvoker<Void>() {

			@Override
			protected Void invoke() {
				// The widget may be disposed before the queued task runs.
				if (browser.isDisposed() == false) { // if Browser widget is disposed then removeProgressListener is not allowed
					browser.removeProgressListener(RemovableProgressListener.this);
				}
				return null;
			}
		};
		invoker.asyncExec();		
	}
}
