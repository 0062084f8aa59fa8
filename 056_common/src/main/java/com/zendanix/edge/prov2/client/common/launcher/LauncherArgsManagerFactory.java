/*
 * Chooses the launcher editor by platform. On macOS the manager edits the launcher script through
 * LauncherArgsMacAction; elsewhere it edits property lines through SetVMAction.
 */
package com.zendanix.edge.prov2.client.common.launcher;

import com.zendanix.edge.prov2.client.common.touchpoint.SetVMAction;

import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.jface.util.Util;

public class LauncherArgsManagerFactory {

    public LauncherArgsManager getLauncherArsgManager(IProfile profile) {
        if(Util.isMac()) {
            return new LauncherArgsManager(profile, new LauncherArgsMacAction());
        }
        else {
            return new LauncherArgsManager(profile, new SetVMAction());
        }
    }
}
