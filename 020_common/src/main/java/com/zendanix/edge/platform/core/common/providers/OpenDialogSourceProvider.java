package com.zendanix.edge.platform.core.common.providers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Source provider for the "startupPriority" variable. Its value starts at the 
 * lowest startup priority declared by the "openDialog" expression definitions, 
 * steps through the declared priorities in ascending order and keeps 
 * incrementing once all of them were used.
 */
public class OpenDialogSourceProvider extends AbstractSourceProvider {

	/**
	 * The extension registry is read once, on the first getCurrentState call.
	 */
	private boolean initialized;
	/**
	 * Stays Integer.MIN_VALUE when no priorities are declared; increments then count up from
	 * there.
	 */
	private int currentValue = Integer.MIN_VALUE;
	
	/**
	 * Set of startup priorities
	 */
	private Set<Integer> startupSet = new TreeSet<Integer>();

	/**
	 * Iterator for the startup priorities
	 */
	private Iterator<Integer> startupIterator;

	/**
	 * The name of the variable that this class provides.
	 */
	public final static String VARIABLE_VALUE = "startupPriority"; //$NON-NLS-1$

	private final static String[] PROVIDED_SOURCE_NAMES = { VARIABLE_VALUE };
	
	private static final String VALUE_KEY = "value"; //$NON-NLS-1$
	private static final String VARIABLE_KEY = "variable"; //$NON-NLS-1$
	private static final String ID_VALUE = "openDialog"; //$NON-NLS-1$
	private static final String ID_KEY = "id"; //$NON-NLS-1$

	/**
	 * Moves to the next startup priority value
	 */
	public void incrementStartupIterator() {
		// Requires getCurrentState or initialize to have run first, since that creates the
		// iterator. The TreeSet yields ascending order, then one is added per call. With declared
		// {1, 5}, successive values are 1, 5, 6, 7.
		if (startupIterator.hasNext()) {
			currentValue = startupIterator.next();
		} else {
			currentValue++;
		}
		
		// Once initialized, this only wraps currentValue in a map and does not read the extensions
		// again.
		Map<?, ?>currentState = getCurrentState();
		fireSourceChanged(0, currentState);
	}

	/**
	 * Unimplemented
	 * 
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 */
	public void dispose() {
		// Nothing to do
	}

	/**
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	public Map getCurrentState() {
		if (!this.initialized) {
			getDeclaredPriorities();
			// The iterator is kept so incrementStartupIterator continues from where initialization
			// stopped.
			startupIterator = startupSet.iterator();
			
			// If we have a value it sets it now, otherwise it defaults to 
			// Integer.MIN_VALUE as declared at the beginning of the class
			if (startupIterator.hasNext() == true) {
				currentValue = startupIterator.next();
			}
			this.initialized = true;
		}

		// Takes the int and returns the map
		Map currentState = new HashMap(1);
		currentState.put(VARIABLE_VALUE, currentValue);
		
		// Return the currentState
		return currentState;
	}
	

	/**
	 * Extracts the openDialog nodes, and then extracts the startupPriority 
	 * command node values of them, and then puts them in this.startupSet
	 */
	private void getDeclaredPriorities () {

		// A definition contributes only if its id contains "openDialog" and a child's variable
		// contains "startupPriority". Each equals value must parse as an int, or
		// NumberFormatException propagates. Duplicate priorities collapse in the set.
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint =
				reg.getExtensionPoint("org.eclipse.core.expressions.definitions");
		IExtension[] extensions = extensionPoint.getExtensions();
		
		// For every extension in our org.eclipse.core.expressions.definitions
		//
		// The relevant definitions have the following form:
		//
		//	<definition id="openDialog">
		//		<with variable="startupPriority">
		//			<equals value="1"/>
		//		</with>
		//	</definition>

		for (IExtension extension : extensions) {
			
			// For every configuration element (org.eclipse.core.expressions.definitions nodes) 
			// in each extension
			for (IConfigurationElement cElement : extension.getConfigurationElements()) {

				// We have the correct name of the node
				if (cElement.getAttribute(ID_KEY).contains(ID_VALUE)) {

					//For each node inside the openDialog tag
					for (IConfigurationElement withElement : cElement.getChildren()){
						
						// If its the startup priority variable
						if (withElement.getAttribute(VARIABLE_KEY).contains(VARIABLE_VALUE)){
						
							// For each equals tag in the startup priority variable
							for (IConfigurationElement equalsElement : withElement.getChildren()) {
								
								// Parse out the value of the node
								startupSet.add(Integer.parseInt(equalsElement.getAttribute(VALUE_KEY)));
							}
						}

					}
				}
			}
		}
	}
	
	/**
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	@Override
	public String[] getProvidedSourceNames() {
		return PROVIDED_SOURCE_NAMES;
	}

	/**
	 * @see org.eclipse.ui.AbstractSourceProvider#initialize(IServiceLocator)
	 */
	public void initialize(IServiceLocator locator) {
		// Initialization reads the registry and publishes the first priority at once.
		Map<?, ?> currentState = getCurrentState();
		fireSourceChanged(0, currentState);
	}
}
