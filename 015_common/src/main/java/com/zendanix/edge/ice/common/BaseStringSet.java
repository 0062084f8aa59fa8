package com.zendanix.edge.ice.common;

import java.util.Set;

abstract class BaseStringSet implements Set<String> {

    protected abstract Set<String> getData();

    /**
     * Scans every entry linearly, ignoring case; a null argument matches nothing and returns
     * false.
     */
    public boolean containsIgnoreCase(String s) {
        for (String entry : getData()) {
            if (entry.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
