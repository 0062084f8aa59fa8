/*
 * Authorization entry for one red app and service, holding the permitted action codes and the
 * bundle version reported back to callers.
 */
package com.zendanix.edge.cf.security.authorization.registry.data;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationData {

    private AuthorizationKey authorizationKey;
    /**
     * An empty list means no restriction, so every action code is allowed.
     */
    private List<String> actionCodes = new ArrayList<>();

    private String redAppBundleVersion;

    public AuthorizationData(AuthorizationKey authorizationKey) {
        this.authorizationKey = authorizationKey;
    }

    public AuthorizationKey getAuthorizationKey() {
        return this.authorizationKey;
    }

    public String getRedAppBundleVersion() {
        return redAppBundleVersion;
    }

    public void setRedAppBundleVersion(String redAppBundleVersion) {
        this.redAppBundleVersion = redAppBundleVersion;
    }

    public boolean isAllowedAction(String actionCode) {
        // With ["A","B"], "C" is rejected and "A" is allowed; with an empty list any code, even
        // null, passes.
        if (!this.actionCodes.isEmpty() && !this.actionCodes.contains(actionCode)) {
            return false;
        }

        return true;
    }

    public boolean addAction(String actionCode) {
        // Duplicates are kept because the store is a list.
        return this.actionCodes.add(actionCode);
    }

    public boolean setAction(List<String> actionCodesList) {

        // Appends to the existing codes rather than replacing them; null leaves the list unchanged
        // and returns false.
        return actionCodesList != null ? this.actionCodes.addAll(actionCodesList) : false;
    }

}
