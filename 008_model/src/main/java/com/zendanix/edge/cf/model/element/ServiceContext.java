/*
 * Default mutable IServiceContext passed along service calls. Construction sets status CREATED, a
 * fresh TxnInformation and an empty error list, taking the context name from an optional
 * descriptor. The copy constructor shares the request, response and error list with its source,
 * while clone builds a deeper copy that clones request, response and each error. The action code
 * comes from the request when it implements IActionCode, else from the stored field.
 */
package com.zendanix.edge.cf.model.element;

import com.zendanix.edge.cf.model.FlowTracedResponse.FlowTraceStep;
import com.zendanix.edge.cf.model.IActionCode;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.transaction.TxnInformation;

import java.util.ArrayList;
import java.util.List;

public class ServiceContext implements IServiceContext {
	/**
	 * Stays true until setServiceRequired changes it.
	 */
	private boolean serviceRequired = true;
	private ServiceStatus status;
	private String contextName;
	@Deprecated
	private ServiceVersion requestVersion;
	private IRequest request;
	private IResponse response;
	private List<IError> errors;
	private String requestorId;
	private String token;
	private String actionCode;
	private TxnInformation txnInfo;
	private String requestorVersion;
	/**
	 * Created here and never reassigned, so getFlowTraceSteps returns this same list for callers
	 * to append to.
	 */
	private List<FlowTraceStep> flowTraceSteps = new ArrayList<>();
	private String origin;

	public ServiceContext() {
		// The cast selects the descriptor constructor, since a bare null would match both this and
		// the copy constructor.
		this((IServiceDescriptor) null);
	}
	public ServiceContext(final IServiceDescriptor serviceDefinition){
		status = ServiceStatus.CREATED;
        txnInfo = new TxnInformation();
        
		if(serviceDefinition != null){
			setContextName(serviceDefinition.getName());
		}
		errors = new ArrayList<>(1);
	}
	
	public ServiceContext(final ServiceContext serviceContext) {
		// Chaining to the no-arg constructor gives the copy its own new TxnInformation; origin is
		// not copied and stays null.
		this ();
		this.actionCode = serviceContext.actionCode;
		this.contextName = serviceContext.contextName;
		this.request = serviceContext.request;
		this.requestorId = serviceContext.requestorId;
		this.requestorVersion = serviceContext.requestorVersion;
		this.requestVersion = serviceContext.requestVersion;
		this.serviceRequired = serviceContext.serviceRequired;
		this.status = serviceContext.status;
		this.token = serviceContext.token;
		this.response = serviceContext.response;

		// Steps go into this context's own list, so later appends do not reach the source, though
		// the step objects are shared.
		List<FlowTraceStep> ctxTraceSteps = serviceContext.flowTraceSteps;
		if (ctxTraceSteps != null) {
			this.flowTraceSteps.addAll(ctxTraceSteps);
		}
		// The error list itself is shared, so errors added through either context appear in both.
		if (serviceContext.errors != null) {
			this.errors = serviceContext.errors;
		} else {
			this.errors = new ArrayList<>();
		}
	}
	
    @Override
    public TxnInformation getTxnInfo() {
        return this.txnInfo;
    }
	
	@Override
	public String getActionCode() {
		// A request implementing IActionCode wins over setActionCode: with such a request
		// returning "X" and "Y" stored, the result is "X".
		return (this.request instanceof IActionCode) ? ((IActionCode)this.request).getAction() : this.actionCode;
	}

    public void setActionCode(final String actionCode) {
        this.actionCode = actionCode;
    }

	@Override
	public void setStatus(ServiceStatus status) {
		this.status = status;
	}
	
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	@Deprecated
	public void setRequestVersion(String version) throws IllegalArgumentException {
		this.requestVersion = new ServiceVersion(version);
	}

	public void setRequest(IRequest request) {
		this.request = request;
	}
	
	public void setResponse(IResponse response) {
		this.response = response;
	}

	public void setRequestorId(String id) {
		this.requestorId = id;
	}
	
	@Override
	public void addError(IError error) {
		// Appends to whatever list errors holds, which after the copy constructor belongs to the
		// source context too.
		this.errors.add(error);
	}
	
	@Override
	public String getContextName() {
		return contextName;
	}

	@Override
	public String getVersion() {
		// Returns the version as major.minor, e.g. "2.1", or null when none was set.
		if (this.requestVersion != null) {
			return this.requestVersion.toString();
		}
		return null;
	}

	@Override
	public IRequest getRequest() {
		return request;
	}
	
	@Override
	public IResponse getResponse() {
		return response;
	}
	
	@Override
	public ServiceStatus getStatus() {
		return status;
	}

	@Override
	public List<IError> getErrors() {
		return errors;
	}
	
	@Override
	public String getRequestorId() {
		return requestorId;
	}

	@Override
	public List<FlowTraceStep> getFlowTraceSteps() {
		return flowTraceSteps;
	}
	
	public void setServiceRequired(final boolean serviceRequired) {
		this.serviceRequired = serviceRequired;
	}
	
	@Override
	public boolean isServiceRequired() {
		return serviceRequired;
	}

    @Override
    public IServiceContext clone() {
        ServiceContext context = new ServiceContext();
        context.setContextName(this.contextName);
        context.setRequestorId(this.requestorId);
        context.setStatus(this.status);
        context.setRequestorVersion(this.requestorVersion);
        if (this.request != null) {
            context.setRequest(this.request.clone());
        }
        if (this.response != null) {
            context.setResponse(this.response.clone());
        }
        if(this.errors != null) {
            for(IError error: this.errors){
                context.addError(error.clone());
            }
        }
        if(this.requestVersion!=null){
        	// Copying through the string form gives the clone its own ServiceVersion instance.
        	context.setRequestVersion(this.requestVersion.toString());
        }
        context.getFlowTraceSteps().addAll(this.flowTraceSteps);
        context.setOrigin(this.origin);
        return context;
    }

	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getRequestorVersion() {
		return requestorVersion;
	}

	public void setRequestorVersion(final String requestorVersion) {
		this.requestorVersion = requestorVersion; 
	}

	@Override
	public String getOrigin() {
		return origin;
	}
	@Override
	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
