/*
 * Two enum constants each carry a fixed dotted key string, set once in the constructor and read
 * back through getKey.
 */
package com.zendanix.edge.prov2.client.common;

public enum AuthContants {
    SM_COOKIE_ARG("com.zendanix.edge.prov.client.profile.sm"), ENV_ARG("com.zendanix.edge.prov.client.profile.env");

    private String key;

    private AuthContants(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
