/*
 * Builds the parameter map for an instrumentation event about a Web Service or REST call, reading
 * name, symbolic name and version from the given bundle, which must not be null.
 */
package com.zendanix.edge.cf.common.utilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;

/**
 * Class for preparing instrumentation event for Web Services and REST services
 * 
 */
public class WebServicesEventInstrumentation {

	public static Map<String, Object> prepareInstrumentationEvent(String redappId, Bundle bundle, String serviceName,
			String serviceVersion, String webModule) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("redAppId", redappId);
		params.put("redAppName", bundle.getHeaders() != null ? bundle.getHeaders().get("Bundle-Name") : "n/a");
		params.put("bundle", bundle.getSymbolicName());
		params.put("bundleVersion", bundle.getVersion().toString());
		params.put("webModule", webModule);
		// A null service name becomes "n/a"; any other keeps at most its first four
		// slash-separated pieces, so "/api/v1/x/y" splits into "", "api", "v1", "x", "y" and
		// becomes "/api/v1/x".
		params.put("serviceName", serviceName != null ? trimServiceName(serviceName) : "n/a");
		params.put("serviceVersion", serviceVersion);
		return params;
	}

	private static String trimServiceName(String serviceName) {
		String[] serviceNameSplit = serviceName.split("/");
		return String.join("/", Arrays.copyOf(serviceNameSplit, (serviceNameSplit.length < 4 ) ? serviceNameSplit.length : 4));
	}
}
