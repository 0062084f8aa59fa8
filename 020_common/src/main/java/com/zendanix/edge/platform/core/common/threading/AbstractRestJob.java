/*
 * Runs one HTTP call through the platform REST service as a background job and keeps the response
 * body for later reading. The inherited run calls runLongTimeOperation, which calls
 * doBeforeRequest, checks the shared RestRequestDetails, builds and sends the request, then calls
 * doAfterRequest. Any exception, a failed check included, reaches handleException. That method
 * passes a RestException whose message resolves to presentExceptionMessage and sends everything
 * else to handleUnknownException.
 */
package com.zendanix.edge.platform.core.common.threading;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.nls.EdgeNLS;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;

/**
 * Class which aims to easily perform handing rest services calls in other threads, than in UI thread
 */
public abstract class AbstractRestJob extends AbstractLongTimeOperationJob {

	/**
	 * Sent as the content type only on PUT and POST, the two methods that carry a body.
	 */
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

	private IRestService service;
	/**
	 * Starts as an empty instance, so url and method stay null until a caller or doBeforeRequest
	 * sets them; setDetails can replace it, even with null, which validate then rejects.
	 */
	private RestRequestDetails details;

	/**
	 * http request result body from last request
	 */
	protected String requestResultBody;
	private Class<? extends EdgeNLS> messagesClass;

	/**
	 * Creates job object for performing asynchronous rest calls
	 * 
	 * @param messagesClass
	 *            messages class which should be used for resolve errors
	 */
	public AbstractRestJob(Class<? extends EdgeNLS> messagesClass) {
		super("Rest long-time operation job"); //$NON-NLS-1$
		// The REST service is looked up once here and reused on every run of this job.
		this.service = Activator.getDefault().getRestService();
		this.details = new RestRequestDetails();
		this.messagesClass = messagesClass;
	}

	@Override
	protected final void runLongTimeOperation() throws RestException {
		// The hook runs before validation, so a subclass can still fill in the details here;
		// validate turns a missing url or method into an IllegalArgumentException, which the
		// inherited run catches and routes through handleException to handleUnknownException.
		doBeforeRequest();
		validate();
		doRequest();
		// doAfterRequest runs while the inherited state is still RUNNING, because DONE is set only
		// after this method returns; getRequestResultBody would throw here, so subclasses read the
		// protected requestResultBody field instead.
		doAfterRequest();
	}

	private void doRequest() throws RestException {
		RestServiceRequest.RequestBuilder requestBuilder = null;
		// validate has already rejected a null method, which would otherwise fail this switch with
		// a NullPointerException; the default branch leaves requestBuilder null, so no call is
		// made.
		switch (details.getMethod()) {
		case PUT:
			requestBuilder = new RestServiceRequest.RequestBuilder(details.getUrl(), IRestService.HTTPMethod.PUT).contentType(CONTENT_TYPE).content(details.getBody());
			break;
		case GET:
			requestBuilder = new RestServiceRequest.RequestBuilder(details.getUrl(), IRestService.HTTPMethod.GET);
			break;
		case POST:
			requestBuilder = new RestServiceRequest.RequestBuilder(details.getUrl(), IRestService.HTTPMethod.POST).contentType(CONTENT_TYPE).content(details.getBody());
			break;
		case DELETE:
			requestBuilder = new RestServiceRequest.RequestBuilder(details.getUrl(), IRestService.HTTPMethod.DELETE);
			break;
		default:
			logger.warning("http method is not processed: " + details.getMethod()); //$NON-NLS-1$
			break;
		}
		// A bearer token is attached only when one was set, and each successful call overwrites
		// any body kept from an earlier run.
		if (requestBuilder != null) {
			if (details.getBearerToken() != null) {
				requestBuilder.bearerToken(details.getBearerToken());
			}
			RestServiceRequest restRequest = requestBuilder.buildRequest();
			RestServiceResponse response = this.service.call(restRequest);
			this.requestResultBody = response.getResponseBody();

		}

	}

	private void validate() {
		if (this.details == null) {
			throw new IllegalArgumentException("request details cannot be empty"); //$NON-NLS-1$
		}
		if (this.details.getUrl() == null || "".equals(details.getUrl())) { //$NON-NLS-1$
			throw new IllegalArgumentException("details url cannot be empty"); //$NON-NLS-1$
		}
		if (this.details.getMethod() == null) {
			throw new IllegalArgumentException("details method cannot be empty"); //$NON-NLS-1$
		}
	}

	protected abstract void doBeforeRequest();

	/** Invoked after a successful request */
	protected abstract void doAfterRequest();

	@Override
	protected void handleException(Exception e) {
		String message = null;
		if (e instanceof RestException) {
			message = EdgeNLS.getString(e.getMessage(), messagesClass);
			// A looked-up text that begins with '!' is not shown; it falls through to
			// handleUnknownException, as every non-REST exception does.
			if (!message.startsWith("!")) {
				presentExceptionMessage(message);
				return;
			}
		}

		handleUnknownException(e);
	}

	protected abstract void handleUnknownException(Exception e);

	protected abstract void presentExceptionMessage(String message);

	/**
	 * Returns job request result body
	 * 
	 * @return request result body
	 * @throws IllegalJobStateException
	 *             when job state is not DONE
	 */
	public String getRequestResultBody() throws IllegalJobStateException {
		// The body is readable only in DONE; after a failed run, or after restart has reset the
		// state to CREATED, this throws even though an older body may still be stored.
		if (!isStateDone()) {
			throw new IllegalJobStateException(getOperationState());
		}
		return requestResultBody;
	}

	public RestRequestDetails getDetails() {
		return details;
	}

	public void setDetails(RestRequestDetails details) {
		this.details = details;
	}

	/**
	 * Data object stores which allows to wrap information needed to perform rest action.
	 * 
	 */
	public static class RestRequestDetails {
		public enum HttpMethod {
			PUT, GET, POST, DELETE;
		}

		public RestRequestDetails() {
			super();
		}

		private String url;
		private String body;
		private HttpMethod method;
		private String bearerToken;

		/**
		 * The bearer token is not part of this constructor and stays null unless setBearerToken is
		 * called.
		 */
		public RestRequestDetails(String url, String body, HttpMethod method) {
			super();
			this.url = url;
			this.body = body;
			this.method = method;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public HttpMethod getMethod() {
			return method;
		}

		public void setMethod(HttpMethod method) {
			this.method = method;
		}

		public String getBearerToken() {
			return bearerToken;
		}

		public void setBearerToken(String bearerToken) {
			this.bearerToken = bearerToken;
		}
	}

}
