/*
 * Contract for sending an HTTP request whose result goes to a callback.
 */
package com.zendanix.edge.platform.optional.browsers;

import java.util.Map;

public interface IExternalServiceConnector {

    void callService(String url, String httpMethod, String requestBody, Map<String, String> headers, Object callbackFunction);
}
