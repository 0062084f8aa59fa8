/*
 * Callback contract receiving the tray dialog that is being opened.
 */
package com.zendanix.edge.platform.core.ui;

import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

public interface ITrayDialogListener {
	public void dialogOpened(MySabreTrayDialog dialog);
}
