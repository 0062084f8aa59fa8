/*
 * A mutable holder for the id of the running process, with equality and hash based on that id
 * alone, so two scopes with a null id are equal.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * Process scope holding the id of the running program process
 * 
 */
public class ProcessScope {

    private String processId;

    public ProcessScope() {
    }

    public ProcessScope(String processId) {
        this.processId = processId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, so an empty scope still hashes.
        return Objects.hashCode(processId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ProcessScope)) return false;
        return Objects.equals(processId, ((ProcessScope) obj).processId);
    }

    @Override
    public String toString() {
        return "ProcessScope [processId=" + processId + "]";
    }

}
