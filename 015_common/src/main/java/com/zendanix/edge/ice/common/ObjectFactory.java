/*
 * Registers factory methods with JAXB; each call builds a fresh Capabilities or PccBranches
 * object.
 */
package com.zendanix.edge.ice.common;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Capabilities createCapabilities() {
        return new Capabilities();
    }

    public PccBranches createPccBranches() {
        return new PccBranches();
    }
}
