/*
 * Stand-in for the UI bridge service of the web front-end program (bundle
 * com.zendanix.edge.dynamo.flow), which is not part of this tree. It lets the callers' calls
 * return: a URL to open goes to the system browser (SWT Program.launch); every other call is only
 * logged, since there is no web front end to show side-panel buttons or receive events.
 */
package com.zendanix.edge.dynamo.flow;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.js.DesktopAppsSidePanelButton;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;

import java.util.Arrays;

import org.eclipse.swt.program.Program;

/**
 * Registered as a Declarative Services component (OSGI-INF/dynamoUiService.xml).
 */
public class DynamoUiService implements IDynamoUiService {

	private ILoggerService logger;

	public void setLogger(ILoggerService logger) {
		this.logger = logger;
	}

	@Override
	public void addDesktopAppButton(DesktopAppsSidePanelButton appButton) {
		logger.info("[UI bridge] addDesktopAppButton " + appButton); //$NON-NLS-1$
	}

	@Override
	public void removeDesktopButtons() {
		logger.info("[UI bridge] removeDesktopButtons"); //$NON-NLS-1$
	}

	@Override
	public void refreshDesktopApps() {
		logger.info("[UI bridge] refreshDesktopApps"); //$NON-NLS-1$
	}

	@Override
	public void openInExternalBrowser(String url) {
		boolean launched = Program.launch(url);
		logger.info("[UI bridge] openInExternalBrowser " + url + " launched=" + launched); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void triggerEvent(String type, Object... args) {
		logger.info("[UI bridge] triggerEvent " + type + " " + Arrays.toString(args)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
