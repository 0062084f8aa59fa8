/*
 * Carries out create, read, update and delete of a stored preference as POST, GET, PUT and DELETE
 * REST calls on the bundle's REST service. The base URL is assembled once in the constructor from
 * three local properties, and getClientPropertyUrl from the parent class builds the per-item
 * address from it. Every request gets a fresh bearer token, JSON content type and no redirect
 * following. Each RestException is logged and rethrown as PreferenceClientServiceException
 * carrying the HTTP status code. The four-argument overloads delegate to the timeout variants with
 * 0 for both timeouts.
 */
package com.zendanix.edge.platform.core.preference.client.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.AbstractPreferenceClientService;
import com.zendanix.edge.platform.core.preference.client.exception.PreferenceClientServiceException;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Default implementation of the Preference Client Service
 */
public class PreferenceClientServiceImpl extends AbstractPreferenceClientService {

	/**
	 * Resolved when the class loads, so the Activator must already be started.
	 */
	public final static ILoggerService logger = Activator.getDefault().getLoggerService();

	private final static String URL_PROPERTY = "url";
	private final static String SELECTOR_PROPERTY = "selector";
	private final static String SERVICE_PROPERTY = "service";
	private static final String CONTENT_TYPE = "application/json";

	private String url;

	public PreferenceClientServiceImpl() {
		try {
			IConfigService configService = Activator.getDefault().getConfigService();

			// The three parts are joined with nothing in between. For example "a" + "b" + "c"
			// gives "abc", so any separators must be part of the configured values.
			url = configService.getLocalProperty(URL_PROPERTY, Activator.PLUGIN_ID)
					+ configService.getLocalProperty(SELECTOR_PROPERTY, Activator.PLUGIN_ID)
					+ configService.getLocalProperty(SERVICE_PROPERTY, Activator.PLUGIN_ID);

		} catch (ConfigKeyNotFoundException e) {
			// If any of the three properties is missing, url stays null and getServiceUrl returns
			// null for every later request.
			IStatus status = new Status(IStatus.WARNING, Activator.PLUGIN_ID,
					"Not able to to get preference store service URL: " + Activator.PLUGIN_ID, e);
			logger.log(status.getMessage(), status);
		}
	}

	@Override
	protected String getServiceUrl() {
		return url;
	}

	@Override
	public void createPreference(String pcc, String epr, String key, String value)
			throws PreferenceClientServiceException {
		// Passes 0 for both timeouts; how 0 is treated is left to the request builder.
		createPreference(pcc, epr, key, value, 0, 0);
	}

	@Override
	public String readPreference(String pcc, String epr, String key) throws PreferenceClientServiceException {
		return readPreference(pcc, epr, key, 0, 0);
	}

	@Override
	public void updatePreference(String pcc, String epr, String key, String value)
			throws PreferenceClientServiceException {
		updatePreference(pcc, epr, key, value, 0, 0);
	}

	@Override
	public void deletePreference(String pcc, String epr, String key) throws PreferenceClientServiceException {
		deletePreference(pcc, epr, key, 0, 0);
	}

	@Override
	public void createPreference(String pcc, String epr, String key, String value, int connectTimeout,
			int readTimeout) throws PreferenceClientServiceException {
		try {
			// The builder helper takes the read timeout before the connect timeout, the reverse of
			// this method's parameters, so the order of the arguments here matters.
			Activator.getDefault().getRestService().call(preparePreferencesRequestBuilder(IRestService.HTTPMethod.POST,
					getClientPropertyUrl(pcc, epr, key), readTimeout, connectTimeout).content(value)
					.buildRequest());
		} catch (RestException ex) {
			logger.info("create failed: " + ex.getLocalizedMessage() + " with specific code: " + ex.getStatusCode());
			// The status code is kept so that callers such as the synchronizer can log it
			// alongside the message.
			throw new PreferenceClientServiceException(ex.getLocalizedMessage(), ex.getStatusCode(), ex);
		}
	}

	@Override
	public String readPreference(String pcc, String epr, String key, int connectTimeout, int readTimeout)
			throws PreferenceClientServiceException {
		try {
			final RestServiceResponse response = Activator.getDefault().getRestService()
					.call(preparePreferencesRequestBuilder(IRestService.HTTPMethod.GET,
							getClientPropertyUrl(pcc, epr, key), readTimeout, connectTimeout).buildRequest());
			// The body is returned unparsed; turning the JSON into values is left to the caller.
			return response.getResponseBody();
		} catch (RestException ex) {
			logger.info("read failed: " + ex.getLocalizedMessage() + " with specific code: " + ex.getStatusCode());
			throw new PreferenceClientServiceException(ex.getLocalizedMessage(), ex.getStatusCode(), ex);
		}
	}

	@Override
	public void updatePreference(String pcc, String epr, String key, String value, int connectTimeout,
			int readTimeout) throws PreferenceClientServiceException {
		try {
			Activator.getDefault().getRestService().call(preparePreferencesRequestBuilder(IRestService.HTTPMethod.PUT,
					getClientPropertyUrl(pcc, epr, key), readTimeout, connectTimeout).content(value)
					.buildRequest());
		} catch (RestException ex) {
			logger.info("update failed: " + ex.getLocalizedMessage() + " with specific code: " + ex.getStatusCode());
			throw new PreferenceClientServiceException(ex.getLocalizedMessage(), ex.getStatusCode(), ex);
		}
	}

	@Override
	public void deletePreference(String pcc, String epr, String key, int connectTimeout, int readTimeout)
			throws PreferenceClientServiceException {
		try {
			Activator.getDefault().getRestService().call(preparePreferencesRequestBuilder(IRestService.HTTPMethod.DELETE,
					getClientPropertyUrl(pcc, epr, key), readTimeout, connectTimeout).buildRequest());
		} catch (RestException ex) {
			logger.info("delete failed: " + ex.getLocalizedMessage() + " with specific code: " + ex.getStatusCode());
			throw new PreferenceClientServiceException(ex.getLocalizedMessage(), ex.getStatusCode(), ex);
		}
	}

	/**
	 * Returns an unbuilt builder, so callers can add a body with content() before calling
	 * buildRequest(). GET and DELETE go out with no body.
	 */
	private RestServiceRequest.RequestBuilder preparePreferencesRequestBuilder(IRestService.HTTPMethod method,
			String url, int readTimeout, int connectTimeout) {
		Map<String, String> requestParams = new HashMap<>();
		// The token is fetched from the profile service on every call, so each request carries the
		// current one.
		requestParams.put("Authorization", "Bearer " + Activator.getDefault().getProfileService().getAtk());
		return new RestServiceRequest.RequestBuilder(url, method).requestParameters(requestParams).followRedirects(false)
				.contentType(CONTENT_TYPE).readTimeout(readTimeout).connectTimeout(connectTimeout);
	}

}
