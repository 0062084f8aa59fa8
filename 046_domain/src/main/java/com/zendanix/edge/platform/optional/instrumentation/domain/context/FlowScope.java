/*
 * Keeps a flow command and a command group per thread, each in its own ThreadLocal, so one shared
 * instance can hold different values for different threads. Both constructors and both setters
 * replace null with an empty string. hashCode, equals and toString read only the calling thread's
 * values.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

/**
 * Flow scope holding the flow command and command group, each kept per thread
 * 
 */
public class FlowScope {

    private final ThreadLocal<String> flowCommandTL = new ThreadLocal<String>();
    /**
     * Not initialised inline; it is created in the no-argument constructor, which every
     * constructor must run first.
     */
    private final ThreadLocal<String> commandGroupTL;

    public FlowScope() {
    	// Values set here are visible only to the thread running the constructor. Any other thread
    	// reads null from the getters until it calls a setter.
    	flowCommandTL.set("");
    	commandGroupTL = new ThreadLocal<String>();
    	commandGroupTL.set("");
    }

    public FlowScope(String flowCommand, String commandGroup) {
    	// Delegating first creates the final commandGroupTL, which the set call below needs.
    	this();
        if (flowCommand == null) flowCommand = "";
        flowCommandTL.set(flowCommand);

        if (commandGroup == null) commandGroup = "";
        commandGroupTL.set(commandGroup);
    }

    public String getFlowCommand() {
        return flowCommandTL.get();
    }

    public void setFlowCommand(String flowCommand) {
        if (flowCommand == null) flowCommand = "";
        flowCommandTL.set(flowCommand);
    }

    public String getCommandGroup() {
        return commandGroupTL.get();
    }

    public void setCommandGroup(String commandGroup) {

        if (commandGroup == null) commandGroup = "";
        commandGroupTL.set(commandGroup);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        
        // Reads the calling thread's values, so the hash, like equals, can differ between threads
        // for the same instances.
        String flowCommand = flowCommandTL.get();
        String commandGroup = commandGroupTL.get();
        
        result = prime * result + ((flowCommand == null) ? 0 : flowCommand.hashCode());
        result = prime * result + ((commandGroup == null) ? 0 : commandGroup.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FlowScope)) return false;
        FlowScope other = (FlowScope) obj;
        if (flowCommandTL == null) {
            if (other.flowCommandTL != null) return false;
        } else if (flowCommandTL.get() == null ? other.flowCommandTL.get() != null
                : !flowCommandTL.get().equals(other.flowCommandTL.get())) return false;
        if (commandGroupTL == null) {
            if (other.commandGroupTL != null) return false;
        } else if (commandGroupTL.get() == null ? other.commandGroupTL.get() != null
                : !commandGroupTL.get().equals(other.commandGroupTL.get())) return false;
        return true;
    }

    @Override
    public String toString() {
        return "FlowScope [flowCommand=" + flowCommandTL.get() + ", commandGroup=" + commandGroupTL.get() + "]";
    }

}
