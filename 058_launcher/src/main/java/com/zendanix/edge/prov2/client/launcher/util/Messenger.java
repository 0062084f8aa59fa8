/*
 * Shows predefined error dialogs. Each constant holds a title and a message template,
 * displayErrorMessage fills the template's {params[i]} placeholders, and displayMessage shows a
 * modal dialog on the Swing event thread.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds predefined error messages. Method displayErrorMessage can be called to display predefined message
 */
public class Messenger {

	private static Logger logger = LogManager.getLogger(Messenger.class);

	/** Used when application profiles path cannot be resolved */
	public static Messenger ERROR_COULD_NOT_RESOLVE_PROFILES_PATH = new Messenger("Configuration Error", 
			"Could not find application profiles: \"{params[0]}\"\nApplication can not be launched. If the problem persists please contact Sabre Help Desk.");
        
	private String title;
	private String message;

	/**
	 * An instance made here has no title or message of its own; it only serves to call
	 * displayErrorMessage with one of the predefined constants.
	 */
	public Messenger() {}
        
	private Messenger(String title, String message) {
		this.title = title;
		this.message = message;
	}

	/** Displays the given predefined message with its parameters substituted */
	public void displayErrorMessage(Messenger messenger, String... params) {
		displayMessage(messenger.title, replaceParams(messenger, params), JOptionPane.ERROR_MESSAGE);
	}

	protected void displayMessage(String title, String message, int messageType) {
		try {
			// invokeAndWait blocks the calling thread until the dialog is closed. An exception
			// inside run, including one from setting the look and feel, skips the dialog and is
			// only logged.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					try {
						UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); // win only
						JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
					} catch (Exception e) {
						logger.error("An exception occurred while displaying error message.", e);
					}
				}
			});
		} catch (Exception e) {	
			logger.error("An exception while invoking displaying message.", e);
		}
	}

	private static String replaceParams(Messenger messenger, String[] params) {
		String message = messenger.message;
		// Each {params[i]} is replaced literally everywhere it occurs, and placeholders with no
		// matching argument stay in the text.
		for (int i = 0; i < params.length; i++) {
			message = message.replace("{params[" + i + "]}", params[i]);
		}
		return message;
	}
}
