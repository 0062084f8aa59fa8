/*
 * Map key pairing a red app ID with a service name, stored as CombinedKey's requestor ID and
 * context name.
 */
package com.zendanix.edge.cf.security.authorization.registry.data;

import com.zendanix.edge.cf.common.service.CombinedKey;

public class AuthorizationKey extends CombinedKey {

    public AuthorizationKey(String redAppID, String serviceName) {
        super(redAppID, serviceName);
    }

    public String getRedAppID() {
        return this.getRequestorId();
    }

    public String getServiceName() {
        return this.getContextName();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another AuthorizationKey can be equal; the field comparison is left to CombinedKey.
        if (!(obj instanceof AuthorizationKey)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // For example, ("app1", "svc") gives "app1_svc_auth".
        return getRedAppID() + "_" + getServiceName() + "_auth";
    }

    @Override
    public int hashCode() {
        // Inherited unchanged, so keys that are equal also hash alike for registry lookups.
        return super.hashCode();
    }
}
