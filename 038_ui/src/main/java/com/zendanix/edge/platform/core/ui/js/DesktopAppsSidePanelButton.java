/*
 * A plain holder filled through its setters before the button is handed over. It does no checking,
 * so null values and empty strings are kept exactly as given.
 */
package com.zendanix.edge.platform.core.ui.js;

import org.eclipse.core.commands.ParameterizedCommand;

/**
 * One desktop application button of the HTML side panel, handed to
 * {@link IDynamoUiService#addDesktopAppButton(DesktopAppsSidePanelButton)}.
 */
public class DesktopAppsSidePanelButton {

	private String id;
	private String label;
	/**
	 * A ParameterizedCommand carries its parameter values, so the button runs the command with
	 * them already bound.
	 */
	private ParameterizedCommand command;
	private String tooltip;
	/**
	 * The icon as a data URL ("data:image/png;base64,..."), or null for the default icon.
	 */
	private String icon;
	private boolean redApp;
	private String contributorId;

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCommand(ParameterizedCommand command) {
		this.command = command;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setRedApp(boolean redApp) {
		this.redApp = redApp;
	}

	public void setContributorId(String contributorId) {
		this.contributorId = contributorId;
	}
}
