package com.zendanix.edge.cf.common.service;

import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.element.ServiceContext;

/**
 * Utility class helping in setting status in service context.
 */
public class ContextStatusAdvisor {

	/**
	 * The status and errors set by every method below go into this one context.
	 */
	private IServiceContext ctx;

	private Class clazz;
	/**
	 * Creates advisor for the given service context.
	 * 
	 * @param ctx
	 *            , non-nullable
	 * @param clazz
	 *            , class passed to the errors created by this advisor, non-nullable
	 */
	public ContextStatusAdvisor(IServiceContext ctx, @SuppressWarnings("rawtypes") Class clazz) {
		if (ctx == null || clazz == null)
			throw new IllegalArgumentException("arguments not nullable");
		this.ctx = ctx;
		this.clazz = clazz;
	}

	/**
	 * Invokes {@link com.zendanix.edge.cf.common.service.ContextStatusAdvisor#error(String, String[])} for null parameters.
	 * 
	 * @param errorKey
	 *            , error message key, nullable
	 * @return error with specified error key <br>
	 */
	public IError error(String errorKey) {
		// Passing null parameters creates an error with only the key.
		return error(errorKey, null);
	}

	/**
	 * Returns new error created out of given params and sets ERROR status in
	 * context.
	 * 
	 * @param errorKey
	 *            , error message key, nullable
	 * @param parameters
	 *            , values of parameters in error message, nullable
	 * @return error with specified error key and given parameters
	 */
	public IError error(String errorKey, String[] parameters) {
		// Every error call switches the context to ERROR, whatever status it had before.
		ctx.setStatus(ServiceStatus.ERROR);
		// The advisor's class is handed to each error it creates.
		IError err = new com.zendanix.edge.cf.model.element.error.Error(errorKey, parameters, clazz);
		ctx.addError(err);
		return err;
	}

	/**
	 * Returns given error and sets ERROR status in context.
	 * 
	 * @param error
	 *            , non-nullable
	 * @return given error; these objects are the same
	 */
	public IError error(IError error) {
		// The given instance itself is added to the context, so the caller's object and the stored
		// error are the same.
		ctx.setStatus(ServiceStatus.ERROR);
		ctx.addError(error);
		return error;
	}

	/**
	 * Sets CREATED status in context.
	 */
	public void created() {
		// With null only the status changes.
		created(null);
	}

	/**
	 * Sets CREATED status and given request in service context.
	 * 
	 * @param request
	 *            , set if is not null
	 */
	public void created(IRequest request) {
		ctx.setStatus(ServiceStatus.CREATED);
		// Only a concrete ServiceContext can take the request. For any other IServiceContext the
		// request is ignored and only the status is set.
		if (ctx instanceof ServiceContext && request != null)
			((ServiceContext) ctx).setRequest(request);
	}

	/**
	 * Sets SUCCESS status in context.
	 */
	public void success() {
		success(null);
	}

	/**
	 * Sets SUCCESS status and given response in context. Response will set into context if is not null.
	 * @param response
	 */
	public void success(IResponse response) {
		ctx.setStatus(ServiceStatus.SUCCESS);
        // As with created, the response is stored only on a ServiceContext and only when non-null.
        if (ctx instanceof ServiceContext && response != null)
            ((ServiceContext) ctx).setResponse(response);
	}

	/**
	 * Sets DECISION_YES status in context.
	 */
	public void successDecissionYes() {
		successDecissionYes(null);
	}

	/**
	 * Sets DECISION_YES status and given response in context.
	 * @param response sets only when is not null
	 */
	public void successDecissionYes(IResponse response) {
		// The status is set even when the response is null or cannot be stored.
		ctx.setStatus(ServiceStatus.DECISION_YES);
		if (ctx instanceof ServiceContext && response != null)
			((ServiceContext) ctx).setResponse(response);
	}

	/**
	 * Sets DECISION_NO status in context.
	 */
	public void successDecissionNo() {
		successDecissionNo(null);
	}

	/**
	 * Sets DECISION_NO status and given response in context.
	 * @param response sets only when is not null
	 */
	public void successDecissionNo(IResponse response) {
		ctx.setStatus(ServiceStatus.DECISION_NO);
		if (ctx instanceof ServiceContext && response != null)
			((ServiceContext) ctx).setResponse(response);
	}

	/**
	 * @return context associated with this advisor
	 */
	public IServiceContext getContext() {
		return ctx;
	}
}
