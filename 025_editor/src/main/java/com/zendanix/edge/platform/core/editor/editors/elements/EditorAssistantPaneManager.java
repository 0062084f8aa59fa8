package com.zendanix.edge.platform.core.editor.editors.elements;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;
import com.zendanix.edge.platform.core.ui.layouts.UnassociatedView;
import com.zendanix.edge.platform.core.ui.listeners.PartListenerAdapter2;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.core.ui.views.ISingleInstanceAssistantView;
import com.zendanix.edge.platform.core.ui.widgets.AbstractCApplicationSideBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorSite;
import org.eclipse.ui.internal.ViewSite;

/**
 * Listener 
 * 1. stores the active assistant instance (per editor) it closes it when the editor closes
 * 2. hides or shows the assistants 
 * 
 */
public class EditorAssistantPaneManager extends PartListenerAdapter2 {
	private final static ILoggerService logger = Activator.getDefault().getLoggerService();

	// Map associating the editor hashCode with the assistant reference; this way
	// we don't have to keep the editor reference to be used as a key.
	// Hashcode should be constant and used for editors in the Workbench
	private Map<Integer, IViewReference> editorAssistants = new HashMap<Integer, IViewReference>();

	// Map associating the editor part id with a view id.
	// Even if there is one view displayed on the assistant pane we want it to show certain 
	// view by default. 
	private Map<String, String> pinnedViews = new HashMap<String, String>();

	/**
	 * Active editor recorded each time a view becomes visible; used as the key owner for the
	 * remembered assistant.
	 */
	private IEditorPart lastFocus = null;

	private boolean displayModeChanging;

	/**
	 * Compared by identity so that re-activating the same editor skips the assistant update.
	 */
	private IEditorPart lastActicatedEditor;

