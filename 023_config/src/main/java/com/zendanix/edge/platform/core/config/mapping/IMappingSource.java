package com.zendanix.edge.platform.core.config.mapping;

import java.util.Collection;

/**
 * Interface for a mapping source.
 *
 */
public interface IMappingSource {

    /**
     * Retrieves the set of all the mappings that are contained within this mapping source.
     *
     * @return The collection containing all the mappings that are contained within this mapping source.
     */
    public Collection<IPropertyMapping> getMappings();
}
