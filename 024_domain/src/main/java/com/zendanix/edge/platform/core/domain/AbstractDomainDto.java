/*
 * Gives every domain DTO a mutable string id, null until setId is called.
 */
package com.zendanix.edge.platform.core.domain;

/**
 * Base class of the domain DTOs: an identifier.
 */
public abstract class AbstractDomainDto {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
