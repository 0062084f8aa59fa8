/*
 * Pairs each guarantee kind with a one-letter id and a Messages label; toString returns the label,
 * so display code shows the text while getId gives the code.
 */
package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Guarantee kinds of a car or hotel sell. toString returns the label.
 */
public enum Guarantee implements IDomainType {

    GUARANTEE("G", Messages.domain_guarantee),
    DEPOSIT("D", Messages.domain_guarantee_deposit);

    /**
     * Either G or D, unique between the two constants.
     */
    private String id;

    private String label;

    private Guarantee(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
