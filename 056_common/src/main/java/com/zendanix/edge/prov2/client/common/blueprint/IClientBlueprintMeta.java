/*
 * Empty interface, used only as the blueprint parameter type in DynamicProperties.
 */
package com.zendanix.edge.prov2.client.common.blueprint;

public interface IClientBlueprintMeta {
}
