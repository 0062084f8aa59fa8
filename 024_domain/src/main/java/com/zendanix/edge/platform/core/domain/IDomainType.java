package com.zendanix.edge.platform.core.domain;

/**
 * DomainTypeComparator orders implementations by getLabel() only, so labels should be non-null.
 */
public interface IDomainType {

    /**
     * Returns the ID
     * 
     * @return ID.
     */
    String getId();

    /**
     * Returns the label.
     * 
     * @return the label.
     */
    String getLabel();

}
