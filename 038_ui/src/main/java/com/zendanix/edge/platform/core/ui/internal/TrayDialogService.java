/*
 * Keeps a list of tray dialog listeners and calls dialogOpened on each of them, in the order they
 * were added, when notifyAllListeners receives a dialog. Activator creates one instance and
 * registers it as the OSGi tray dialog service.
 */
package com.zendanix.edge.platform.core.ui.internal;

import com.zendanix.edge.platform.core.ui.ITrayDialogListener;
import com.zendanix.edge.platform.core.ui.ITrayDialogService;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;

import java.util.ArrayList;
import java.util.List;

public class TrayDialogService implements ITrayDialogService {
    private List<ITrayDialogListener> listeners = new ArrayList<ITrayDialogListener>();

    @Override
    public void addTrayDialogListener(final ITrayDialogListener listener) {
        // contains uses equals, so adding the same listener twice has no effect.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeTrayDialogListener(final ITrayDialogListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void notifyAllListeners(final MySabreTrayDialog dialog) {
        // The loop walks the live list, so no listener may add or remove listeners from inside
        // dialogOpened.
        for (final ITrayDialogListener listener : this.listeners) {
            listener.dialogOpened(dialog);
        }
    }
}
