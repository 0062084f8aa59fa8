/*
 * Loads a subclass-supplied properties stream into a Properties object that serves string lookups
 * by key. getVariable calls initialize on first use and returns the stored value, or null when the
 * key is absent.
 */
package com.zendanix.edge.platform.core.branding.providers;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class AbstractVariablesProvider implements IVariablesProvider {
	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private Properties variables;

	public String getVariable(String key) {
		if (this.variables == null) {
			this.initialize();
		}
		
		return (String) this.variables.get(key);
	}
	
	public void initialize() {
		if (this.variables != null) {
			return;
		}

		InputStream variablesIs = null;

		try {
			variablesIs = getPropertiesInputStream();

			// The Properties object is created before loading, so a logged IOException leaves it
			// empty or partly filled and it is never reloaded.
			this.variables = new Properties();
			this.variables.load(variablesIs);

		} catch (IOException ioe) {
			logger.severe("Problem while reading branding information", ioe);
		} finally {
			try {
				if (variablesIs != null) {
					variablesIs.close();
				}
			} catch (IOException ioe) {
				logger.severe("Problem while close stream!", ioe);
			}
		}
	}
	
	protected abstract InputStream getPropertiesInputStream();
}
