/*
 * Opens a JxBrowser popup browser in its own SWT shell, parented to the active workbench window.
 * on() posts the window setup to the parent's display and returns proceed right away. The posted
 * task builds the shell and BrowserView, applies the bounds, title and icon, wires the browser
 * events, then runs a nested event loop until the shell is disposed. Browser events are sent back
 * to the UI thread through asyncExec, which skips the work once the shell is gone.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium.popup;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.browser.event.UpdateBoundsRequested;
import com.teamdev.jxbrowser.ui.Rect;
import com.teamdev.jxbrowser.view.swt.BrowserView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class CustomOpenPopupCallback implements OpenPopupCallback {

	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

	/**
	 * Used when the requested popup size is empty.
	 */
	private static final int DEFAULT_POPUP_WIDTH = 800;
	private static final int DEFAULT_POPUP_HEIGHT = 600;

	private Composite parent;
	private CustomPopupParams customParams;

	public CustomOpenPopupCallback(Composite parent, CustomPopupParams customParams) {
		// Both arguments are required; null fails here, at construction, rather than later on the
		// UI thread.
		Objects.requireNonNull(parent);
		Objects.requireNonNull(customParams);
		this.parent = parent;
		this.customParams = customParams;
	}

	@Override
	public Response on(Params jxParams) {
		LOGGER.info("Opening SWT popup in new window with params: " +customParams);
		Browser browser = jxParams.popupBrowser();
		try {
			Display display = parent.getDisplay();
			// Everything that touches widgets runs in this task on the UI thread. on() itself does
			// not wait for it.
			display.asyncExec(() -> {
				Shell newChildShell = createShell();
				newChildShell.setLayout(new FillLayout());
				BrowserView view = BrowserView.newInstance(newChildShell, browser);

				updateBounds(newChildShell, view, jxParams.initialBounds());
				setCustomParam(display, newChildShell);
				addListeners(newChildShell, browser, view);
				view.setVisible(true);
				newChildShell.pack();
				newChildShell.open();

				// Nested event loop that keeps this task running, while still dispatching other
				// events, until the popup shell is disposed.
				while (!newChildShell.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			});
			LOGGER.info("SWT popup closed");
		} catch (SWTException exception) {
			LOGGER.severe("Exception inside popup window", exception);
		}
		return Response.proceed();
	}

	private void setCustomParam(Display display, Shell shell) {
		shell.setText(customParams.getTitle());
		URL titleBarImage = customParams.getImage();
		// A null image URL leaves the shell's default icon in place; a read failure is logged and
		// the title is still set.
		if (titleBarImage != null) {
			try (InputStream is = titleBarImage.openStream()) {
				shell.setImage(new Image(display, is));
			} catch (IOException e) {
				LOGGER.warning("Title bar image error: ", e);
			}
		}
	}

	private void addListeners(Shell shell, Browser browser, BrowserView view) {
		// The listener registers itself for SWT.Close on the shell in its constructor, so creating
		// it is enough.
		asyncExec(shell, () -> new PopupCloseListener(shell, browser));
		browser.on(TitleChanged.class, event -> asyncExec(shell, () -> shell.setText(event.title())));
		browser.on(UpdateBoundsRequested.class,
				event -> asyncExec(shell, () -> updateBounds(shell, view, event.bounds())));
		// When the browser closes itself, the shell is disposed, which also ends the nested event
		// loop in on().
		browser.on(BrowserClosed.class, event -> asyncExec(shell, shell::dispose));
	}

	private Shell createShell() {
		// The popup is always parented to the active workbench window's shell, not to parent.
		Shell srwMainShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return new Shell(srwMainShell, SWT.SHELL_TRIM);
	}

	private static void updateBounds(Shell shell, BrowserView view, Rect bounds) {
		shell.setLocation(bounds.x(), bounds.y());
		// For example, a 0x0 size with origin (100,50) places the shell at (100,50) and sizes the
		// view to 800x600.
		if (bounds.size().isEmpty()) {
			view.setSize(DEFAULT_POPUP_WIDTH, DEFAULT_POPUP_HEIGHT);
		} else {
			view.setSize(bounds.width(), bounds.height());
		}
	}

	private static void asyncExec(Widget widget, Runnable doRun) {
		widget.getDisplay().asyncExec(() -> {
			// Tasks queued before the shell was disposed are dropped instead of touching a
			// disposed widget.
			if (!widget.isDisposed()) {
				doRun.run();
			}
		});
	}
}
