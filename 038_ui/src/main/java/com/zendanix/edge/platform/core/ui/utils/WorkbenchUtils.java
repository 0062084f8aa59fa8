package com.zendanix.edge.platform.core.ui.utils;

import com.zendanix.edge.platform.core.ui.internal.commands.CommandLauncher;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.util.HashMap;
import java.util.Map;

public class WorkbenchUtils {

	/**
	 * One launcher is shared by every command this instance opens.
	 */
	private CommandLauncher launcher = new CommandLauncher();

	/**
	 * Opens an editor. The Command ID and the launcher params are used to populate the parameters
	 * of the command. Note that client-defined params are not secured, and may introduce vulnerabilities
	 * into the system.
	 * 
	 * @param commandId
	 * @param launcherParams
	 */
	public void openEditor(String commandId, LauncherParams launcherParams) {

		new UiThreadInvoker<Void>() {
			@Override
			protected Void invoke() {
				// Parameters are built on the UI thread, when the queued task runs.
				Map<String, String> params = constructEditorParams(launcherParams);
				launcher.launchCommand(commandId, params);
				return null;
			}
		}.asyncExec();

	}

	/**
	 * Opens the Browser Editor. The Command ID and the launcher params are used to populate the
	 * parameters of the command. Note that client-defined params are not secured, and may introduce
	 * vulnerabilities into the system.
	 * 
	 * @param commandId
	 * @param launcherParams
	 */
	public void openBrowserEditor(String commandId, LauncherParams launcherParams) {

		new UiThreadInvoker<Void>() {
			@Override
			protected Void invoke() {
				Map<String, String> params = constructBrowserEditorParams(launcherParams);
				launcher.launchCommand(commandId, params);
				return null;
			}
		}.asyncExec();

	}

	/**
	 * Opens the Browser View. The Command ID and the launcher params are used to populate the
	 * parameters of the command. Note that client-defined params are not secured, and may introduce
	 * vulnerabilities into the system.
	 * 
	 * @param commandId
	 * @param launcherParams
	 */
	public void openBrowserView(String commandId, LauncherParams launcherParams) {

		new UiThreadInvoker<Void>() {
			@Override
			protected Void invoke() {
				Map<String, String> params = constructBrowserViewParams(launcherParams);
				launcher.launchCommand(commandId, params);
				return null;
			}
		}.asyncExec();

	}

	/**
	 * Constructs the browser view parameters from a user-defined builder.
	 * 
	 * @param launcherParams
	 * @return the command parameters
	 */
	private Map<String, String> constructBrowserViewParams(LauncherParams launcherParams) {
		Map<String, String> params = new HashMap<>();
		// Views are keyed by "viewId", while editors use "editorId".
		params.put("viewId", launcherParams.getId());
		updateLauncherParams(launcherParams, params);

		return params;
	}

	/**
	 * Constructs the browser editor parameters from a user-defined builder.
	 * 
	 * @param launcherParams
	 * @return the command parameters
	 */
	private Map<String, String> constructBrowserEditorParams(LauncherParams launcherParams) {
		Map<String, String> params = new HashMap<>();
		params.put("editorId", launcherParams.getId());
		// An unset persist flag is stored as a null value, which HashMap allows.
		params.put("persistInd", launcherParams.isPersist() != null ? String.valueOf(launcherParams.isPersist()) : null);
		updateLauncherParams(launcherParams, params);

		return params;
	}

	/**
	 * Constructs the editor parameters from a user-defined builder.
	 * 
	 * @param launcherParams
	 * @return the command parameters
	 */
	private Map<String, String> constructEditorParams(LauncherParams launcherParams) {
		Map<String, String> params = new HashMap<>();
		params.put("editorId", launcherParams.getId());
		params.put("persistInd", launcherParams.isPersist() != null ? String.valueOf(launcherParams.isPersist()) : null);
		updateLauncherParams(launcherParams, params);

		return params;
	}

	/**
	 * Copies the common launcher params into the given parameter map.
	 * 
	 * @param launcherParams
	 * @param params
	 */
	private void updateLauncherParams(LauncherParams launcherParams, Map<String, String> params) {
		// Keys left unset get null values.
		params.put("name", launcherParams.getName());
		params.put("url", launcherParams.getUrl());
		params.put("pluginId", launcherParams.getPluginId());
		params.put("javascript", launcherParams.getJsString());

		// Added last, so an additional entry overrides any fixed key with the same name, such as
		// "url" or "editorId".
		if (launcherParams.getAdditionalParams() != null) {
			params.putAll(launcherParams.getAdditionalParams());
		}
	}

}
