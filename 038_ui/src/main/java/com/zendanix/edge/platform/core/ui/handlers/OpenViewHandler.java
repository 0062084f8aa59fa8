package com.zendanix.edge.platform.core.ui.handlers;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.views.ISingleInstanceAssistantView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ViewReference;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * Handler to easily switch between views and editors.
 *
 */
public class OpenViewHandler extends AbstractHandler {
    /**
     * Command parameter specifying the id of the view to open.
     */
    public static final String VIEW_ID_PARAM = "viewId";

    /**
     * Resolved once when the class loads, so the plug-in's Activator must already be started
     * before this class is first used.
     */
    private static final ILoggerService logger =
            Activator.getDefault().getLoggerService();

    /**
     * Set while showView or closeViewAndShowAnother runs. hideView and closeView then skip their
     * own property evaluation, so it happens once at the end rather than once per view.
     */
    private static boolean whileOpening = false;

    /**
     * References hidden by hideView that can be shown again. An entry leaves only when doShowView
     * shows the view again or the view is closed.
     */
    private static List<IViewReference> hiddenViews = new ArrayList<>();

    /**
     * Views that were maximized when hidden, so that doShowView can maximize them again when they
     * are reshown.
     */
    private static Set<IViewPart> maximizedViews = new HashSet<>();
    
    private static final String EVALUATION_NAMESPACE =
            "com.zendanix.edge.platform.core.editor.";

    private static final String EVALUATION_OPENED =
            EVALUATION_NAMESPACE + "hasAssistantOpened";

    private static final String EVALUATION_VISIBLE =
            EVALUATION_NAMESPACE + "hasAssistantVisible";

    private static final String EVALUATION_HIDDEN =
            EVALUATION_NAMESPACE + "hasAssistantHidden";

    /**
     * Each of these properties is evaluated again after every change in view visibility.
     */
    private static final String[] EVALUATION_ITEMS = {
        EVALUATION_OPENED, EVALUATION_VISIBLE,
        EVALUATION_HIDDEN };


    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // Always returns null because the command has no result value.
        OpenViewHandler.showView(event.getParameter(OpenViewHandler.VIEW_ID_PARAM), true);

