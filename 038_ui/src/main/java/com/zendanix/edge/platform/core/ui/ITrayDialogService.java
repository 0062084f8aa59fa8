/*
 * Registry of tray dialog listeners; MySabreTrayDialog.open passes itself to notifyAllListeners
 * before opening, so registered listeners can react to each dialog.
 */
package com.zendanix.edge.platform.core.ui;

import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

public interface ITrayDialogService {
	public void addTrayDialogListener(ITrayDialogListener listener);
	public void removeTrayDialogListener(ITrayDialogListener listener);
	public void notifyAllListeners(MySabreTrayDialog dialog);
}
