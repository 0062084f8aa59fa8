package com.zendanix.edge.platform.optional.webkit.function;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;
import com.zendanix.edge.platform.optional.browsers.AbstractBrowserApi;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class allows to close the part which is hosting it.
 */
public class CloseWebkitApi extends AbstractBrowserApi {
	/**
	 * Shared by every instance; the logger service must be available when this class is first
	 * loaded.
	 */
	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();
	private final IWorkbenchPart part;

	/**
	 * Constructor.
	 * 
	 * @param part
	 *            Currently displayed part which is closed after {@link #close()} is called
	 */
	public CloseWebkitApi(IWorkbenchPart part) {
		this.part = part;
	}

	/**
	 * Closes the part which is hosting this API. Supported types:
	 * <ul>
	 * <li>{@link IViewPart}</li>
	 * <li>{@link IEditorPart}</li>
	 * </ul>
	 */
	public void close() {
		// The close is posted to the UI thread and not waited for, so close() returns before the
		// part is closed and may be called from a browser callback thread.
		Display.getDefault().asyncExec(() -> {
			LOGGER.finest("Calling close()");
			// IViewPart is checked first, so a part that implements both interfaces is closed as a
			// view.
			if (part instanceof IViewPart) {
				IViewPart viewPart = (IViewPart) part;
				closeView(viewPart);
			} else if (part instanceof IEditorPart) {
				IEditorPart editorPart = (IEditorPart) part;
				closeEditor(editorPart);
			} else {
				// Any other part type is only logged and stays open.
				LOGGER.warning("Unknown view type: " + part.getClass().getName() + " [supported types: " + IViewPart.class.getName() + ", " +
						IEditorPart.class.getName() + "]");
			}
		});
	}

	/**
	 * Closes the given view.
	 * 
	 * @param viewPart
	 *            instance of {@link IViewPart}
	 */
	protected void closeView(IViewPart viewPart) {
		OpenViewHandler.closeView(viewPart);
	}

	/**
	 * Closes the given editor.
	 * 
	 * @param editorPart
	 *            instance of {@link IEditorPart}
	 */
	protected void closeEditor(IEditorPart editorPart) {
		EditorUtils.closeEditor(editorPart);
	}
}
