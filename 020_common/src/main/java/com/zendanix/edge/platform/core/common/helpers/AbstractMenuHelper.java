/*
 * Gathers, once at class load, every "evalId" attribute declared under the editor-app extension
 * point into one list shared by all subclasses. It also lets subclasses fetch the evaluation and
 * command services lazily. Subclasses read the list through getEditors and call the two initialize
 * methods before using evalService or commService.
 */
package com.zendanix.edge.platform.core.common.helpers;

import com.zendanix.edge.platform.core.common.Activator;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;

public abstract class AbstractMenuHelper extends CompoundContributionItem {
	private final static String EXT_POINT_ID = "com.zendanix.edge.platform.core.editor.editorApp";
	private final static String EVALUATION = "evalId";

	/**
	 * Static and filled only by the static initializer. Duplicates are kept, and the list stays
	 * empty if the extension point is not registered.
	 */
	private static List<String> editors = new LinkedList<>();

	protected IEvaluationService evalService = null;
	protected ICommandService commService = null;

	static {
		initializeEditorExtensions();
	}

	/**
	 * Fetches only while the field is null, so a null result is tried again on the next call.
	 */
	protected void initializeEvaluationServices() {
		if (evalService != null) {
			return;
		}

		evalService = Activator.getEvaluationService();
	}

	protected void initializeCommandServices() {
		if (commService != null) {
			return;
		}

		commService = Activator.getCommandService();
	}

	/**
	 * Returns the shared list itself, not a copy, so a change made through one subclass is seen by
	 * all.
	 */
	protected List<String> getEditors() {
		return editors;
	}

	private static void initializeEditorExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = reg.getExtensionPoint(EXT_POINT_ID);
		if (extensionPoint == null) {
			return;
		}

		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] configs = extension.getConfigurationElements();
			for (IConfigurationElement config : configs) {
				String evalId = config.getAttribute(EVALUATION);
				if (evalId != null) {
					editors.add(evalId);
				}
			}
		}
	}

}