	private EditorAssistantPaneManager() {
		logger.fine("Editor Assistant Pane Listener created.");
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, under class
	 * initialization.
	 */
	private static final class SingletonHolder {
		private static EditorAssistantPaneManager instance = new EditorAssistantPaneManager();
	}

	public static EditorAssistantPaneManager getInstance() {
		return SingletonHolder.instance;
	}
	
	public void setPinnedViewId(String editorId, String viewId)
	{
		pinnedViews.put(editorId, viewId);
	}
	
	public String getPinnedViewId(String editorId)
	{
		return pinnedViews.get(editorId);
	}
	
	/**
	 * Add an item to the hashmap. The editorHashCode should be the hashCode() of the
	 * IEditorPart that's being associated with this assistant.
	 * 
	 * @param editorHashCode
	 * @param viewRef
	 */
	public void setEditorAssistant(Integer editorHashCode, IViewReference viewRef) {
		// A null view is allowed and records that the editor has no remembered assistant; the key
		// stays in the map.
		editorAssistants.put(editorHashCode, viewRef);
	}

	@SuppressWarnings("unused") // used exclusively for debugging
	private void printStoredEditorAssistants(String description) {
		Set<Entry<Integer, IViewReference>> entrySet = editorAssistants.entrySet();
		Iterator<Entry<Integer, IViewReference>> setItr = entrySet.iterator();

		while (setItr.hasNext()) {
			Entry<Integer, IViewReference> element = setItr.next();
			Integer editorHashCode = element.getKey();
			IViewReference viewReference = element.getValue();

			if (viewReference != null) {
				String primaryId = viewReference.getId();
				String secondaryId = viewReference.getSecondaryId();

				System.out.println(description + " editor hashCode: " + editorHashCode + " - primaryId=" + primaryId + ", secondaryId=" + secondaryId);
			} else {
				System.out.println(description + " editor hashCode: " + editorHashCode.hashCode() + " - null view");
			}

		}
	}

	/**
	 * Get the active assistant instance associated with the specified editor. If
	 * no assistant instance associated with the specified editor, null is returned.
	 *
	 * @param editor the specified editor
	 * @return associated assistant instance, possibly null.
	 */
	public IViewReference getEditorAssistant(IEditorPart editor) {
		// Keyed by hashCode, so two editors with equal hash codes share one entry.
		IViewReference ref = editorAssistants.get(editor.hashCode());

		// Clear this view if it is a singleton instance for a different editor part
		if (ref != null) {
			IViewPart refView = ref.getView(false);

			if (refView instanceof ISingleInstanceAssistantView) {
				ISingleInstanceAssistantView assistantView = (ISingleInstanceAssistantView) refView;
				IEditorPart associatedEditor = assistantView.getAssociatedEditor();

				// If this view has an associated editor and that associated editor is not the current
				// editor, then this view shouldn't be in the editorAssistants map for this view.
				if (associatedEditor != editor) {
					// This getter also removes the entry, so later calls return null for this
					// editor.
					editorAssistants.remove(editor.hashCode());
					return null;
				}
			}
		}

		return ref;
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		if (!(partRef instanceof IEditorReference)) {
			return;
		}

		IEditorPart editor = (IEditorPart)partRef.getPart(false);
		if (editor == lastActicatedEditor) {
			return;
		} else {
			lastActicatedEditor = editor;
		}
		updateAssistantView(partRef);
	}

	private void updateAssistantView(IWorkbenchPartReference partRef) {
		IEditorPart editor = (IEditorPart)partRef.getPart(false);
		String pinnedViewId = getPinnedViewId(partRef.getId());

		// If the remembered assistant is the pinned view, nothing is opened and no other views are
		// hidden.
		IViewReference view = getEditorAssistant(editor);
		if (view != null) {
			//Check that this is not the side-pinned view
			if (!view.getId().equals(pinnedViewId)) {
				ViewOpener.showView(view.getId());
			}
			return;
		}

		IViewReference[] viewReferences = editor.getSite().getPage().getViewReferences();
		// The pinned view is opened only when every view was hidden, including when the page has
		// no views at all.
		boolean hiddenAll = hideAssociatedViews(viewReferences,pinnedViewId);
		if (hiddenAll && pinnedViewId != null) {
			ViewOpener.showView(pinnedViewId);
		}
	}

	public boolean isAboutToBeShown(IEditorPart editor, IViewPart view) {
		IViewReference ref = getEditorAssistant(editor);

		if (ref != null && ref.getView(false) == view) {
			return true;
		}

		String pinnedViewId = getPinnedViewId(getPartId(editor));
		String viewId = getPartId(view);

		// False when the editor has no pinned view, since equals(null) is false.
		return viewId.equals(pinnedViewId);
	}

	/**
	 * Returns true only if every reference was hidden; an empty array gives true. Unassociated
	 * views are never hidden, and a reference with no created view is hidden unless it is the
	 * pinned one.
	 */
	protected boolean hideAssociatedViews(IViewReference[] viewReferences, String pinnedViewId) {
		boolean allHidden = true;
		for (IViewReference toHide : viewReferences) {
			boolean hide;
			IViewPart view = toHide.getView(false);
			if (view instanceof UnassociatedView) {
				hide = false;
			} else {
				hide = !toHide.getId().equals(pinnedViewId);
			}
			if (hide) {
				OpenViewHandler.hideView(toHide.getView(false));
			}
			allHidden = allHidden && hide;
		}
		return allHidden;
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		boolean closing = PlatformUI.getWorkbench().isClosing();
		boolean isWhileOpening = OpenViewHandler.isWhileOpening();
		boolean userIsManuallyClosing = !closing && !isWhileOpening;

		IWorkbenchPart part = partRef.getPart(false);
		// Reacts only to closes made by the user: not during workbench shutdown, view opening by
		// OpenViewHandler, or a display mode change.
		if (part instanceof IViewPart && userIsManuallyClosing && !displayModeChanging && !PlatformUI.getWorkbench().isClosing()) {
			ViewSite viewSite = (ViewSite)part.getSite();
			IViewReference closedPartRef = (IViewReference)viewSite.getPartReference();
			Set<Entry<Integer, IViewReference>> entrySet = editorAssistants.entrySet();
			for (Entry<Integer, IViewReference> entry : entrySet) {
				IViewReference value = entry.getValue();
				if (closedPartRef == value) {
					// Replacing the value of an existing key is not a structural change, so this
					// does not disturb the entry iteration.
					setEditorAssistant(entry.getKey(), null);
				}
			}
			
			final String editorId = getActiveEditorId();
			String viewId = getPinnedViewId(editorId);
			if (viewId != null) {
				ViewOpener.showView(viewId);
			}
		}

		if (part instanceof IEditorPart && userIsManuallyClosing && !displayModeChanging) {
			IEditorPart editor = (IEditorPart) part;
			closeAssistants(editor);
			if (!PlatformUI.getWorkbench().isClosing()) {
				// The entry is kept with a null view rather than removed.
				setEditorAssistant(part.hashCode(), null);
			}
		}
	}

	private IEditorPart getActiveEditor() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart activeEditor = activePage.getActiveEditor();
		// Requires an active window and page; returns null when no editor is active.
		if (activeEditor == null) {
			return null;
		}
		EditorSite editorSite = (EditorSite)activeEditor.getSite();
		return (IEditorPart)editorSite.getPart();
	}

	@Override
	public void partHidden(final IWorkbenchPartReference partRef) {
		boolean isWhileOpening = OpenViewHandler.isWhileOpening();

		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof IViewPart && !isWhileOpening) {
			// don't set the active editor hashcode whenever the workbench is closing 
			if (!PlatformUI.getWorkbench().isClosing() && getActiveEditor() != null) {
				// Hiding any view clears the assistant remembered for the active editor.
				setEditorAssistant(getActiveEditor().hashCode(), null);
			} 
			//Apply the side-pinned view
			final String editorId = getActiveEditorId();
			String viewId = getPinnedViewId(editorId);
			if (viewId != null) {
				ViewOpener.showView(viewId);
			}
		}
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		IEditorPart currentLastFocus = activePage.getActiveEditor();

