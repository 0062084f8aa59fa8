/*
 * Holds the branch codes of a PCC for JAXB field binding, handed to BaseStringSet through getData.
 */
package com.zendanix.edge.ice.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashSet;
import java.util.Set;

/**
 * The PCC branches of a PCC, as the ICE branch service lists them.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PccBranches extends BaseStringSet {

    /**
     * Initialised here, so a new instance is an empty set and never a null one.
     */
    private Set<String> data = new HashSet<>();

    @Override
    protected Set<String> getData() {
        return data;
    }
}
