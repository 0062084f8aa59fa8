/*
 * Opens the proxy settings dialog without blocking and drives it through its widgets. The UI and
 * errors Activators are started on a bundle context with a logger and a branding service, and a
 * proxied IRestService is set into the REST Activator by reflection. That proxy serves the stored
 * settings and keeps whatever the dialog saves in the saved field. An out-of-range port must leave
 * saved null and the dialog open; a valid port must save all settings and close it.
 */
package com.zendanix.edge.platform.core.rest.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The proxy dialog opened by DialogProxySettingsProvider: it shows the settings the REST service
 * reads, refuses a port outside 1-65535, and on OK hands the edited settings back to the service.
 * The UI and errors bundles are started on a bundle context without a framework; the REST
 * service is a recording stand-in set into 035's Activator.
 */
class ProxySettingsDialogTest {

	/**
	 * Stays null until updateProxySettings is called, which is how the test sees that the invalid
	 * port was not saved.
	 */
	private Map<String, String> saved;

	@Test
	void savesValidatedSettingsThroughTheRestService() throws Exception {
		Shell parent;
		try {
			parent = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			// Without a display the test is skipped, not failed.
			assumeTrue(false, "no SWT display: " + e);
			return;
		}
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// the error panel disposes the colours, fonts and images it gets, so each call makes new ones
		Display display = parent.getDisplay();
		osgi.services.put(IBrandingService.class.getName(), OsgiTestSupport.proxy(IBrandingService.class, (name, args) -> {
			// Any other branding method returns null.
			switch (name) {
			case "getColor":
				return new Color(display, 200, 0, 0);
			case "getFont":
				return new Font(display, "Sans", 9, SWT.NORMAL);
			case "getImage":
				return new Image(display, 8, 8);
			default:
				return null;
			}
		}));
		// Both Activators share the same context, so the errors bundle finds the logger and
		// branding services put there above.
		new com.zendanix.edge.platform.core.ui.internal.Activator().start(osgi.context);
		new com.zendanix.edge.platform.core.errors.Activator().start(osgi.context);
		Map<String, String> stored = new HashMap<>();
		stored.put("proxy.enable", "true");
		stored.put("proxy.host", "127.0.0.1");
		// The dialog shows 3128, and that text is how the port field is found below.
		stored.put("proxy.port", "3128");
		stored.put("proxy.authentication", "false");
		stored.put("nonProxyHosts", "localhost");
		setRestService(OsgiTestSupport.proxy(IRestService.class, (name, args) -> {
			// readProxySettings serves the stored map, and updateProxySettings keeps its argument
			// in saved; every other method returns null.
			if (name.equals("readProxySettings")) {
				return stored;
			}
			if (name.equals("updateProxySettings")) {
				@SuppressWarnings("unchecked")
				Map<String, String> values = (Map<String, String>) args[0];
				saved = values;
			}
			return null;
		}));
		try {
			ProxySettingsDialog dialog = new ProxySettingsDialog(parent);
			// Non-blocking, so open returns and the test can edit and press OK itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Shell shell = dialog.getShell();
			assertEquals(Messages.proxy_settings, shell.getText());
			Text port = find(shell, Text.class, "3128");

			// 99999 is above 65535, so OK must refuse it and keep the dialog open.
			port.setText("99999");
			pressOk(shell);
			assertNull(saved);
			assertFalse(shell.isDisposed());

			// 8080 is in range; the other fields pass through unchanged, so the saved map repeats
			// the stored values.
			port.setText("8080");
			pressOk(shell);
			assertEquals("8080", saved.get("proxy.port"));
			assertEquals("127.0.0.1", saved.get("proxy.host"));
			assertEquals("true", saved.get("proxy.enable"));
			assertEquals("localhost", saved.get("nonProxyHosts"));
			assertEquals(Window.OK, dialog.getReturnCode());
			assertTrue(shell.isDisposed());
		} finally {
			parent.dispose();
		}
	}

	private static void setRestService(IRestService service) throws Exception {
		com.zendanix.edge.platform.core.rest.Activator rest = new com.zendanix.edge.platform.core.rest.Activator();
		// Reflection on the fields named "instance" and "service": renaming either one in the REST
		// Activator makes this throw NoSuchFieldException. The static instance is set first, so
		// the service set next belongs to the instance that others reach.
		Field instance = rest.getClass().getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, rest);
		Field field = rest.getClass().getDeclaredField("service");
		field.setAccessible(true);
		field.set(rest, service);
	}

	private static void pressOk(Shell shell) {
		Button ok = find(shell, Button.class, null);
		// Fires the Selection listeners directly, as a click on OK would, with no real input
		// event.
		ok.notifyListeners(SWT.Selection, new Event());
	}

	/** The Text with that content, or (text null) the button tagged okButton. */
	private static <T extends Control> T find(Control control, Class<T> type, String text) {
		// Depth-first over the widget tree; the first match wins.
		if (type.isInstance(control)) {
			// A non-null text assumes the type is Text, since the control is cast to Text; a null
			// text matches the control whose "id" data is "okButton".
			boolean match = text != null ? text.equals(((Text) control).getText()) : "okButton".equals(control.getData("id"));
			if (match) {
				return type.cast(control);
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing matched, so pressOk would then fail on ok.notifyListeners with a
		// NullPointerException.
		return null;
	}
}