		if (part instanceof IViewPart && currentLastFocus != null) {
			// An active editor is required here.
			lastFocus = currentLastFocus;

			IViewReference[] views = { (IViewReference) partRef };

			// The view that became visible is remembered unless it is the pinned or an
			// unassociated view.
			if (shouldRememberCurrentView(views, currentLastFocus)) {
				setEditorAssistant(lastFocus.hashCode(), views[0]);
			} else {
				setEditorAssistant(lastFocus.hashCode(), null);
			}
		}
	}

	protected void closeAssistants(IEditorPart editor) {
		List<IViewPart> hiddenViews = OpenViewHandler.getHiddenViews();
		String secondaryId = OpenViewHandler.getAssistantSecondaryId(editor);

		// Hidden views are closed when they share this editor's secondary id, or when they are
		// single-instance views tied to it; for the latter, the association is cleared before
		// closing.
		for (IViewPart view : hiddenViews) {
			IWorkbenchPage page = view.getSite().getPage();
			IViewReference ref = (IViewReference)page.getReference(view);

			// Close all views hidden by the OpenViewHandler opened with the same secondary id as
			// this editor.
			if (secondaryId.equals(ref.getSecondaryId())) {
				OpenViewHandler.closeHiddenAssistantView(view);
			}

			// For those views which are singleton instances associated with this editor,
			// close them as well
			if (view instanceof ISingleInstanceAssistantView) {
				ISingleInstanceAssistantView assistantView = (ISingleInstanceAssistantView)view;
				IEditorPart associatedEditor = assistantView.getAssociatedEditor();
				if (associatedEditor == editor) {
					assistantView.setAssociatedEditor(null);

					OpenViewHandler.closeHiddenAssistantView(view);
				}
			}
		}

		// In case we have not hidden this view using the OpenViewHandler, also close the view
		IViewReference ref = getEditorAssistant(editor);
		if (ref != null) {
			IViewPart currentAssistantView = ref.getView(false);
			// Views in the hidden list were already handled by the loop.
			if (!hiddenViews.contains(currentAssistantView)) {
				OpenViewHandler.closeHiddenAssistantView(currentAssistantView);
			}
		}
	}

	protected boolean shouldRememberCurrentView(IViewReference[] views, IEditorPart currentLastFocus) {
		if (views.length == 0) {
			return false;
		}

		IViewPart view = views[0].getView(false);
		String viewId = views[0].getId();
		String editorId = getPartId(currentLastFocus);
		boolean isDefaultView = viewId.equals(getPinnedViewId(editorId));
		boolean isUnassociatedView = view instanceof UnassociatedView;

		if (!isDefaultView && !isUnassociatedView) {
			return true;
		} else {
			return false;
		}
	}

	protected String getActiveEditorId() {
		String id = null;
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page != null) {
				IEditorPart editorPart = page.getActiveEditor();
				if (editorPart != null) {
					id = getPartId(editorPart);
				}
			}
		}
		return id;
	}

	protected String getPartId(IWorkbenchPart part) {
		// Needs an active window and page, even though a null part just returns null.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (part != null) {
			return page.getReference(part).getId();
		} else {
			return null;
		}
	}

	private static class ViewOpener extends UiThreadInvoker<Object> {
		/**
		 * One shared instance: showView stores the id in its field and then runs syncExec, which
		 * reads that field in invoke.
		 */
		private static ViewOpener instance = new ViewOpener();

		private String viewId;

		protected Object invoke() {
			OpenViewHandler.showView(viewId, false);
			return null;
		}

		public static void showView(String viewId) {
			instance.viewId = viewId;
			instance.syncExec();
		}

	};

	public void partActivated() {
		// Runs later on the UI thread. When the active part is not an editor, the active editor's
		// reference is used instead, so an open editor is required.
		UiThreadInvoker<Void> uiThreadInvoker = new UiThreadInvoker<Void>() {
			@Override
			protected Void invoke() {
				if (!PlatformUI.getWorkbench().isClosing()) {
					IWorkbenchPartReference currentPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference();
					if (!(currentPart instanceof IEditorReference)) {
						EditorSite editorSite = (EditorSite)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getSite();
						IWorkbenchPartReference partReference = editorSite.getPartReference();
						currentPart = partReference;
					}
					updateAssistantView(currentPart);
					// also refresh the tools side bar
					AbstractCApplicationSideBar.getInstance().refreshToolsSideBar(true);
				}
				return null;
			}
		};

		uiThreadInvoker.asyncExec();
	}

	public void resetEditorAssistants() {
		// Only the remembered assistants are cleared; pinned views are kept.
		editorAssistants.clear();
	}

	public void displayModeIsChanging(boolean displayModeIsChanging) {
		// While true, partClosed ignores both view and editor closes.
		this.displayModeChanging = displayModeIsChanging;
	}

	public boolean isDisplayModeChanging() {
		return displayModeChanging;
	}
}
