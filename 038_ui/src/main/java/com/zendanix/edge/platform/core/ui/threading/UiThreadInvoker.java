package com.zendanix.edge.platform.core.ui.threading;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Template class used for running operations in the UI thread. With syncExec the calling thread
 * is blocked until the operation returns; asyncExec queues it without waiting.
 *
 * @param <T>
 *            the result type of the operation
 */
public abstract class UiThreadInvoker<T> {

	/**
	 * Name of a private field read through reflection on Mac.
	 */
	private static final String DISPOSING_FIELD_NAME = "disposing";

	private T retValue;

	// the operation to run in the UI thread
	protected abstract T invoke();

	/**
	 * Runs invoke() and returns its result, blocking until it finishes. On the UI thread, or once
	 * the display is disposed, invoke() runs directly on the calling thread.
	 */
	public T syncExec() {

		if (this.getDisplay().isDisposed() || Thread.currentThread() == this.getDisplay().getThread()) {
			this.retValue = invoke();
		} else {
			this.getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					retValue = invoke();
				}
			});
		}

		return this.retValue;
	}

	/**
	 * Queues invoke() without waiting for it, and its result is discarded. Nothing is queued while
	 * the display is disposing or already disposed.
	 */
	public void asyncExec() {

		Display display = this.getDisplay();
		
		if (isDisposing(display) || display.isDisposed()) {
			return;
		}

		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				invoke();
			}
		});
	}
	
	// on Mac, reads the display's private "disposing" flag via reflection
	private boolean isDisposing(Display display) {
		boolean disposing = false;
        // Only Mac is checked; other platforms always report false.
        if (Util.isMac()) {
			try {
				final Field f = getDisposingField(display);
				disposing = f.getBoolean(display);
			} catch (Exception ex) {
				// If the field cannot be read, this is treated as not disposing.
				disposing = false;
			}
		}
		return disposing;  
	}
	
	private Field getDisposingField(Display display) throws NoSuchFieldException {
		Field f = display.getClass().getDeclaredField(DISPOSING_FIELD_NAME);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Falls back to the default display when no workbench is running.
	 */
	protected Display getDisplay() {
		Display display;
		try {
			display = PlatformUI.getWorkbench().getDisplay();
		} catch (IllegalStateException ise) {
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * Wraps a Callable. Any exception it throws is rethrown as a RuntimeException.
	 */
	public static <T> UiThreadInvoker<T> forCallable(final Callable<T> callable) {
		return new UiThreadInvoker<T>() {

			@Override
			protected T invoke() {
				try {
					return callable.call();
				} catch (Exception ce) {
					throw new RuntimeException(ce);
				}
			}
		};
	}

}