        return null;
    }

    /**
     * Shows the view with the specified id, giving focus to it.
     * If the view is already open, it is returned.
     *
     * @param viewId Id of the view to show
     * @return The view
     */
    public static IViewPart showView(final String viewId) {
        return OpenViewHandler.showView(viewId, true);
    }

    /**
     * Shows the view with the specified id, optionally giving focus to it.
     * If the view is already open, it is returned.
     *
     * @param viewId Id of the view to show
     * @param setFocus If true, set focus on the view, otherwise leaves the
     * currently active view as is and does not set focus on the view
     * @return The view
     */
    public static IViewPart showView(final String viewId, final boolean setFocus) {
        // An already open view is returned as it is, and no other view is hidden.
        IViewPart part = OpenViewHandler.getViewIfOpened(viewId, setFocus);
        if (part != null) {
            return part;
        }

        // A hidden view first gets the active editor attached. If the view refuses it, nothing is
        // shown and null is returned.
        part = OpenViewHandler.getViewIfHidden(viewId);
        if (part != null && !OpenViewHandler.setCurrentEditor(part)) {
            return null;
        }

        OpenViewHandler.logger.finer("Opening view " + viewId);
        OpenViewHandler.whileOpening = true;
        try {
            // Every other view is hidden rather than closed before the requested one is shown.
            // Only one view stays visible, and the others can be reshown later.
            for (IViewReference ref: OpenViewHandler.getActivePage().getViewReferences()) {
                OpenViewHandler.hideView(ref.getView(false));
            }

            // Properties are evaluated here because whileOpening suppressed the evaluation in each
            // hideView call above.
            part = OpenViewHandler.doShowView(viewId, setFocus);
            OpenViewHandler.evaluateProperties();
            return part;
        } catch (PartInitException e) {
            OpenViewHandler.logger.warning("Cannot open view " + viewId, e);
            return part;
        } finally {
            // Cleared even on failure, so later hideView and closeView calls evaluate properties
            // again.
            OpenViewHandler.whileOpening = false;
        }
    }

    /**
     * Returns false only when an ISingleInstanceAssistantView rejects the active editor. Other
     * views, and a view already tied to that same editor instance, pass.
     */
    private static boolean setCurrentEditor(final IViewPart part) {
        if (part instanceof ISingleInstanceAssistantView) {
            ISingleInstanceAssistantView view =
                    (ISingleInstanceAssistantView) part;

            IEditorPart editor = OpenViewHandler.getActivePage().getActiveEditor();

            return view.getAssociatedEditor() != editor
                    ? view.setAssociatedEditor(editor) : true;
        }

        return true;
    }

    /**
     * Closes one view and shows another.  Does not close the site the old view is in
     * @param closedView The view to close
     * @param openedViewId The id of the second view to open/show
     * @return The second view if successful, else null
     */
    public static IViewPart closeViewAndShowAnother(final IViewPart closedView,
            final String openedViewId, final boolean setFocus) {
        // Held across both the close and the show so closeView skips its own evaluation. showView
        // evaluates once when it finishes.
        OpenViewHandler.whileOpening = true;
        IViewPart returned = null;
        try {
            OpenViewHandler.closeView(closedView);
            returned = OpenViewHandler.showView(openedViewId, setFocus);
        } finally {
            OpenViewHandler.whileOpening = false;
        }

        return returned;
    }

    /**
     * Returns true if showView is currently executing
     */
    public static boolean isWhileOpening() {
        return OpenViewHandler.whileOpening;
    }

    /**
     * Hides a view so it can be reshown later on if necessary.
     *
     * @param view The view to hide.  This view must be currently visible
     */
    public static void hideView(final IViewPart view) {
        IWorkbenchPage page = OpenViewHandler.getActivePage();
        IWorkbenchPartReference ref = page.getReference(view);
        if (ref instanceof IViewReference) {
            IViewReference viewRef = (IViewReference) ref;
            if (!OpenViewHandler.hiddenViews.contains(viewRef)) {
                OpenViewHandler.hiddenViews.add(viewRef);
            }
            if (page.getPartState(viewRef) == IWorkbenchPage.STATE_MAXIMIZED) {
                OpenViewHandler.maximizedViews.add(view);
            }

            OpenViewHandler.setViewVisible(viewRef, false);
        }

        // During showView the caller evaluates once, after all views are hidden.
        if (!OpenViewHandler.isWhileOpening()) {
            OpenViewHandler.evaluateProperties();
        }
    }

    /**
     * Closes a view.  Same as {@link IWorkbenchPage#hideView} with the second
     * parameter, <i>restore</i>, set to true.
     *
     * @param view The view to close.  This view must be currently visible
     */
    public static void closeView(final IViewPart view) {
        OpenViewHandler.closeView(view, false);
    }

    /**
     * Closes a view.  Same as {@link IWorkbenchPage#hideView} with the second
     * parameter, <i>restore</i>, set to true.
     *
     * @param view The view to close.  This view must be currently visible
     * @param force If true, does not check the {@link IPartClosingHandler}
     * of the view.  Otherwise, asks the handler to see if the close should
     * be aborted
     * @return True if the view was closed, else false
     */
    public static boolean closeView(final IViewPart view, final boolean force) {
        // Unless forced, the view's closing handler can veto the close. In that case nothing
        // changes and false is returned.
        if (!force) {
            IPartClosingHandler handler = Adapters.adapt(view, IPartClosingHandler.class);
            if (handler != null && !handler.beforeClose(view)) {
                return false;
            }
        }

        IWorkbenchPage page = OpenViewHandler.getActivePage();
        IWorkbenchPartReference ref = page.getReference(view);
        if (ref instanceof IViewReference) {
            IViewReference viewRef = (IViewReference) ref;
            // Dropped from both lists, so showView can no longer find this view as a hidden one.
            OpenViewHandler.hiddenViews.remove(viewRef);
            OpenViewHandler.maximizedViews.remove(view);
            OpenViewHandler.setViewVisible(viewRef, true);
            page.hideView(viewRef);
        }

        if (!OpenViewHandler.isWhileOpening()) {
            OpenViewHandler.evaluateProperties();
        }

        return true;
    }

    /**
     * Returns a list of all views currently hidden since the last time
     * showView was called
     * @return A list of IViewPart instances
     */
    public static List<IViewPart> getHiddenViews() {
        // Views whose part is not instantiated are skipped, so the result can be shorter than the
        // tracked list.
        List<IViewPart> list = new ArrayList<>(OpenViewHandler.hiddenViews.size());
        for (IViewReference reference: OpenViewHandler.hiddenViews) {
            final IViewPart view = reference.getView(false);
            if (null != view) {
                list.add(view);
            }
        }
        return list;
    }

    /**
     * Generates an appropriate secondary Id for the given editor to show the assistant view on
     * @param editor The editor on which we are going to show the assistant view
     * @return The secondary Id that can be used for showing the assistant view on the given editor
     */
    public static String getAssistantSecondaryId(final IEditorPart editor) {
        // A null editor gives a null secondary id. Otherwise an editor whose hashCode is 305419896
        // gives "305419896".
        if (editor == null) {
            return null;
        }

        // For assistant views, use the hashcode of an editor as a secondaryId for views that
        // allow multiple instances so that we can show the right assistant view for each editor
        return Integer.toString(editor.hashCode());
    }

    protected static IViewPart doShowView(final String viewId, final boolean setFocus)
            throws PartInitException {
        IWorkbenchPage page = OpenViewHandler.getActivePage();
        IViewRegistry viewRegistry = PlatformUI.getWorkbench().getViewRegistry();
        IViewDescriptor viewDescriptor = viewRegistry.find(viewId);

        // Determine the secondary id
        String secondaryId = null;
        // Only multi-instance views get a per-editor secondary id. Single-instance views open with
        // null.
        if (viewDescriptor.getAllowMultiple()) {
            IEditorPart editor = page.getActiveEditor();
            secondaryId = OpenViewHandler.getAssistantSecondaryId(editor);
        }

        // Open the view
        int mode = setFocus ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE;
        IViewReference hiddenRef = page.findViewReference(viewId, secondaryId);
        if (hiddenRef != null) {
            OpenViewHandler.setViewVisible(hiddenRef, true);
        }
        IViewPart part = page.showView(viewId, secondaryId, mode);

        // Associate the current editor (if any) to the open view
        if (!OpenViewHandler.setCurrentEditor(part)) {
            return null;
        }

        IViewReference ref = (IViewReference) page.getReference(part);
        // The shown view is no longer hidden. A view that was hidden while maximized gets its
        // maximized state back once.
        OpenViewHandler.hiddenViews.remove(ref);
        if (OpenViewHandler.maximizedViews.contains(part)) {
            page.setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED);
            OpenViewHandler.maximizedViews.remove(part);
        }

        return part;
    }

    /**
     * Tests if a view is already opened and if so returns it.
     *
     * @param viewId The id of the view to find
     * @param setFocus if the view is found specifies whether the focus needs to be set on it
     * @return Returns the view part if the view is already opened, otherwise returns null.
     */
    public static IViewPart getViewIfOpened(final String viewId, final boolean setFocus) {
        IViewPart view = null;
        IWorkbenchPage page = OpenViewHandler.getActivePage();
        IViewReference ref = page.findViewReference(viewId);
        // The first lookup misses multi-instance views, so a second lookup uses the active
        // editor's secondary id, which is null when no editor is active.
        if (ref == null) { // check for multi-instance views
            IEditorPart editor = page.getActiveEditor();
            String secondaryId = OpenViewHandler.getAssistantSecondaryId(editor);
            ref = page.findViewReference(viewId, secondaryId);
        }

        // A reference whose part is not instantiated counts as not open. getView(false) does not
        // restore the part.
        if (ref != null && ref.getView(false) != null && !OpenViewHandler.hiddenViews.contains(ref)) {
            view = ref.getView(false);
            if (setFocus) {
                // Give focus to this part in the active page
                page.activate(view);
            }
        }
        return view;
    }

    /**
     * Tests if a view is already opened or hidden and if so returns it.
     * @param viewId The id of the view to find
     * @return Returns the view part if the view is already opened or hidden, otherwise returns null.
     */
    public static IViewPart getViewIfOpenedOrHidden(final String viewId) {
        IViewPart view = OpenViewHandler.getViewIfOpened(viewId, false);
        if (view != null) {
            return view;
        }

        return OpenViewHandler.getViewIfHidden(viewId);
    }

    /**
     * If the given view is already hidden, returns the view.
     * @param viewId the id of the view to find
     * @return the view if it's hidden, null otherwise
     */
    public static IViewPart getViewIfHidden(final String viewId) {
        // When there is no active page this returns null, unlike getActivePage.
        IWorkbenchPage page =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            return null;
        }

        for (IViewPart view: OpenViewHandler.getHiddenViews()) {
            IViewReference ref = (IViewReference) page.getReference(view);
            // Only the primary id is compared. With several hidden instances of a multi-instance
            // view, the first one in hide order is returned, whatever its editor.
            if (ref.getId().equals(viewId)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Tests if a view is hidden.
     * @param viewId The id of the view to find
     * @return Returns true if the view is hidden otherwise returns false.
     */
    public static boolean isViewHidden(final String viewId) {
        IWorkbenchPage page =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page == null) {
            return false;
        }

        for (IViewPart hiddenView: OpenViewHandler.getHiddenViews()) {
            IViewReference ref = (IViewReference) page.getReference(hiddenView);
            IEditorPart editor = page.getActiveEditor();
            String secondaryId = OpenViewHandler.getAssistantSecondaryId(editor);
            // A hidden view matches when it has no secondary id, or when its secondary id is the
            // one derived from the active editor.
            if (ref.getId().equals(viewId)
                    && (ref.getSecondaryId() == null || ref.getSecondaryId().equals(
                            secondaryId))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calls {@link IEvaluationService#requestEvaluation(String)} on
     * the assistant view evaluation properties
     */
    public static void evaluateProperties() {
        IEvaluationService evalService =
                PlatformUI.getWorkbench().getService(IEvaluationService.class);
        for (String propertyName: OpenViewHandler.EVALUATION_ITEMS) {
            // Without an evaluation service nothing is evaluated and no error is raised.
            if (evalService != null) {
                evalService.requestEvaluation(propertyName);
            }
        }
    }

    private static IWorkbenchPage getActivePage() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Eclipse 4.x has no hideView(ref, false) that hides a view but keeps it: the view's element
     * in the workbench model (its placeholder in the perspective, else the part) is made invisible
     * instead, which keeps the view instantiated, and visible again before it is shown or closed.
     */
    @SuppressWarnings("restriction")
    private static void setViewVisible(final IViewReference viewRef, final boolean visible) {
        MPart model = ((ViewReference) viewRef).getModel();
        if (model.getCurSharedRef() != null) {
            model.getCurSharedRef().setVisible(visible);
        } else {
            model.setVisible(visible);
        }
    }
    
    /**
     * Close the hidden assistant view and remove it from the list of hidden views.
     * @param viewPart The view to close. This view must be hidden.
     * @return Returns true if succeed to close the hidden view, otherwise returns false.
     */
    @SuppressWarnings("restriction")
    public static boolean closeHiddenAssistantView(final IViewPart viewPart){
        boolean result = false;
        IWorkbenchPage page = OpenViewHandler.getActivePage();
        // Only the internal WorkbenchPage is handled, because the view is also hidden in the
        // active perspective. On other page types nothing happens and false is returned.
        if (page instanceof WorkbenchPage) {
            WorkbenchPage workbenchPage = (WorkbenchPage) page;
            IWorkbenchPartReference ref = page.getReference(viewPart);
            if (ref instanceof IViewReference) {
                IViewReference viewRef = (IViewReference) ref;
                OpenViewHandler.hiddenViews.remove(viewRef);
                OpenViewHandler.maximizedViews.remove(viewPart);
                OpenViewHandler.setViewVisible(viewRef, true);
                workbenchPage.hideView(viewRef);
                result = true;
            }

            if (!OpenViewHandler.isWhileOpening()) {
                OpenViewHandler.evaluateProperties();
            }
        }
        
        return result;
    }
}
