/*
 * Holds capability names for JAXB field binding in a set of its own, which BaseStringSet reaches
 * only through getData.
 */
package com.zendanix.edge.ice.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashSet;
import java.util.Set;

/**
 * The capability names granted for a PCC or a user, as the ICE capability service lists them.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Capabilities extends BaseStringSet {

    /**
     * Never null, since both constructors assign a new HashSet; JAXB binds this field directly
     * because access is by field.
     */
    private Set<String> data;

    public Capabilities() {
        this(new HashSet<>());
    }

    /**
     * Copies the given names, so later changes to either set do not reach the other.
     */
    public Capabilities(Set<String> capabilities) {
        // A null argument throws NullPointerException from the HashSet copy constructor.
        this.data = new HashSet<>(capabilities);
    }

    @Override
    protected Set<String> getData() {
        return data;
    }
}
