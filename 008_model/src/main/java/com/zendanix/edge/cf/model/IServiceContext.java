/*
 * Cloneable per-call state shared with services: request, response, status, error list, requestor,
 * transaction details, token and origin.
 */
package com.zendanix.edge.cf.model;

import com.zendanix.edge.cf.model.transaction.TxnInformation;

import java.util.Collections;
import java.util.List;

public interface IServiceContext extends IClone<IServiceContext> {
	String getContextName();

	String getVersion();

	IRequest getRequest();

	IResponse getResponse();

	ServiceStatus getStatus();

	void setStatus(ServiceStatus status);

	void addError(IError error);

	List<IError> getErrors();

	String getRequestorId();

	String getActionCode();

	TxnInformation getTxnInfo();

	boolean isServiceRequired();

	String getToken();

	String getRequestorVersion();


	/**
	 * The default is an immutable empty list, so adding steps throws UnsupportedOperationException
	 * unless overridden, as ServiceContext does.
	 */
	default List<FlowTracedResponse.FlowTraceStep> getFlowTraceSteps() {
		return Collections.emptyList();
	};



	String getOrigin();
	void setOrigin(String origin);
}
