package com.zendanix.edge.platform.core.editor.utils;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.browser.DefaultBrowserEditorInput;
import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.internal.inputs.DefaultEditorInput;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.regex.Matcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Provides utility methods regarding editor handling.
 * 
 */
public class EditorUtils {
	/**
	 * Activates one fixed editor on the active page of the active window; which thread runs it
	 * depends on syncExec or asyncExec.
	 */
	private static class EditorActivator extends UiThreadInvoker<Void> {
		private IEditorPart editor;

		public EditorActivator(IEditorPart editor) {
			this.editor = editor;
		}

		@Override
		protected Void invoke() {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			final IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
			page.activate(editor);
			return null;
		}
	};

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Regex form of ${plugin_resources}; the braces and dollar sign are escaped so that replaceAll
	 * matches them literally.
	 */
	private static final String PLUGIN_RES_PLACEHOLDER = "\\$\\{plugin_resources\\}";

	/**
	 * Utility constructor.
	 */
	private EditorUtils() {
	}

	/**
	 * Opens editor corresponding to given ID.
	 * 
	 * @param editorId
	 *            ID of the editor to open
	 * @return Opened editor or <code>null</code> if such ID is not defined
	 */
	public static IEditorPart openEditor(final String editorId) {
		final IConfigurationElement config = getConfigurationElementById(editorId);
		if (config != null) {
			return openEditor(config);
		} else {
			return null;
		}
	}

	/**
	 * Opens editor corresponding to given configuration element.
	 * 
	 * @param config
	 *            Configuration element defining an editor to open
	 * @return Opened editor
	 */
	public static IEditorPart openEditor(final IConfigurationElement config) {
		// Attributes are read from the editorApp extension element; name and toolTipText may be
		// null and are passed on as they are.
		final String editorId = config.getAttribute("editorId");
		final String name = config.getAttribute("name");
		final String tooltip = config.getAttribute("toolTipText");
		AbstractEditorInput input = null;

		// inputClass takes precedence over browserURL. If the class cannot be created, input stays
		// null and the default input is used instead.
		if (config.getAttribute("inputClass") != null) {
			try {
				input = (AbstractEditorInput) config.createExecutableExtension("inputClass");
			} catch (final CoreException e) {
				logger.warning("Wrong input editor class specified for " + editorId, e);
			}
		} else if (config.getAttribute("browserURL") != null) {
			String url = config.getAttribute("browserURL");
			// Resources are resolved in the data directory of the plugin that contributed the
			// element, not of this plugin.
			final String symbolicName = config.getContributor().getName();
			final String stateLocation = Activator.getDefault().getDataDirectory(symbolicName).getAbsolutePath();

			url = url.replaceAll(PLUGIN_RES_PLACEHOLDER, "file:///" + Matcher.quoteReplacement(stateLocation));
			input = new DefaultBrowserEditorInput(url);
		}

		return openEditor(editorId, name, tooltip, input);
	}

	/**
	 * Opens editor corresponding to given ID with name and tooltip.
	 * 
	 * @param editorId
	 *            ID of the editor to open
	 * @param name
	 *            Name of the editor to be displayed
	 * @param tooltip
	 *            Tooltip to be set for the given editor to be displayed
	 * @param editorInput
	 *            Input for given editor
	 * @return Opened editor or <code>null</code> if such ID is not defined
	 */
	public static IEditorPart openEditor(final String editorId, final String name, final String tooltip, AbstractEditorInput editorInput) {
		try {
			// A null input is replaced so that every editor gets an input that can carry a name
			// and tooltip.
			if (editorInput == null) {
				editorInput = new DefaultEditorInput();
			}

			editorInput.setName(name);
			editorInput.setToolTipText(tooltip);

			// Any failure, including a missing active window or page, is logged and turned into a
			// null return.
			return getWorkbenchPage().openEditor(editorInput, editorId);
		} catch (final Exception e) {
			logger.warning("Cannot open editor for " + editorId, e);
			return null;
		}
	}

	/**
	 * Opens new inactive editor with given input having given name and tooltip.
	 * 
	 * @param editorId
	 *            ID of the editor to open
	 * @param name
	 *            Name of the editor to be displayed
	 * @param tooltip
	 *            Tooltip to be set for the given editor to be displayed
	 * @param editorInput
	 *            Input for given editor
	 * @return Opened editor or <code>null</code> if such ID is not defined
	 */
	public static IEditorPart openInactiveEditor(final String editorId, final String name, final String tooltip,
			final AbstractEditorInput editorInput) {
		try {
			// There is no default input here, so a null input fails in this call and ends in a
			// null return.
			editorInput.setName(name);
			editorInput.setToolTipText(tooltip);

			return getWorkbenchPage().openEditor(editorInput, editorId, false);
		} catch (final Exception e) {
			logger.warning("Cannot open editor for " + editorId, e);
			return null;
		}
	}

	/**
	 * Retrieves all currently opened editors.
	 * 
	 * @return List of open editors
	 */
	public static IEditorReference[] getAllEditors() {
		return getWorkbenchPage().getEditorReferences();
	}

	/**
	 * Retrieves currently active editor.
	 * 
	 * @return Active editor or <code>null</code> if none is active
	 */
	public static IEditorPart getActiveEditor() {
		return getWorkbenchPage().getActiveEditor();
	}

