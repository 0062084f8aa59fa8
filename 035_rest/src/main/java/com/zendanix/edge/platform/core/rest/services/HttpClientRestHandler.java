/*
 * Sends a RestServiceRequest with the JDK HttpClient and wraps the string body, status code and
 * header map in a RestServiceResponse. The shared default client is used unless the request sets a
 * non-zero connect timeout, in which case a new client is built for that call. The blocking send
 * itself happens in callHttpClient.
 */
package com.zendanix.edge.platform.core.rest.services;

import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class HttpClientRestHandler {

	private HttpClient client = HttpClient.newBuilder().build();

	public HttpClientRestHandler() {

	}

	public RestServiceResponse call(RestServiceRequest request) throws IOException, InterruptedException {
		HttpClient client = this.client;
		// HttpClient sets the connect timeout per client, so a request-specific value needs its
		// own client. The read timeout is set per request and applies only when it is positive.
		if (request.getConnectTimeout() != 0) {			
			client = HttpClient.newBuilder()
				    .connectTimeout(Duration.ofMillis(request.getConnectTimeout()))
				    .build();
		}
		
		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
				.uri(URI.create(request.getUrl()))
				.method(request.getMethod().toString(), HttpRequest.BodyPublishers.ofString(request.getContent()))
				.header("Content-Type", request.getContentType());
		
		if (request.getReadTimeout() > 0) {
			requestBuilder.timeout(Duration.ofMillis(request.getReadTimeout()));
		}
		
		// Request parameters are sent as headers, not as query parameters. header() adds a value
		// rather than replacing one, so a parameter named Content-Type gives that header a second
		// value.
		request.getRequestParameters().forEach((k, v) -> requestBuilder.header(k, v));

		HttpResponse<String> response = callHttpClient(client, requestBuilder.build());
		return new RestServiceResponse(response.body(), response.statusCode(), response.headers().map());
	}
	
	/**
	 * send blocks until the whole body has been read as a String, and it throws IOException or
	 * InterruptedException on failure.
	 */
	HttpResponse<String> callHttpClient(HttpClient client, HttpRequest request) throws IOException, InterruptedException {
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}
}
