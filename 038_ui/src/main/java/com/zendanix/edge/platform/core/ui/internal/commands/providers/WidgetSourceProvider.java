/*
 * Publishes the SWT widget that currently holds keyboard focus as the variable edgeActiveWidget.
 * Display-wide FocusIn and FocusOut filters update activeWidget and fire a source-changed event
 * each time. When the focused widget is a Text, extra mouse, key and modify listeners are attached
 * so that caret or selection changes inside it also re-fire the state. Every event uses priority 0
 * and carries the snapshot built by getCurrentState.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.providers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The source provider for platform specific variables like ACTIVE_WIDGET.
 */
public class WidgetSourceProvider extends AbstractSourceProvider {
	
	private final static String EDGE_ACTIVE_WIDGET_NAME = "edgeActiveWidget"; 
	
	private static final String [] PROVIDED_SOURCE_NAMES =
		new String [] {
			EDGE_ACTIVE_WIDGET_NAME,
	};
	
	private Display display;
	/**
	 * Written by the focus filters and read by getCurrentState; null means no widget has focus.
	 */
	private Widget activeWidget = null;
	
	private final Listener listenerFocusIn = new Listener() {
	    @Override
		public final void handleEvent(Event event) {
    		// Assigned before getCurrentState runs, so the fired snapshot already holds the newly
    		// focused widget.
    		activeWidget = event.widget;
    		if ( activeWidget instanceof Text ) {
    			final Text textWidget = (Text) activeWidget;
    			addTextWidgetListeners(textWidget);
    		}
    		// Every event from this provider uses priority 0, with no per-source bits.
    		int sourcePriority = 0;
    		final Map currentState = getCurrentState();
    		fireSourceChanged(sourcePriority, currentState);
	    }

		private void addTextWidgetListeners(final Text textWidget) {
			// A listener already present on MouseUp means this Text was set up on an earlier
			// focus, since all five listeners are added together. Returning early prevents
			// duplicate listeners and a second dispose hook.
			for (Listener listener : textWidget.getListeners(SWT.MouseUp)) {
				if (listener == textSelectionListener) {
					return;
				}
			}
			textWidget.addListener(SWT.MouseUp, textSelectionListener);
			textWidget.addListener(SWT.MouseDown, textSelectionListener);
			textWidget.addListener(SWT.KeyUp, textSelectionListener);
			textWidget.addListener(SWT.KeyDown, textSelectionListener);
			textWidget.addListener(SWT.Modify, textSelectionListener);
			// Detaches the five listeners when the Text is disposed; because setup runs once per
			// widget, one such hook exists per Text.
			textWidget.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// SWT delivers the dispose event before the widget counts as disposed, which
					// is why this assertion holds and the removeListener calls still work.
					assert !textWidget.isDisposed();
					textWidget.removeListener(SWT.MouseUp, textSelectionListener);
					textWidget.removeListener(SWT.MouseDown, textSelectionListener);
					textWidget.removeListener(SWT.KeyUp, textSelectionListener);
					textWidget.removeListener(SWT.KeyDown, textSelectionListener);
					textWidget.removeListener(SWT.Modify, textSelectionListener);
				}
			});
		}
    };
    
    private final Listener listenerFocusOut = new Listener() {
	    @Override
		public final void handleEvent(Event event) {
    		activeWidget = null;
    		int sourcePriority = 0;
    		final Map currentState = getCurrentState();
    		fireSourceChanged(sourcePriority, currentState);
	    }

    };
    
    /**
     * Shared by all tracked Text widgets; it re-publishes the unchanged activeWidget so that
     * expressions depending on the widget's content or selection are evaluated again.
     */
    private Listener textSelectionListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
    		int sourcePriority = 0;
    		final Map currentState = getCurrentState();
    		fireSourceChanged(sourcePriority, currentState);
 		}
	};
	
	@Override
	public final Map getCurrentState() { 
		Map currentState = new HashMap(1);
		// UNDEFINED_VARIABLE is the default and is replaced only while a widget has focus.
		currentState.put(EDGE_ACTIVE_WIDGET_NAME, IEvaluationContext.UNDEFINED_VARIABLE);
		
		if ( activeWidget != null ) { // null means no widget in focus 
			currentState.put(EDGE_ACTIVE_WIDGET_NAME, activeWidget);
		}
		
		return currentState;
	}

	@Override
	public final String[] getProvidedSourceNames() {
		return PROVIDED_SOURCE_NAMES;
	}

	@Override
	public void initialize(IServiceLocator locator) {
		display = PlatformUI.getWorkbench().getDisplay();
		// Display filters receive focus events for all widgets of the display before the widgets'
		// own listeners, so no per-widget registration is needed for focus tracking.
		display.addFilter( SWT.FocusIn, listenerFocusIn );
		display.addFilter( SWT.FocusOut, listenerFocusOut );
	}

	@Override
	public final void dispose() {
		// Text listeners that are already attached stay in place until their widgets are disposed.
		// Clearing display also means dispose cannot run twice without initialize in between.
		display.removeFilter(SWT.FocusIn, listenerFocusIn);
		display.removeFilter(SWT.FocusOut, listenerFocusOut);
		activeWidget = null;
		display = null;
	}
}
