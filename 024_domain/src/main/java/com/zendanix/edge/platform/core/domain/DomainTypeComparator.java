package com.zendanix.edge.platform.core.domain;

import java.util.Comparator;

/**
 * Basic comparator for DomainTypes. Only compares their labels.
 */
public class DomainTypeComparator implements Comparator<IDomainType> {

    /**
     * Labels must be non-null. Two types with equal labels compare as 0 even when their IDs
     * differ.
     */
    @Override
    public int compare(IDomainType o1, IDomainType o2) {
        return o1.getLabel().compareTo(o2.getLabel());
    }

}
