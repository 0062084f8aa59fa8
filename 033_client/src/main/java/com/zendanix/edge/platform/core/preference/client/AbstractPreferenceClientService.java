/*
 * Base for remote preference clients that builds resource URLs by appending PCC, EPR, key and path
 * sections to a subclass-supplied service URL.
 */
package com.zendanix.edge.platform.core.preference.client;

public abstract class AbstractPreferenceClientService implements PreferenceClientService {
    protected abstract String getServiceUrl();

    protected String getClientPropertyUrl(String pcc, String epr, String key, String... path) {
        StringBuffer url = new StringBuffer();
        url.append(getServiceUrl());
        // Example: base S, pcc A, epr B, key k, path x gives SA/B/k/x; epr is ignored when pcc is
        // null.
        if (pcc != null) {
            url.append(pcc).append("/");
            if (epr != null) {
                url.append(epr);
            }
        }
        if (key != null) {
            url.append("/").append(key);
        }

        for (String section : path) {
            url.append("/").append(section);
        }

        return url.toString();
    }
}
