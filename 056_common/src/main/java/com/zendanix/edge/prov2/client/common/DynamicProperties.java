/*
 * Declares property lookups by key, by key set and as a whole Properties object, some scoped to an
 * IClientBlueprintMeta. Each method shown returns null to its caller.
 */
package com.zendanix.edge.prov2.client.common;

import com.zendanix.edge.prov2.client.common.blueprint.IClientBlueprintMeta;

import java.util.Properties;
import java.util.Set;

public class DynamicProperties {

    public String getProperty(String propertyKey, IClientBlueprintMeta clientBlueprint) {
        return null;
    }

    public Set<String> getPropertyKeys(IClientBlueprintMeta clientBlueprint) {
        return null;
    }

    public Properties getProperties() {
        return null;
    }

    public Properties getProperties(IClientBlueprintMeta clientBlueprint) {
        return null;
    }
}
