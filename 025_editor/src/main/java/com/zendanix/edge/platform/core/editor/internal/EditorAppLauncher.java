package com.zendanix.edge.platform.core.editor.internal;

import com.zendanix.edge.platform.core.common.commands.OpenStartupDialogCommand;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.editors.elements.EditorAssistantPaneManager;
import com.zendanix.edge.platform.core.editor.internal.listeners.ConstraintPartListener;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class is responsible for opening editors on startup.
 * 
 * It is responsible for opening any registered {@code editorApp} extensions when opened editor list is empty (meaning
 * that it is first launch of the app).
 * If opened editors are present (e.g. case of previously opened editors or restored session), editor state is
 * restored.
 * Also, this class will add a new {@link ConstraintPartListener} and the {@link EditorAssistantPaneManager} to the
 * part service to listen to part events.
 * 
 * In the all scenarios, a {@link OpenStartupDialogCommand} will be executed upon finished editor opening / restoration.
 * 
 */
public class EditorAppLauncher {

	private static final String RESTORABLE = "restorable";
	private class EditorExtensionComparator implements Comparator<IExtension> {

		private IConfigService edgeConfig;
		private static final String PRIORITY = "startupPriority";

		public EditorExtensionComparator(IConfigService config) {
			this.edgeConfig = config;
		}

		/**
		 * Extensions are ordered by the startupPriority set in local config for their namespace,
		 * lowest first. A missing or non-numeric value makes the pair compare as equal, so such
		 * extensions keep no defined place.
		 */
		@Override
		public int compare(IExtension e1, IExtension e2) {
			int ret = 0;
			try {
				String editorID1 = e1.getNamespaceIdentifier();
				String editorID2 = e2.getNamespaceIdentifier();

				String editorPriority1 = edgeConfig.getLocalProperty(PRIORITY,
						editorID1);
				String editorPriority2 = edgeConfig.getLocalProperty(PRIORITY,
						editorID2);

				int priority1 = Integer.parseInt(editorPriority1);
				int priority2 = Integer.parseInt(editorPriority2);

				ret = priority1 - priority2;
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Problem while creating executable extension: "
						+ e.getMessage());
			} catch (NumberFormatException e) {
				logger.warning("Problem while parsing startupPriority number: "
						+ e.getMessage());
			}
			return ret;
		}
	}

	private static final EditorAppLauncher instance = new EditorAppLauncher();
	private static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();

	private EditorAppLauncher() {

	}

	public static EditorAppLauncher getInstance() {
		return instance;
	}

	/**
	 * If editors are already open, restore their state. Otherwise, open
	 * all registered editor apps. Will also execute
	 * {@link OpenStartupDialogCommand}.
	 */
	public void track() {
		// The body must run on the UI thread because it uses the workbench window and page.
		// asyncExec returns at once, so editors are not yet open when track() returns.
		UiThreadInvoker<Object> invoker = new UiThreadInvoker<Object>() {

			@Override
			protected Object invoke() {
				logger.info("EditorAppLauncher started");

				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IWorkbenchPage activePage = window.getActivePage();

				// open registered editors or process constraints for already opened editors
				if (activePage.getEditorReferences().length == 0) {
					openRegisteredEditorApps();
				} else {
					restoreEditors();
				}

				// execute logic to pop up Edge startup dialog
				(new OpenStartupDialogCommand()).execute();

				// register for future activation events so proper constraint
				// logic can be processed
				window.getPartService()
						.addPartListener(new ConstraintPartListener());
				// The listeners are added only after startup opening is done, so the editors
				// opened above never reach them.
				window.getPartService().addPartListener(
						EditorAssistantPaneManager.getInstance());

				return null;
			}

		};
		invoker.asyncExec();
	}

	private void openRegisteredEditorApps() {
		// open all editorApps registered in Eclipse (via extension points)
		logger.fine("No opened editors, opening all registered edtor apps");
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = reg
				.getExtensionPoint(EditorAppConstants.EXTENSION_POINT_ID);

		IExtension extensions[] = extensionPoint.getExtensions();

        IConfigService edgeConfig = Activator.getDefault().getConfigService();
		// The sort comes before the loop because the first editor opened is the one activated at
		// the end.
		Arrays.sort(extensions, new EditorExtensionComparator(edgeConfig));

		IEditorPart firstEditor = null;
		for (IExtension extension : extensions) {
			IConfigurationElement configs[] = extension
					.getConfigurationElements();

			for (IConfigurationElement config : configs) {
				logger.finer("Opening editor "
						+ config.getAttribute(EditorAppConstants.EDITOR_ID));

				int count = 1;
				// With no constraintStartup attribute one instance opens. A non-numeric value
				// makes Integer.valueOf throw and ends the run.
				if (config.getAttribute(EditorAppConstants.CONSTRAINT_STARTUP) != null) {
					count = Integer.valueOf(config
							.getAttribute(EditorAppConstants.CONSTRAINT_STARTUP));
					// A value of 0 ends the inner loop, so this element and any later elements of
					// the same extension are not opened.
					if (count == 0) {
						break;
					}
				}
				IEditorPart editor = EditorUtils.openEditor(config);
				if (firstEditor == null) {
					firstEditor = editor;
				}

				// handle multiple startup editors
				if (count > 1) {
					// The first instance is already open, so this loop adds count - 1 more.
					// Example: a value of 3 opens two more here.
					for (int i = 1; i < count; i++) {
						EditorUtils.openEditor(config);
					}
				}

				EditorUtils.updateEditorConstraints(config
						.getAttribute(EditorAppConstants.EDITOR_ID));
			}
		}

		if (firstEditor != null) {
			// make sure the first opened editor is activated
			page.activate(firstEditor);
		}

	}

	private void restoreEditors() {
		// instantiate the editors restored from the previous state and
		// update their constraints
		logger.fine("Found opened editors, restoring state");

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IEditorReference[] editors = window.getActivePage()
				.getEditorReferences();
		for (IEditorReference editorRef : editors) {
			// Passing true makes restored editors create their parts before their constraints are
			// updated.
			editorRef.getPart(true);
			String id = editorRef.getId();

			EditorUtils.updateEditorConstraints(id);
		}
	}
}
