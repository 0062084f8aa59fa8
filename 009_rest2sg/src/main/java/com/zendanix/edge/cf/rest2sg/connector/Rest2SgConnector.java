/*
 * Runs one REST-to-SG call as a workflow service. perform checks the context and request types and
 * validates the config and the request. It then builds the outgoing request with
 * RestServiceRequestBuilder, sends it through the platform REST service and reports the outcome
 * through a ContextStatusAdvisor. HTTP status failures still yield a response plus an HTTP error,
 * while transport failures, bad URLs and other exceptions map to numbered REST2SG error codes.
 * Nothing is reported when the context is not a ServiceContext.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.host.service.external.AbstractLockUnlockService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.model.element.error.SimpleError;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgResponse;
import com.zendanix.edge.cf.rest2sg.internal.Activator;
import com.zendanix.edge.platform.core.common.utils.StringUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISessionService;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.Objects;

/**
 * The Class Rest2SgConnector.
 */
public class Rest2SgConnector extends AbstractLockUnlockService {

	/**
	 * Shared formatter for the REST2SG codes; the fields below turn numbers 1 to 10 into the code
	 * strings set on the context.
	 */
	private static ErrorCodeFormatter errorCodeFormatter = ErrorCodeFormatterFactory.getRest2SgInstance();
	private ILoggerService logger;
	private IRestService restService;

	public static final String HTTP_ERROR_TYPE = "HTTP";

	private final String ERROR_REST2SG001 = errorCodeFormatter.format(1);
	private final String ERROR_REST2SG002 = errorCodeFormatter.format(2);
	private final String ERROR_REST2SG003 = errorCodeFormatter.format(3);
	private final String ERROR_REST2SG004 = errorCodeFormatter.format(4);
	private final String ERROR_REST2SG005 = errorCodeFormatter.format(5);
	private final String ERROR_REST2SG006 = errorCodeFormatter.format(6);
	private final String ERROR_REST2SG007 = errorCodeFormatter.format(7);
	private final String ERROR_REST2SG008 = errorCodeFormatter.format(8);
	private final String ERROR_REST2SG009 = errorCodeFormatter.format(9);
	private final String ERROR_REST2SG010 = errorCodeFormatter.format(10);

	Rest2SgConfig config;
	Rest2SgAuthTokenProvider authTokenProvider;

	/**
	 * Takes every collaborator from the bundle Activator; the package-private constructor below
	 * lets them be passed in directly.
	 */
	public Rest2SgConnector() {
		this((ILoggerService) Activator.getInstance().getServiceReference(ILoggerService.class),
				(IRestService) Activator.getInstance().getServiceReference(IRestService.class),
				new Rest2SgConfig((ILoggerService) Activator.getInstance().getServiceReference(ILoggerService.class),
						(IConfigService) Activator.getInstance().getServiceReference(IConfigService.class)),
				new Rest2SgAuthTokenProvider(
						(ISessionService) Activator.getInstance().getServiceReference(ISessionService.class),
						(IProfileService) Activator.getInstance().getServiceReference(IProfileService.class)));
	}

	Rest2SgConnector(final ILoggerService logger, final IRestService restService, final Rest2SgConfig config,
			final Rest2SgAuthTokenProvider authTokenProvider) {
		super();
		this.logger = logger;
		this.restService = restService;
		this.config = config;
		this.authTokenProvider = authTokenProvider;
	}

