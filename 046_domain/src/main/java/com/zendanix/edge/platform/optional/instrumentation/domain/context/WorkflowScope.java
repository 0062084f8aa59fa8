/*
 * A holder for one workflow string that has no setter, so its value is fixed once it is built.
 * Equality and hash depend on that value alone, and null matches null.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * Workflow scope holding the workflow value
 * 
 */
public class WorkflowScope {

    private String value;

    public WorkflowScope() {
    }

    public WorkflowScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WorkflowScope)) return false;
        return Objects.equals(value, ((WorkflowScope) obj).value);
    }

    @Override
    public String toString() {
        return "WorkflowScope [value=" + value + "]";
    }

}
