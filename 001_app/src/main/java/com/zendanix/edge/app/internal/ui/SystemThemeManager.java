/*
 * Sets the SWT system-theme system property from the bundle's local configuration, but only when
 * the property has no value yet.
 */
package com.zendanix.edge.app.internal.ui;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;

public class SystemThemeManager {
	private static final String USE_SYSTEM_THEME = "org.eclipse.swt.display.useSystemTheme";

	/**
	 * Method sets <em>org.eclipse.swt.display.useSystemTheme</em> System Property
	 * only in case it wasn't set before.
	 */
	public void setUseSystemThemeProperty() {
		String useSystemThemeValue = System.getProperty(USE_SYSTEM_THEME);
		if (useSystemThemeValue == null) {
			System.setProperty(USE_SYSTEM_THEME, getCMValue());
		}
	}

	/**
	 * Method allows to read {@value USE_SYSTEM_THEME} CM property.
	 */
	public String getCMValue() {
		// Used when the key is missing, so the theme is on by default.
		String cmValue = "true";
		Activator activator = Activator.getDefault();
		try {
			cmValue = activator.getConfigService().getLocalProperty(USE_SYSTEM_THEME, activator.getBundle().getSymbolicName());
		} catch (ConfigKeyNotFoundException e) {
			activator.getLoggerService().fine(USE_SYSTEM_THEME + " property was not defined");
		}
		// Normalizes to "true" or "false": e.g. "TRUE" gives "true", while "yes" gives "false".
		return Boolean.valueOf(cmValue).toString();
	}
}
