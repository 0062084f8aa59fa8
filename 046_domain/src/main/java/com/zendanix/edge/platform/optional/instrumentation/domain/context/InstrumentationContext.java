/*
 * Bundles seven scope objects (installation, process, session, reservation, workflow, request and
 * flow) into one context that callers fetch and replace through getters and setters. The
 * no-argument constructor fills every scope with a fresh default instance. The copy constructor
 * rebuilds each scope from the source's values, so the copy and the source hold distinct scope
 * objects. Equality, hashing and toString delegate to the scope objects in turn.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

/**
 * Holds the instrumentation context scopes: installation, process, session, reservation, workflow, request and flow
 * 
 */
public class InstrumentationContext {

    private InstallationScope installationScope;
    private ProcessScope processScope;
    private SessionScope sessionScope;
    private ReservationScope reservationScope;
    private WorkflowScope workflowScope;
    private RequestScope requestScope;
    private FlowScope flowScope;

    /**
     * The source must be non-null, and so must its installation, process, session, reservation,
     * workflow and flow scopes, since each is dereferenced here. The request scope is instead
     * handed whole to RequestScope's copy constructor. Scope contents such as the session's Atk
     * and Ath go to the new objects' constructors, which decide whether they are shared.
     */
    public InstrumentationContext(InstrumentationContext instrumentationContext) {

        InstallationScope installationScope = instrumentationContext.getInstallationScope();
        this.installationScope = new InstallationScope(
            installationScope.getType(),
            installationScope.getId(),
            installationScope.getVersion(),
            installationScope.getAppId(),
            installationScope.getProfileId());

        this.processScope = new ProcessScope(instrumentationContext.getProcessScope().getProcessId());

        SessionScope sessionScope = instrumentationContext.getSessionScope();
        this.sessionScope = new SessionScope(
            sessionScope.getAtk(),
            sessionScope.getAth(),
            sessionScope.getTa(),
            sessionScope.getWam());

        ReservationScope reservationScope = instrumentationContext.getReservationScope();
        this.reservationScope = new ReservationScope(reservationScope.getId(), reservationScope.getPnrLocator());

        this.workflowScope = new WorkflowScope(instrumentationContext.getWorkflowScope().getValue());

        RequestScope requestScope = instrumentationContext.getRequestScope();
        this.requestScope = new RequestScope(requestScope);

        FlowScope flowScope = instrumentationContext.getFlowScope();
        // FlowScope values are read on the calling thread. The copy therefore gets the flow
        // command and command group this thread sees, and the new FlowScope holds them only for
        // this thread.
        this.flowScope = new FlowScope(flowScope.getFlowCommand(), flowScope.getCommandGroup());
    }
    
    /**
     * Every scope starts as a new default instance, so getters on a freshly built context never
     * return null until a setter stores one.
     */
    public InstrumentationContext() {
    	installationScope = new InstallationScope();
    	processScope = new ProcessScope();
    	sessionScope = new SessionScope();
    	reservationScope = new ReservationScope();
    	workflowScope = new WorkflowScope();
    	requestScope = new RequestScope();
    	flowScope = new FlowScope();
    }

    public RequestScope getRequestScope() {
        return requestScope;
    }

    /**
     * Setters store the given reference as is, including null. equals and hashCode tolerate null
     * scopes, but copying a context with a null scope other than the request scope throws
     * NullPointerException.
     */
    public void setRequestScope(RequestScope requestScope) {
        this.requestScope = requestScope;
    }

    public WorkflowScope getWorkflowScope() {
        return workflowScope;
    }

    public void setWorkflowScope(WorkflowScope workflowScope) {
        this.workflowScope = workflowScope;
    }

    public ReservationScope getReservationScope() {
        return reservationScope;
    }

    public void setReservationScope(ReservationScope reservationScope) {
        this.reservationScope = reservationScope;
    }

    public InstallationScope getInstallationScope() {
        return installationScope;
    }

    public void setInstallationScope(InstallationScope installationScope) {
        this.installationScope = installationScope;
    }

    public ProcessScope getProcessScope() {
        return processScope;
    }

    public void setProcessScope(ProcessScope processScope) {
        this.processScope = processScope;
    }

    public SessionScope getSessionScope() {
        return sessionScope;
    }

    public void setSessionScope(SessionScope sessionScope) {
        this.sessionScope = sessionScope;
    }

    public FlowScope getFlowScope() {
        return flowScope;
    }

    public void setFlowScope(FlowScope flowScope) {
        this.flowScope = flowScope;
    }

    @Override
    public String toString() {
        // Relies on each scope's own toString; a null scope prints as null.
        return "InstrumentationContext [installationScope=" +
            installationScope +
            ", processScope=" +
            processScope +
            ", sessionScope=" +
            sessionScope +
            ", reservationScope=" +
            reservationScope +
            ", workflowScope=" +
            workflowScope +
            ", requestScope=" +
            requestScope +
            ", flowScope=" +
            flowScope +
            "]";
    }

    @Override
    public int hashCode() {
        // Combines the seven scope hashes with the 31-multiplier scheme, counting null as 0. The
        // flow scope part depends on the calling thread's FlowScope values.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((installationScope == null) ? 0 : installationScope.hashCode());
        result = prime * result + ((processScope == null) ? 0 : processScope.hashCode());
        result = prime * result + ((requestScope == null) ? 0 : requestScope.hashCode());
        result = prime * result + ((reservationScope == null) ? 0 : reservationScope.hashCode());
        result = prime * result + ((sessionScope == null) ? 0 : sessionScope.hashCode());
        result = prime * result + ((workflowScope == null) ? 0 : workflowScope.hashCode());
        result = prime * result + ((flowScope == null) ? 0 : flowScope.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares all seven scopes null-safely, stopping at the first mismatch. Because FlowScope
        // equality reads thread-local values, two contexts can be equal on one thread and unequal
        // on another.
        if (!(obj instanceof InstrumentationContext)) return false;
        InstrumentationContext other = (InstrumentationContext) obj;
        if (installationScope == null) {
            if (other.installationScope != null) return false;
        } else if (!installationScope.equals(other.installationScope)) return false;
        if (processScope == null) {
            if (other.processScope != null) return false;
        } else if (!processScope.equals(other.processScope)) return false;
        if (requestScope == null) {
            if (other.requestScope != null) return false;
        } else if (!requestScope.equals(other.requestScope)) return false;
        if (reservationScope == null) {
            if (other.reservationScope != null) return false;
        } else if (!reservationScope.equals(other.reservationScope)) return false;
        if (sessionScope == null) {
            if (other.sessionScope != null) return false;
        } else if (!sessionScope.equals(other.sessionScope)) return false;
        if (workflowScope == null) {
            if (other.workflowScope != null) return false;
        } else if (!workflowScope.equals(other.workflowScope)) return false;
        if (flowScope == null) {
            if (other.flowScope != null) return false;
        } else if (!flowScope.equals(other.flowScope)) return false;
        return true;
    }

}
