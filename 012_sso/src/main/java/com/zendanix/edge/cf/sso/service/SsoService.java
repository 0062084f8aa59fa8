/*
 * Handles an SSO workflow call. It checks that the context and request have the expected types and
 * that a service provider id is set. It then POSTs a form-encoded body to the configured web
 * services base URL plus sso/generate, with the profile's token as bearer token. The body joins
 * agent parameters from AgentParametersFetcher with the request's application parameters, and
 * agent values win on a name clash. A non-null response body becomes an SsoResponse on the
 * context. Each failure instead reports a formatted SSO error through a ContextStatusAdvisor, and
 * most are also logged.
 */
package com.zendanix.edge.cf.sso.service;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;
import com.zendanix.edge.cf.sso.internal.Activator;
import com.zendanix.edge.cf.sso.internal.AgentParametersFetcher;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.rest.entity.NameValueParameter;
import com.zendanix.edge.platform.core.rest.entity.UrlEncodedFormEntity;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SsoService implements IService {

	private static final String SSO_URL = "sso/generate";
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * These are RestException.getCode values that handleException maps to specific errors; any
	 * other code falls through to SSO_ERROR.
	 */
	private static final int EMPTY_ERROR_CODE = 0;
	private static final int COMMUNICATION_PROBLEM_CODE = 10002;
	private static final int UNAUTHORIZED_REQUEST_CODE = 10001;
	
	/**
	 * These numbers are what the shared SSO formatter receives. UNEXPECTED_ERROR's 1 is also the
	 * code SsoServiceErrorReporter formats.
	 */
	private enum ErrorCode {
		UNEXPECTED_ERROR(1),
		INCORRECT_REQUEST_TYPE(2),
		MISSING_SERVICE_PROVIDER_ID(3),
		EMPTY_RESPONSE(4),
		SSO_ERROR(5),
		UNAUTHORIZED_REQUEST(6),
		COMMUNICATION_ERROR(7);
		
		int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return errorCodeFormatter.format(code);
		}
	}
	
	private static ErrorCodeFormatter errorCodeFormatter = ErrorCodeFormatterFactory.getSsoInstance();
	
	private final IProfileService profile;
	private final ILoggerService logger;
	private final IRestService rest;
	private AgentParametersFetcher agentsParametersFetcher;
	private String baseUrl;

	/**
	 * Takes all four services from the running bundle through Activator, so it can only be used
	 * after the Activator has started.
	 */
	public SsoService() {
		this((IProfileService) (Activator.getDefault()).getServiceReference(IProfileService.class),
				(ILoggerService) (Activator.getDefault()).getServiceReference(ILoggerService.class),
				(IRestService) (Activator.getDefault()).getServiceReference(IRestService.class),
				(IConfigService) (Activator.getDefault()).getServiceReference(IConfigService.class));
	}

	SsoService(IProfileService profile, ILoggerService logger, IRestService rest, IConfigService config) {
		this.profile = profile;
		this.logger = logger;
		this.rest = rest;
		// getUrl logs through the logger, so it must be set first
		this.baseUrl = getUrl(config);
	}

	@Override
	public void process(IServiceContext context) {
		// Contexts of any other type are ignored: neither a response nor an error is set.
		if (context instanceof ServiceContext) {
			ServiceContext serviceContext = (ServiceContext) context;

			ContextStatusAdvisor advisor = new ContextStatusAdvisor(serviceContext, SsoResponse.class);

			if (context.getRequest() instanceof SsoRequest) {
				SsoRequest request = (SsoRequest) context.getRequest();
				// A missing provider id fails before any REST call and, unlike the other failures,
				// is not logged.
				if (request.getServiceProviderId() == null) {
					advisor.error(ErrorCode.MISSING_SERVICE_PROVIDER_ID.getMessage());
					return;
				}

				try {
					// baseUrl already ends in a slash, so a webServices value V gives
					// V/sso/generate; if the key was missing, the URL is just sso/generate.
					String url = baseUrl + SSO_URL;
					RestServiceRequest restRequest = new RestServiceRequest.RequestBuilder(url,
							IRestService.HTTPMethod.POST).contentType(CONTENT_TYPE)
							.content(buildEncodedContent(serviceContext))
							.bearerToken(profile.getAtk())
							.buildRequest();
					RestServiceResponse restResponse = rest.call(restRequest);
					String assertion = restResponse.getResponseBody();
					// Only a null body counts as empty; an empty string still becomes an
					// assertion.
					if(assertion != null){
						SsoResponse response = new SsoResponse(assertion);
						serviceContext.setResponse(response);
					} else {
						advisor.error(ErrorCode.EMPTY_RESPONSE.getMessage());
						logger.warning(ErrorCode.EMPTY_RESPONSE.getMessage() + " occurred");
					}
				} catch (Exception e) {
					// Exceptions from building the body, reading the token or making the call
					// become advisor errors here instead of propagating.
					handleException(e, advisor);
				}
			} else {
				advisor.error(ErrorCode.INCORRECT_REQUEST_TYPE.getMessage());
				logger.warning(ErrorCode.INCORRECT_REQUEST_TYPE.getMessage() + " occured");
			}
		}
	}

	/**
	 * Agent parameters come first, in the fetcher's order, followed by application parameters in
	 * the map's iteration order, which for a HashMap is unspecified.
	 */
	private String buildEncodedContent(ServiceContext serviceContext) {
		List<NameValueParameter> parameters = new LinkedList<NameValueParameter>();

		SsoRequest request = (SsoRequest) (serviceContext.getRequest());

		List<NameValueParameter> agentParameters = getAgentsParametersFetcher().getParameters(serviceContext.getRequestorId(),
				request.getServiceProviderId());
		parameters.addAll(agentParameters);

		Map<String, String> applicationParameter = request.getApplicationParameters();
		if (applicationParameter != null) {
			for (String name : applicationParameter.keySet()) {
				try {
					// A parameter whose construction throws IllegalArgumentException is skipped
					// with a warning, and the loop goes on.
					NameValueParameter parameter = new NameValueParameter(name, applicationParameter.get(name));
					// Agent values take precedence: an application parameter named pcc is dropped,
					// while one named foo is appended.
					if (!containsParameterName(agentParameters, parameter)) {
						parameters.add(parameter);
					}
				} catch (IllegalArgumentException e) {
					logger.warning("Parameter sent to SSO cannot have null value - ommitting it");
				}
			}
		}

		return new UrlEncodedFormEntity(parameters).getEncodedContent();
	}

	/**
	 * Scans linearly by exact, case-sensitive name and stops at the first match.
	 */
	private boolean containsParameterName(List<NameValueParameter> parameters, NameValueParameter parameter) {
		boolean result = false;
		for (NameValueParameter currentParameter : parameters) {
			if (currentParameter.getName().equals(parameter.getName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Maps the exception to exactly one advisor error. For example, a RestException with code 500
	 * becomes SSO_ERROR with the arguments "500" and its message.
	 */
	private void handleException(Exception e, ContextStatusAdvisor advisor) {
		if (e instanceof RestException) {
			RestException re = (RestException) e;
			int errorCode = re.getCode();
			switch (errorCode) {
				case UNAUTHORIZED_REQUEST_CODE:
					advisor.error(ErrorCode.UNAUTHORIZED_REQUEST.getMessage());
					break;
				case COMMUNICATION_PROBLEM_CODE:
					advisor.error(ErrorCode.COMMUNICATION_ERROR.getMessage());
					break;
				// Code 0 reports UNEXPECTED_ERROR with the localized message, prefixed with
				// "Invalid path: " when the cause was a FileNotFoundException.
				case EMPTY_ERROR_CODE:
					String message = e.getLocalizedMessage();
					if (re.getCause() instanceof FileNotFoundException) {
						message = "Invalid path: " + message;
					}
					advisor.error(ErrorCode.UNEXPECTED_ERROR.getMessage(), new String[] { message });
					break;
				default:
					advisor.error(ErrorCode.SSO_ERROR.getMessage(), new String[] { "" + re.getCode(), re.getMessage() });
			}
			// Every RestException is logged with its code and message, whichever branch was taken.
			logger.warning(
					String.format("RestException with a code %d and a message %s was thrown", errorCode, re.getMessage()), re);
		} else {
			advisor.error(ErrorCode.UNEXPECTED_ERROR.getMessage(), new String[] { e.getMessage() });
			logger.warning("The following exception was thrown: ", e);
		}
	}

	/**
	 * Appends the slash that SSO_URL relies on. A missing webServices key is logged and yields an
	 * empty base rather than failing construction.
	 */
	private String getUrl(IConfigService config) {
		try {
			return config.getGlobalProperty("webServices") + "/";
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Config key url not found", e);
			return "";
		}
	}

	void setAgentsParametersFetcher(AgentParametersFetcher agentsParametersFetcher) {
		this.agentsParametersFetcher = agentsParametersFetcher;
	}

	/**
	 * Created lazily on first use, unless one was set beforehand through
	 * setAgentsParametersFetcher.
	 */
	AgentParametersFetcher getAgentsParametersFetcher() {
		if (agentsParametersFetcher == null) {
			agentsParametersFetcher = new AgentParametersFetcher();
		}
		return agentsParametersFetcher;
	}
}
