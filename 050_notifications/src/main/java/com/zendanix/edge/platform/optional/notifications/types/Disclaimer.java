package com.zendanix.edge.platform.optional.notifications.types;

import org.eclipse.swt.events.SelectionListener;

/**
 * Plain holder pairing a text with its listener; the public fields can be reassigned directly,
 * bypassing the getters.
 */
public class Disclaimer {
	
	/**
	 * Defines a disclaimer Text and a correspondent listener on it
	 * 
	 * @param _disclaimerText
	 * @param _selectionListener
	 */
	public Disclaimer(String _disclaimerText, SelectionListener _selectionListener){
		// Both values are stored as given, with no null check.
		this.disclaimerText = _disclaimerText;
		this.selectionListener = _selectionListener;
	}

	/**
	 * The Disclaimer text to display
	 */
	public String disclaimerText;
	
	/**
	 * The listener to associate to disclaimer
	 */
	public SelectionListener selectionListener;
	
	/**
	 * Return the Disclaimer text to use
	 * @return The Disclaimer text to use
	 */
	public String getDisclaimerText(){
		return disclaimerText;
	}
	
	/**
	 * Return the listener to associate to the disclaimer
	 * @return The listener to associate to the disclaimer
	 */
	public SelectionListener getSelectionListener(){
		return selectionListener;
	}
}
