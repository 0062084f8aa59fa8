/*
 * Publishes the workbench's active part, active editor and their site ids as four evaluation
 * variables, and fires a source-changed event when any of them moves. Window and part listeners
 * all route into checkActivePart, which takes a fresh snapshot from getCurrentState, compares each
 * entry with the matching cached last* field and ORs one priority bit per changed source. The
 * cache fields and the forced flag are shared between the listeners and checkActivePart.
 * initialize must run before any listener fires or getCurrentState is called, because it assigns
 * the workbench that the snapshot reads from; dispose detaches the listeners again.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.providers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;

public class PersistentSourceProvider extends AbstractSourceProvider {
	
	/**
	 * Variable names under which the four values are published; they are the keys of the
	 * getCurrentState map and the entries of PROVIDED_SOURCE_NAMES.
	 */
	private final static String EDGE_ACTIVE_EDITOR_NAME = "edgeActiveEditor"; 
	private final static String EDGE_ACTIVE_EDITOR_ID_NAME = "edgeActiveEditorId"; 
	private final static String EDGE_ACTIVE_PART_NAME = "edgeActivePart"; 
	private final static String EDGE_ACTIVE_PART_ID_NAME = "edgeActivePartId"; 
	
	private static final String [] PROVIDED_SOURCE_NAMES =
		new String [] {
		EDGE_ACTIVE_EDITOR_ID_NAME,
		EDGE_ACTIVE_EDITOR_NAME,
		EDGE_ACTIVE_PART_NAME,
		EDGE_ACTIVE_PART_ID_NAME
	};
	
	/**
	 * Values from the last snapshot that differed from the cache; each field becomes null when its
	 * source was UNDEFINED_VARIABLE in that snapshot.
	 */
	private IWorkbenchPart lastActivePart = null;
	private IEditorPart lastActiveEditor = null;
	private String lastActivePartId = null;
	private String lastActiveEditorId = null;
	/**
	 * One-shot flag set by partClosed so that the next checkActivePart fires even when no cached
	 * value changed; it is cleared just before the event goes out.
	 */
	private boolean forced = false;
	
	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null. Otherwise it
	 * defers to o1.equals.
	 */
	private static boolean equals(Object o1, Object o2) {
		if (o1 == null)
			return o2 == null;
		return o2 != null && o1.equals(o2);
	}
	
	/**
	 * Called by <code>checkActivePart</code> to collect the current state of
	 * the active part and the active editor.
	 * 
	 * @return The current state; sources that cannot be determined are mapped
	 *         to <code>IEvaluationContext.UNDEFINED_VARIABLE</code>.
	 */
	public Map getCurrentState() {
		// Every key starts as UNDEFINED_VARIABLE, so the map has all four keys even when there is
		// no active window or page.
		Map currentState = new HashMap(4);
		currentState.put(EDGE_ACTIVE_EDITOR_NAME, IEvaluationContext.UNDEFINED_VARIABLE);
		currentState.put(EDGE_ACTIVE_EDITOR_ID_NAME, IEvaluationContext.UNDEFINED_VARIABLE);
		currentState.put(EDGE_ACTIVE_PART_NAME, IEvaluationContext.UNDEFINED_VARIABLE);
		currentState.put(EDGE_ACTIVE_PART_ID_NAME, IEvaluationContext.UNDEFINED_VARIABLE);

		// Dereferences the field set in initialize, so calling this earlier throws a
		// NullPointerException.
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null ) {
			IWorkbenchPage activeWorkbenchPage = activeWorkbenchWindow.getActivePage();
			if ( activeWorkbenchPage != null) {
				IWorkbenchPart newActivePart = activeWorkbenchPage.getActivePart();
				// Stored even when getActivePart returns null, so with an open page and no part
				// the value is null rather than UNDEFINED_VARIABLE.
				currentState.put(EDGE_ACTIVE_PART_NAME, newActivePart);
				String newActivePartId;
				// The id is set only when both the part and its site exist; otherwise the id key
				// keeps UNDEFINED_VARIABLE.
				if (newActivePart != null) {
					IWorkbenchPartSite activePartSite = newActivePart.getSite();
					if ( activePartSite != null ) {
						newActivePartId = activePartSite.getId();
						currentState.put(EDGE_ACTIVE_PART_ID_NAME, newActivePartId);
					}
				}
				IEditorPart newActiveEditor = activeWorkbenchPage.getActiveEditor();
				currentState.put(EDGE_ACTIVE_EDITOR_NAME, newActiveEditor);
				String newActiveEditorId;
				if ( newActiveEditor != null ) {
					IEditorSite activeEditorSite = newActiveEditor.getEditorSite();
					if ( activeEditorSite != null ) {
						newActiveEditorId = activeEditorSite.getId();
						currentState.put(EDGE_ACTIVE_EDITOR_ID_NAME, newActiveEditorId);
					}
				}
			}
		}
		return currentState;
	}
	
	/**
	 * Checks the active part, and fires the appropriate source changed event.
	 * If the active part has truly changed (i.e., there is a new value), then
	 * this method will fire a source changed event. If the source value has
	 * changed to <code>null</code>, then a source changed event will still be
	 * fired with the appropriate <code>null</code> value.
	 * 
	 */
	protected void checkActivePart() {
		final Map currentState = getCurrentState();
		// Each changed source ORs in its own bit. For example, if only the part and its id change,
		// the result is 0x100000 | 0x400000 = 0x500000.
		int sourcePriority = 0;

		Object newActivePart = currentState.get(EDGE_ACTIVE_PART_NAME);
		if (!equals(newActivePart, lastActivePart)) {
			sourcePriority |= 0x100000;
			// The cache keeps null in place of UNDEFINED_VARIABLE, and the casts are safe because
			// defined entries come only from the typed getters in getCurrentState.
			if (newActivePart != IEvaluationContext.UNDEFINED_VARIABLE) { 
				lastActivePart = (IWorkbenchPart) newActivePart;
			} else {
				lastActivePart = null;
			}
		}
		
		Object newActivePartId = currentState.get(EDGE_ACTIVE_PART_ID_NAME);
		if (!equals(newActivePartId, lastActivePartId)) {
			sourcePriority |= 0x400000;
			if (newActivePartId != IEvaluationContext.UNDEFINED_VARIABLE) { 
				lastActivePartId = (String) newActivePartId;
			} else {
				lastActivePartId = null;
			}
		}
		
		Object newActiveEditor = currentState.get(EDGE_ACTIVE_EDITOR_NAME);
		if (!equals(newActiveEditor, lastActiveEditor)) {
			sourcePriority |= 0x10000;
			if (newActiveEditor != IEvaluationContext.UNDEFINED_VARIABLE) { 
				lastActiveEditor = (IEditorPart) newActiveEditor;
			} else {
				lastActiveEditor = null;
			}
		}
		
		Object newActiveEditorId = currentState.get(EDGE_ACTIVE_EDITOR_ID_NAME);
		if (!equals(newActiveEditorId, lastActiveEditorId)) {
			sourcePriority |= 0x40000;
			if (newActiveEditorId != IEvaluationContext.UNDEFINED_VARIABLE) { 
				lastActiveEditorId = (String) newActiveEditorId;
			} else {
				lastActiveEditorId = null;
			}
		}

		// Fire an event only if a source has changed or a refresh is forced.
		if (sourcePriority != 0 || forced) {
			// Reset before firing, so one partClosed forces exactly one event.
			forced = false;
			// Listeners receive the full snapshot, including the unchanged entries, together with
			// the combined bits.
			fireSourceChanged(sourcePriority, currentState);
		}
	}
	
	@Override
	public String[] getProvidedSourceNames() {
		return PROVIDED_SOURCE_NAMES;
	}

	/**
	 * Every part lifecycle callback re-checks the state, and the change test filters out callbacks
	 * that leave all four values as they were.
	 */
	private final IPartListener partListener = new IPartListener() {
        @Override
		public final void partActivated(IWorkbenchPart part) {
            checkActivePart();
        }

        @Override
		public final void partBroughtToTop(IWorkbenchPart part) {
            checkActivePart();
        }

        @Override
		public final void partClosed(IWorkbenchPart part) {
        	// Closing a part can leave the computed values equal to the cache, for example when
        	// the same editor stays reported; forcing makes sure an event still fires.
        	forced = true;
            checkActivePart();
        }

        @Override
		public final void partDeactivated(IWorkbenchPart part) {
            checkActivePart();
        }

        @Override
		public final void partOpened(IWorkbenchPart part) {
            checkActivePart();
        }

    };
    
    private final IWindowListener windowListener = new IWindowListener() {
        @Override
		public final void windowActivated(IWorkbenchWindow window) {
            checkActivePart();
        }

        @Override
		public final void windowClosed(IWorkbenchWindow window) {
            if (window != null) {
            	// Detaches from the closed window's part service so that the shared partListener
            	// is not left registered there.
            	window.getPartService().removePartListener(partListener);
            }
            checkActivePart();
        }

        @Override
		public final void windowDeactivated(IWorkbenchWindow window) {
            checkActivePart();
        }

        @Override
		public final void windowOpened(IWorkbenchWindow window) {
            // Part listeners are attached here for windows opened after initialize, and in
            // initialize for windows already open.
            if (window != null) {
            	// Opening a window only registers the listener; the state is re-read once that
            	// window or one of its parts is activated.
            	window.getPartService().addPartListener(partListener);
            }
        }

    };

	private IWorkbench workbench; 

	
	@Override
	public void initialize(IServiceLocator locator) {
		// The service locator is ignored. The workbench comes from PlatformUI and is later used by
		// getCurrentState and dispose.
		workbench = PlatformUI.getWorkbench(); 
		workbench.addWindowListener(windowListener);
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			window.getPartService().addPartListener(partListener);
		}
	}

	@Override
	public final void dispose() {
		// Part listeners are removed only from windows still open at this point, since closed
		// windows already dropped theirs in windowClosed.
		workbench.removeWindowListener(windowListener);
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			window.getPartService().removePartListener(partListener);
		}
	}
}
