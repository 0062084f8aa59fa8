/*
 * Declares UI calls for desktop app buttons, opening URLs in an external browser, and raising
 * typed events with arguments.
 */
package com.zendanix.edge.platform.core.ui.js;

public interface IDynamoUiService {

	void addDesktopAppButton(DesktopAppsSidePanelButton appButton);

	void removeDesktopButtons();

	void refreshDesktopApps();
	
	void openInExternalBrowser(String url);

	void triggerEvent(String type, Object... args);
}
