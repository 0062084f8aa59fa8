package com.zendanix.edge.platform.core.rest.ui;

import com.zendanix.edge.platform.core.rest.proxy.IProxySettingsProvider;
import com.zendanix.edge.platform.core.rest.ui.internal.ProxySettingsDialog;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Default implementation of {@link IProxySettingsProvider}. Creates and opens
 * simple dialog for Proxy configuration.
 * 
 */
public class DialogProxySettingsProvider extends UiThreadInvoker<Boolean> implements IProxySettingsProvider {

    private boolean proxyAuthorization;

    /**
     * Opens Proxy settings dialog and returns boolean value indicating if proxy
     * configuration have changed.
     * 
     * @param proxyAuthorization
     *            true means that proxy needs authentication.
     * @return true if user clicked ok and proxy settings were saved. False
     *         otherwise.
     */
    public boolean refreshSettings(boolean proxyAuthorization) {
        // invoke() takes no arguments, so the flag is handed over through this field before
        // syncExec() is called.
        this.proxyAuthorization = proxyAuthorization;
        return syncExec();
    }

    @Override
    protected Boolean invoke() {
        Shell shell = PlatformUI.createDisplay().getActiveShell();
        ProxySettingsDialog dialog = new ProxySettingsDialog(shell);
        dialog.setAuthorizationRequired(proxyAuthorization);
        // Cancel or closing the window gives false. Only okPressed(), after validation succeeds,
        // saves the settings and returns OK.
        if (dialog.open() == Dialog.OK)
            return true;
        return false;

    }
}
