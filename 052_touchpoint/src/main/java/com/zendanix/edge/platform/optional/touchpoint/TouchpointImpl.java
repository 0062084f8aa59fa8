package com.zendanix.edge.platform.optional.touchpoint;

import com.zendanix.edge.platform.optional.touchpoint.action.LinkConditionalAction;
import com.zendanix.edge.platform.optional.touchpoint.action.RenameFile;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.engine.spi.Touchpoint;

/**
 * p2 touchpoint that maps action ids to action objects. Each getAction call builds a new instance.
 */
public class TouchpointImpl extends Touchpoint {
    public static final String TOUCHPOINT_TYPE_ID = "com.zendanix.edge.platform.optional.touchpoint";

    public static final String RENAME_FILE_ACTION_ID = "renameFile";
    public static final String LN_ACTION_ID = "ln";

    @Override
    public ProvisioningAction getAction(String actionId) {
        Object o = null;
        if (RENAME_FILE_ACTION_ID.equals(actionId)) {
            o = new RenameFile();
        } else if (LN_ACTION_ID.equals(actionId)) {
            o = new LinkConditionalAction();
        }
        // Any other id leaves o null, so unknown actions come back as null.
        return (ProvisioningAction) o;
    }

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
