/*
 * In-memory store of AuthorizationData keyed by AuthorizationKey, backed by a HashMap. Lookups
 * depend on the key's equals and hashCode.
 */
package com.zendanix.edge.cf.security.authorization.registry;

import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationData;
import com.zendanix.edge.cf.security.authorization.registry.data.AuthorizationKey;

import java.util.HashMap;
import java.util.Map;

public class AuthorizationRegistry {

    private Map<AuthorizationKey, AuthorizationData> entries;

    public AuthorizationRegistry() {
        this.entries = new HashMap<AuthorizationKey, AuthorizationData>();
    }

    public boolean contains(AuthorizationKey entry) {
        return this.entries.containsKey(entry);
    }

    public void add(AuthorizationData toAdd) {
        // The key comes from the data itself, so adding data whose key is already present replaces
        // the earlier entry.
        this.entries.put(toAdd.getAuthorizationKey(), toAdd);
    }

    public void addAll(Map<AuthorizationKey, AuthorizationData> map) {
        // An empty map is skipped; otherwise matching keys are overwritten and every other entry
        // is kept, so this merges rather than resets.
        if (!map.isEmpty()) {
            this.entries.putAll(map);
        }
    }

    public void remove(AuthorizationKey toRemove) {
        this.entries.remove(toRemove);
    }

    public void clear() {
        this.entries.clear();
    }

    public AuthorizationData get(AuthorizationKey key) {
        // Returns null for an unknown key, which process treats as an unauthorized requestor.
        return this.entries.get(key);
    }

    public int size() {
        return this.entries.size();
    }
}