	@Override
	public void perform(final IServiceContext context) {
		if (context instanceof ServiceContext) {
			ServiceContext serviceContext = (ServiceContext) context;
			ContextStatusAdvisor advisor = new ContextStatusAdvisor(serviceContext, Rest2SgConnector.class);

			if (context.getRequest() instanceof Rest2SgRequest) {
				Rest2SgRequest request = (Rest2SgRequest) context.getRequest();
				try {
					// The request is validated only after the config lookups succeed. Those
					// lookups throw when a setting is missing, which lands in the generic
					// REST2SG001 branch carrying the config message.
					if (validateConfig() && validateRequest(request, advisor)) {
						RestServiceRequest restServiceRequest = new RestServiceRequestBuilder().build(request, config,
								authTokenProvider);
						RestServiceResponse restServiceResponse = restService.call(restServiceRequest);
						if (restServiceResponse != null) {
							Rest2SgResponse response = new Rest2SgResponse(restServiceResponse.getResponseBody(),
									restServiceResponse.getResponseCode(), restServiceResponse.getResponseHeaders());
							advisor.success(response);
						} else {
							advisor.error(ERROR_REST2SG008);
							logger.warning(ERROR_REST2SG008 + " occured");
						}
					}
				} catch (RestException re) {
					handleRestException(serviceContext, advisor, re);
				} catch (URISyntaxException | MalformedURLException e) {
					// Raised when the configured base joined with the request's path does not form
					// a valid URL; the request's relative URL is reported.
					advisor.error(ERROR_REST2SG007, new String[] { request.getUrl() });
				} catch (Exception e) {
					advisor.error(ERROR_REST2SG001, new String[] { e.getMessage() });
				}
			} else {
				advisor.error(ERROR_REST2SG002);
				logger.warning("ERROR_REST2SG002 occured");
			}
		}
	}

	private void handleRestException(ServiceContext serviceContext, ContextStatusAdvisor advisor, RestException re) {
		// Statuses 100 to 599 count as HTTP answers, so the body and headers are returned as a
		// successful response. For anything outside 2xx, an HTTP-type error with the status as its
		// code is added as well, so a 404 yields both the response and error "404". Other values
		// are treated as failures inside the REST layer.
		int errorCode = re.getStatusCode();
		// handle http errors
		if (errorCode > 99 && errorCode < 600) {
			Rest2SgResponse response = new Rest2SgResponse(re.getMessage(), re.getStatusCode(), re.getRespHeaders());
			advisor.success(response);

			if (errorCode < 200 || errorCode > 299) {
				advisor.error(new SimpleError("" + re.getStatusCode(), re.getMessage(), HTTP_ERROR_TYPE));
			}
		} else {
			// handle rest internals errors
			Throwable rootCause = getRootExceptionCause(re);
			// Only the deepest cause is checked, so a timeout wrapped at any depth maps to
			// REST2SG010; anything else gives REST2SG009 with status and message.
			if (rootCause instanceof SocketTimeoutException) {
				advisor.error(ERROR_REST2SG010, new String[] { re.getMessage() });
			} else {
				advisor.error(ERROR_REST2SG009, new String[] { "" + re.getStatusCode(), re.getMessage() });
			}
		}
	}

	private Throwable getRootExceptionCause(Throwable throwable) {
		// Recurses down the cause chain and returns the Throwable whose getCause is null, which is
		// the argument itself when it has no cause.
		Throwable cause = throwable.getCause();
		if (cause != null) {
			return getRootExceptionCause(cause);
		} else {
			return throwable;
		}
	}

	private boolean validateConfig() throws Exception {
		if (Objects.nonNull(config.getApplicationId()) && Objects.nonNull(config.getServiceUrl())) {
			return true;
		}
		return false;
	}

	private boolean validateRequest(Rest2SgRequest request, ContextStatusAdvisor advisor) throws Exception {

		// Checks do not stop at the first failure: each missing field adds its own error, and POST
		// and PUT also need payload and content type.
		if (StringUtils.isEmpty(request.getUrl())) {
			advisor.error(ERROR_REST2SG003);
		}

		if (Objects.isNull(request.getHttpMethod())) {
			advisor.error(ERROR_REST2SG004);
		} else {
			if (Rest2SgRequest.HTTPMethod.POST.equals(request.getHttpMethod())
					|| Rest2SgRequest.HTTPMethod.PUT.equals(request.getHttpMethod())) {

				if (StringUtils.isEmpty(request.getPayload())) {
					advisor.error(ERROR_REST2SG005);
				}

				if (StringUtils.isEmpty(request.getContentType())) {
					advisor.error(ERROR_REST2SG006);
				}
			}
		}

		// Judged from all errors on the context, so an error recorded there before this call also
		// makes the request invalid.
		return advisor.getContext().getErrors().isEmpty();
	}
}