	/**
	 * Closes given editor.
	 * 
	 * @param editor
	 *            Editor to be closed
	 */
	public static void closeEditor(final IEditorPart editor) {
		getWorkbenchPage().closeEditor(editor, true);
	}

	/**
	 * Counts editors that are opened with the ID specified.
	 * 
	 * @param editorId
	 *            Editor ID
	 * @return Number of opened editors with the ID specified
	 */
	public static int countEditors(String editorId) {
		// MATCH_ID ignores the input, which is why null can be passed as the input.
		final int matchDelta = IWorkbenchPage.MATCH_ID;
		final IEditorReference[] editorReferences = getWorkbenchPage().findEditors(null, editorId, matchDelta);

		return editorReferences.length;
	}

	/**
	 * Provides minimal value for the constraint specified in descriptor for
	 * given editor ID.
	 * 
	 * @param editorId
	 *            ID of the editor to retrieve constraint for
	 * @return Constraint value (0 if there is no constraint of such type
	 *         defined for editor matching given ID)
	 */
	public static int getEditorMinimumConstraint(String editorId) {
		final IConfigurationElement config = getConfigurationElementById(editorId);
		if (config == null) {
			return 0;
		}

		// The attribute must be a decimal integer; any other text makes parseInt throw
		// NumberFormatException to the caller.
		final String minimum = config.getAttribute("constraintMinimum");

		if (minimum != null) {
			return Integer.parseInt(minimum);
		} else {
			return 0;
		}
	}

	/**
	 * Provides maximal value for the constraint specified in descriptor for
	 * given editor ID.
	 * 
	 * @param editorId
	 *            ID of the editor to retrieve constraint for
	 * @return Constraint value (0 if there is no constraint of such type
	 *         defined for editor matching given ID)
	 */
	public static int getEditorMaximumConstraint(String editorId) {
		final IConfigurationElement config = getConfigurationElementById(editorId);
		if (config == null) {
			return 0;
		}

		// The same parsing rule applies as for constraintMinimum; 0 also stands for an undefined
		// maximum.
		final String maximum = config.getAttribute("constraintMaximum");

		if (maximum != null) {
			return Integer.parseInt(maximum);
		} else {
			return 0;
		}
	}

	/**
	 * Checks editor availability.
	 * 
	 * @param editorId
	 *            Editor ID to be checked
	 * @return <code>true</code> if editor is available, <code>false</code>
	 *         otherwise
	 */
	public static boolean isEditorAvailable(String editorId) {
		if (getConfigurationElementById(editorId) != null) {
			return true;
		}

		return false;
	}

	private static IConfigurationElement getConfigurationElementById(String editorId) {
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IExtensionPoint extensionPoint = reg.getExtensionPoint("com.zendanix.edge.platform.core.editor.editorApp");

		// The first element with a matching editorId wins across all extensions. Every element
		// must carry editorId, because equals is called on it.
		for (final IExtension extension : extensionPoint.getExtensions()) {
			final IConfigurationElement[] configs = extension.getConfigurationElements();
			for (final IConfigurationElement config : configs) {
				if (config.getAttribute("editorId").equals(editorId)) {
					return config;
				}
			}
		}

		return null;
	}

	/**
	 * Updates the closeable state of opened editor instances with given ID
	 * using their 'constraintMinimum': the editors can be closed only if more
	 * instances than the minimum are opened.
	 *
	 * @param editorId
	 *            Editor ID to be checked
	 */
	public static void updateEditorConstraints(String editorId) {
		final int count = countEditors(editorId);
		final int constraint = getEditorMinimumConstraint(editorId);
		// With no open editor of this ID there is nothing to update.
		if (count == 0) {
			return;
		}

		// Editors are closeable only above the minimum. With constraintMinimum 1, a single open
		// editor cannot be closed, while two open editors both can. The default minimum 0 leaves
		// any open editor closeable.
		final boolean closeable = count > constraint;
		updateCloseableState(editorId, closeable);
	}

	private static void updateCloseableState(String editorId, boolean closeable) {
		final int matchDelta = IWorkbenchPage.MATCH_ID;
		final IEditorReference[] editors = getWorkbenchPage().findEditors(null, editorId, matchDelta);
		for (IEditorReference editor : editors) {

			// getPart(false) skips editors that have not been restored, so their closeable state
			// is left unchanged.
			final IWorkbenchPart editorPart = editor.getPart(false);
			if (editorPart != null) {
				final IWorkbenchPartSite editorSite = editorPart.getSite();
				if (editorSite != null) {
					// The site is touched only when its state actually changes.
					if (editorSite.getService(MPart.class).isCloseable() != closeable) {
						editorSite.getService(MPart.class).setCloseable(closeable);
					}
				}
			}
		}
	}

	/**
	 * Activates the editor. Uses {@link UiThreadInvoker} to make the activation
	 * from the correct thread.
	 * 
	 * @param editor
	 *            An editor to be activated
	 */
	public static void activateEditorSync(final IEditorPart editor) {
		new EditorActivator(editor).syncExec();
	}

	/**
	 * Activates the editor. Uses {@link UiThreadInvoker} to make the activation
	 * from the correct thread.
	 * 
	 * @param editor
	 *            An editor to be activated
	 */
	public static void activateEditorAsync(final IEditorPart editor) {
		new EditorActivator(editor).asyncExec();
	}

	private static IWorkbenchPage getWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
