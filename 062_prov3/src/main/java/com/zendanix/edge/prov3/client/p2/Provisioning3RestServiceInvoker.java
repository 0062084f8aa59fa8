/*
 * Calls the remote provisioning service for a provisioning plan or a profile's blueprint. Each
 * request's URL is the environment-specific base URL and selector, followed by a per-service path
 * read from local config. Each call attaches a bearer token fetched from the profile service at
 * call time, sends the request through the REST service, and turns the body into objects with a
 * transformer. The transformer, JSON or XML, is fixed at construction and also supplies the Accept
 * and Content-Type values, so requests and parsing use the same format. Config, REST and transform
 * failures are logged and rethrown as ProvisionException.
 */
package com.zendanix.edge.prov3.client.p2;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.prov2.client.p2.Activator;
import com.zendanix.edge.prov3.client.p2.transformer.IProvisioning3Transformer;
import com.zendanix.edge.prov3.client.p2.transformer.JsonTransformer;
import com.zendanix.edge.prov3.client.p2.transformer.TransformerException;
import com.zendanix.edge.prov3.client.p2.transformer.XmlTransformer;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRs;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRq;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.equinox.p2.core.ProvisionException;
import org.osgi.framework.FrameworkUtil;

public class Provisioning3RestServiceInvoker {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	/**
	 * Bundle symbolic name used as the scope for the local config lookups.
	 */
	private String PLUGIN_ID = FrameworkUtil.getBundle(Provisioning3RestServiceInvoker.class).getSymbolicName();
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String ACCEPT_HEADER = "Accept";
	private static final String APPLICATION_ID_HEADER = "Application-ID";
	private static final String APPLICATION_ID_PROPERTY = "applicationId";
	private static final String BEARER_HEADER_PREFIX = "Bearer ";
	private static final String PROVISIONING_URL = "provisioning.url";
	private static final String PROVISIONING_SELECTOR = "provisioning.selector";
	private static final String PROVISIONING_SERVICE = "provisioning.service";
	private static final String BLUEPRINT_SERVICE = "blueprint.service";
	private static final String TRANSFORMER_TYPE = "transformer.type";
	private static final String TRANSFORMER_TYPE_JSON = "json";
	
	private static final String UNABLE_TO_GET_PROVISIONING_PLAN_RESPONSE = "Unable to get provisioning plan response";
	private static final String UNABLE_TO_GET_BLUEPRINT_RESPONSE = "Unable to get blueprint response";


	private IRestService restService;
	private IProfileService profileService;
	private IConfigService configService;
	private IProvisioning3Transformer transformer;
	private RestServiceRequest.RequestBuilder requestBuilder;
	private String env;
	
	Provisioning3RestServiceInvoker(IRestService restService, IProfileService profileService, IConfigService configService, String env) throws TransformerException, ConfigKeyNotFoundException  {
		this.restService = restService;
		this.profileService = profileService;
		this.configService = configService;
		this.env = env;
		// Only the exact, case-sensitive value json selects JSON; any other value gives XML. A
		// ConfigKeyNotFoundException from the lookup leaves the invoker unbuilt.
		if (TRANSFORMER_TYPE_JSON.equals(configService.getLocalProperty(TRANSFORMER_TYPE, PLUGIN_ID))) {
			this.transformer = new JsonTransformer();
		} else {
			this.transformer = new XmlTransformer();
		}
	}
	
	/**
	 * Connect to Provisioning Web Service to get the most current provisioning plan.
	 * <p>
	 *  1) Posts the marshalled request to the provisioning service
	 *  2) Converts the response to a provisioning plan object and returns it.
	 *  <p>
	 * 
	 * @param request
	 * @return plan
	 */
	protected CdmProvisioningPlanDesktopRs callForProvisioningPlan(CdmProvisioningPlanRq request) throws ProvisionException {
		CdmProvisioningPlanDesktopRs plan = null;
		try {
			RestServiceRequest.RequestBuilder requestBuilder = createRestServiceRequestBuilder(configService.getLocalProperty(PROVISIONING_SERVICE, PLUGIN_ID), IRestService.HTTPMethod.POST);
			// The request body is the request marshalled in the transformer's format, set on the
			// builder before buildRequest fixes the request.
			RestServiceRequest restServiceRequest = requestBuilder.content(transformer.marshal(request)).buildRequest();
			// The token is read on each call, so a token renewed by the profile service is picked
			// up without rebuilding the invoker.
			restServiceRequest.getRequestParameters().put(AUTHORIZATION_HEADER, BEARER_HEADER_PREFIX + profileService.getAtk());
			RestServiceResponse response = restService.call(restServiceRequest);
			plan = transformer.unmarshal(response.getResponseBody());
		} catch (TransformerException | RestException | ConfigKeyNotFoundException e) {
			logger.severe(UNABLE_TO_GET_PROVISIONING_PLAN_RESPONSE, e);
			// The cause is kept and its message appended, so callers see one exception type for
			// config, network and parse failures.
			throw new ProvisionException("Unable to get provisioning plan response: " + e.getMessage(), e);
		} 
		return plan;
	}
	
	protected Properties callForBlueprint(String profileName) throws ProvisionException {
		Properties blueprint = new Properties();
		try {
			RestServiceRequest.RequestBuilder requestBuilder = createRestServiceRequestBuilder(
					configService.getLocalProperty(BLUEPRINT_SERVICE, PLUGIN_ID) + profileName.replace("_", "/"), IRestService.HTTPMethod.GET);
			RestServiceRequest restServiceRequest = requestBuilder.buildRequest();
			restServiceRequest.getRequestParameters().put(AUTHORIZATION_HEADER, BEARER_HEADER_PREFIX + profileService.getAtk());
			RestServiceResponse response = restService.call(restServiceRequest);
			blueprint = transformer.unmarshalBlueprint(response.getResponseBody());
		} catch (RestException | ConfigKeyNotFoundException | TransformerException e) {
			logger.severe(UNABLE_TO_GET_BLUEPRINT_RESPONSE, e);
			throw new ProvisionException("Unable to get blueprint response: " + e.getMessage(), e);
		} 
		return blueprint;
	}

	private RestServiceRequest.RequestBuilder createRestServiceRequestBuilder(String service, IRestService.HTTPMethod method)
			throws ConfigKeyNotFoundException {
		// Keys get the environment appended, e.g. env prod reads provisioning.url.prod and
		// provisioning.selector.prod. The three parts are joined with no separator added, so the
		// config values must carry their own slashes.
		final String urlValue = configService.getLocalProperty(addEnvSuffix(PROVISIONING_URL), PLUGIN_ID)
				+ configService.getLocalProperty(addEnvSuffix(PROVISIONING_SELECTOR), PLUGIN_ID) + service;
		Map<String, String> params = new HashMap<>();
		params.put(ACCEPT_HEADER, transformer.getAccept());
		// Application-ID comes from global config, unlike the other keys, which are local to this
		// bundle.
		params.put(APPLICATION_ID_HEADER, configService.getGlobalProperty(APPLICATION_ID_PROPERTY));
		return new RestServiceRequest.RequestBuilder(urlValue, method)
			.contentType(transformer.getContentType())
			.readTimeout(0)
			.connectTimeout(0)
			.requestParameters(params);
	}

	private String addEnvSuffix(String key) {
		// A null env yields keys ending in .null, since String.format writes null as text.
		return String.format("%s.%s", key, this.env);
	}


}
