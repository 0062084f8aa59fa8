package com.zendanix.edge.platform.optional.touchpoint;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.spi.Touchpoint;

/**
 * p2 touchpoint whose actions renameFile (RenameFile) and ln (LinkConditionalAction) are declared in
 * plugin.xml; the p2 engine creates a new action object for each use.
 */
public class TouchpointImpl extends Touchpoint {
    public static final String TOUCHPOINT_TYPE_ID = "com.zendanix.edge.platform.optional.touchpoint";

    public static final String RENAME_FILE_ACTION_ID = "renameFile";
    public static final String LN_ACTION_ID = "ln";

    @Override
    public String qualifyAction(String actionId) {
        // For example, "ln" becomes "com.zendanix.edge.platform.optional.touchpoint.ln".
        return TOUCHPOINT_TYPE_ID + "." + actionId;
    }

    /**
     * No per-phase setup is done, and every phase starts with OK.
     */
    @Override
    public IStatus initializePhase(IProgressMonitor monitor, IProfile profile, String phaseId, Map touchpointParameters) {
        return Status.OK_STATUS;
    }
}
