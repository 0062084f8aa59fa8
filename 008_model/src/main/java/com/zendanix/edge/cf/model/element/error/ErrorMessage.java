package com.zendanix.edge.cf.model.element.error;

import com.zendanix.edge.cf.model.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible for getting proper error description (depends on current locale)
 */
public class ErrorMessage {

	private ResourceBundle resourceBundle;
	/**
	 * Read when each instance is built, so the plug-in must already be started or getDefault()
	 * returns null.
	 */
	private ILoggerService log = Activator.getDefault().getLoggerService();
	
	private static final String ERRORS_FILE_NAME = "errors";
	
	private ErrorMessage() {
	}

	private ErrorMessage(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}
	
	/**
	 * Gets a message instance for given bundle class loader.
	 * @param bundleClassLoader bundle's classloader.
	 * @return message instance.
	 */
	public static ErrorMessage getInstance(ClassLoader bundleClassLoader) {
		ErrorMessage result = null;
		try {
			ResourceBundle resources = ResourceBundle.getBundle(ERRORS_FILE_NAME, Locale.getDefault(), bundleClassLoader);
			result = new ErrorMessage(resources);
		} catch (MissingResourceException e) {
			// Falls back to the "errors" bundle found through this class's own loader.
			result = getInstance();
		}
		return result;
	}

	/**
	 * Gets a message instance for the local plugin.
	 * @return message instance. 
	 */
	public static ErrorMessage getInstance() {
		ErrorMessage result = null;
		try {
			ResourceBundle resources = ResourceBundle.getBundle(ERRORS_FILE_NAME);
			result = new ErrorMessage(resources);
		} catch (MissingResourceException e) {
			// A null bundle makes every lookup return the "!code!" placeholder.
			result = new ErrorMessage(null);
		}
		return result;
	}


	/**
	 * Gets a message value.
	 * @param code code of the message
	 * @param parameters - error parameters
	 * @return value from properties file for given code.
	 */
	public String getMessage(String code, String[] parameters) {
		// Returned unchanged when there is no bundle or the code has no entry.
		String result = "!" + code + "!";
		try {
			if (resourceBundle != null) {
				String value = resourceBundle.getString(code);
				// Fills {0}, {1}... from parameters, e.g. "Bad {0}" with ["date"] gives "Bad
				// date".
				result = NLS.bind(value, parameters);
			}
		} catch (MissingResourceException e) {
			log.warning("An error has occured while reading error description message.", e);
		}
		return result;

	}

}
