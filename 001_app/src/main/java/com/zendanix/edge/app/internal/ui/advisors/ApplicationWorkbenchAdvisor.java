/*
 * Configures the workbench: enables save and restore, picks the initial perspective, trims the
 * preference tree after startup, and decides in preShutdown whether closing may proceed.
 * preShutdown asks for confirmation with a dialog. It also follows a "predisposeState" property
 * read from the "dynamic" local scope. The values "started", "closing" and "terminated" decide
 * whether the pre-dispose actions run and whether shutdown is held back.
 */
package com.zendanix.edge.app.internal.ui.advisors;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.preferences.PreferenceTreeEnhancer;
import com.zendanix.edge.app.internal.ui.EdgePerspective;
import com.zendanix.edge.app.internal.ui.dialogs.CloseDialog;
import com.zendanix.edge.platform.core.common.predispose.IPreDisposeActionService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

	private static final String PULSE_PREF_ID = "com.genuitec.pulse2.common.ui.pulseCategory";

	private static final String SECURITY_PREF_ID = "org.eclipse.ui.preferencePages.Workbench/org.eclipse.equinox.security.ui.category";

	private static final String TOOLBAR_PREF_ID = "com.zendanix.edge.app.preferences.ToolbarSettings";

	public static final String WEB_PROPERTIES_PLUGIN = "com.zendanix.edge.dynamo.flow";
	public static final String USE_FAT_SIDEBAR = "fatSidebar";

	/**
	 * Set only in the branch that asks the user, and reset after the dialog returns.
	 */
	private CloseDialog dialog = null;

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// Lets the workbench save its state on exit and restore it on the next start.
		configurer.setSaveAndRestore(true);
		Activator.getDefault().getBrandingService().registerCommandImageService();
		IWorkbench wb = PlatformUI.getWorkbench();
		wb.getProgressService();
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public boolean preShutdown() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		boolean result = true;

		// Not forced: state "closing" vetoes without a dialog, "terminated" allows without one,
		// and any other state asks the user.
		if (!isForcedShutdown()) {
			if (isPredisposeInProgress()) {
				result = false;
			} else if (isPredisposeCompleted()) {
				result = true;
			} else {
				if (dialog == null) {
					dialog = new CloseDialog(shell);
				}
			}
			if (dialog != null) {
				result = dialog.open() == IDialogConstants.OK_ID;
				if (result) {
					// After confirmation, editors whose "restorable" part property is "false" are
					// closed without saving.
					IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
					for (IEditorReference ed : editors) {
						String restorable = ed.getPartProperty("restorable");
						if (restorable != null && restorable.equals(Boolean.FALSE.toString())) {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
									.closeEditor(ed.getEditor(true), false);
						}
					}
				}
				dialog = null;
			}

		} else {
			result = true;
		}
		// Runs the pre-dispose actions once confirmed, unless they are already running or done.
		// E.g. with state "started" and OK pressed, the state becomes "closing", the actions run
		// and this call returns false; later calls return false while the state stays "closing"
		// and true once it is "terminated". With no state, the actions run and shutdown proceeds.
		if (result && !isPredisposeCompleted() && !isPredisposeInProgress()) {
			if (isPredisposeWaiting()) {
				Activator.getDefault().getConfigService().setRuntimeProperty("predisposeState", "closing");
				result = false;
			}
			IPreDisposeActionService preDisposeService = (IPreDisposeActionService) Activator.getDefault()
					.getServiceReference(IPreDisposeActionService.class);
			preDisposeService.executePreDisposeActions();
		}

		LOGGER.info("preShutdown result: " + result);
		return result;
	}

	public String getInitialWindowPerspectiveId() {
		return EdgePerspective.ID;
	}

	private boolean isForcedShutdown() {
		boolean forceShutdown = false;
		try {
			// A missing key counts as not forced; parseBoolean maps only "true", in any letter
			// case, to true.
			forceShutdown = Boolean.parseBoolean(Activator.getDefault().getConfigService().getLocalProperty("forcedShutdown", "dynamic"));
		} catch (ConfigKeyNotFoundException e) {
			// do nothing
		}

		return forceShutdown;
	}

	private boolean isPredisposeWaiting() {
		return isPredisposedInState("started");
	}

	private boolean isPredisposeCompleted() {
		return isPredisposedInState("terminated");
	}

	private boolean isPredisposeInProgress() {
		return isPredisposedInState("closing");
	}

	private boolean isPredisposedInState(String state) {
		boolean completed = false;
		try {
			// A missing key matches no state, so all three checks are false.
			completed = state.equals(Activator.getDefault().getConfigService().getLocalProperty("predisposeState", "dynamic"));
		} catch (ConfigKeyNotFoundException e) {
			// do nothing
		}

		return completed;
	}

	@Override
	public void postStartup() {
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();

		pm.remove(SECURITY_PREF_ID);
		pm.remove(PULSE_PREF_ID);

		// Without the toolbar and sidebar, the toolbar settings page is taken out from under the
		// Workbench root node.
		if (!Activator.getDefault().isUseToolbarAndSidebar()) {
			for (IPreferenceNode node : pm.getRootSubNodes()) {
				if (node.getId().equals("org.eclipse.ui.preferencePages.Workbench")) {
					node.remove(TOOLBAR_PREF_ID);
				}
			}
		}

		PreferenceTreeEnhancer prefEnhancer = new PreferenceTreeEnhancer();
		prefEnhancer.prioritize();
	}
}
