package com.zendanix.edge.platform.core.config.mapping;

/**
 * Interface and contract for property mappings
 *
 */
public interface IPropertyMapping {

    /**
     * @return The source property who's value is to be mapped to the target property
     */
    public String getSource();

    /**
     * @return The target property to which the source property value is to be mapped.
     */
    public String getTarget();
}
