/*
 * Turns a Rest2SgRequest into a platform RestServiceRequest. The method is mapped by name onto
 * IRestService.HTTPMethod, and the request's relative URL is appended to the configured service
 * URL. Headers are assembled from the application ID, the request's JSON headers and a bearer
 * token, and the timeouts are set from config.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RestServiceRequestBuilder {

	static final String AUTHORIZATION_HEADER = "Authorization";
	static final String BEARER_HEADER_PREFIX = "Bearer ";
	static final String APPLICATION_ID_KEY = "Application-ID";

	public RestServiceRequestBuilder() {
	}

	public RestServiceRequest build(final Rest2SgRequest request, final Rest2SgConfig config,
			final Rest2SgAuthTokenProvider authTokenProvider) throws Exception {
		// Constant names must match between the two enums; an unknown name makes valueOf throw
		// IllegalArgumentException.
		IRestService.HTTPMethod httpMethod = IRestService.HTTPMethod.valueOf(request.getHttpMethod().toString());
		URL serviceUrl = config.getServiceUrl();
		String url = buildUrl(request, serviceUrl);
		RestServiceRequest.RequestBuilder builder = new RestServiceRequest.RequestBuilder(url, httpMethod)
				.requestParameters(getRestServiceRequestHeaders(config.getApplicationId(),
						authTokenProvider.getToken(request), request))
				// the configured timeouts are in seconds, the REST service's in milliseconds
				.connectTimeout(config.getRestConnectTimeout() * 1000).readTimeout(config.getRestReadTimeout() * 1000);

		// TRACE requests carry no body or content type; every other method passes the request's
		// content type and payload through as they are.
		if (!IRestService.HTTPMethod.TRACE.equals(httpMethod)) {
			builder = builder.contentType(request.getContentType()).content(request.getPayload());
		}

		return builder.buildRequest();
	}

	private String buildUrl(final Rest2SgRequest request, final URL serviceUrl)
			throws URISyntaxException, MalformedURLException {
		// we need this for combine path and query properly, then encode it
		URL requestUrl = new URL(serviceUrl.toString() + request.getUrl());
		return new URI(serviceUrl.getProtocol(), serviceUrl.getUserInfo(), serviceUrl.getHost(), serviceUrl.getPort(),
				requestUrl.getPath(), requestUrl.getQuery(), requestUrl.getRef()).toASCIIString();
	}

	private Map<String, String> getRestServiceRequestHeaders(final String redAppApplicationID, String bearer,
			final Rest2SgRequest request) throws JSONException {
		Map<String, String> params = new HashMap<>();
		params.put(APPLICATION_ID_KEY, redAppApplicationID);
		if (Objects.nonNull(request.getHeaders()) && !request.getHeaders().isEmpty()) {
			JSONObject jsonObject = new JSONObject(request.getHeaders());
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, jsonObject.getString(key));
			}
		}
		// Written last, so it replaces any Authorization entry from the request's JSON, while a
		// JSON entry named Application-ID replaces the configured one.
		params.put(AUTHORIZATION_HEADER, BEARER_HEADER_PREFIX + bearer);
		return params;
	}
}
