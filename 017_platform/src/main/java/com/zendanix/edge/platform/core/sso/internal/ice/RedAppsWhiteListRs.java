/*
 * Jackson binding target for the Red Apps allow-list JSON reply, read from its redApps property.
 */
package com.zendanix.edge.platform.core.sso.internal.ice;

import java.util.List;

public class RedAppsWhiteListRs {
    private List<String> redApps;

    public List<String> getRedApps() {
        return redApps;
    }

    public void setRedApps(List<String> redApps) {
        this.redApps = redApps;
    }
}
