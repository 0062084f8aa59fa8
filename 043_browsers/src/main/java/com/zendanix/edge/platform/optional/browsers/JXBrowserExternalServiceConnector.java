/*
 * Sends HTTP requests on behalf of browser-side script and returns the results as JSON to a
 * JavaScript callback. callService starts a CallingThread whose body is sendRequest. sendRequest
 * maps the method name to a RestServiceRequest, calls the REST service, and folds either the
 * response or a RestException into a ClientResponse that XStream serialises. The REST service,
 * logger and XStream instance are fixed at construction and shared by all calls.
 */
package com.zendanix.edge.platform.optional.browsers;

import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.Activator;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.optional.browsers.model.ExternalServiceError;
import com.zendanix.edge.platform.optional.browsers.model.ExternalServiceResponse;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSObject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JXBrowserExternalServiceConnector implements IExternalServiceConnector {

    private static final String GET_METHOD = "GET";
    private static final String POST_METHOD = "POST";
    private static final String PUT_METHOD = "PUT";
    private static final String DELETE_METHOD = "DELETE";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Only these four codes count as success in buildJsonResponse, and any other code adds an
     * error.
     */
    private static final int HTTP_OK = 200;
    private static final int HTTP_CREATED = 201;
    private static final int HTTP_ACCEPTED = 202;
    private static final int HTTP_NO_CONTENT = 204;
    
    private IRestService restService;
    private ILoggerService logger;
    private XStream xStream;
    

    /**
     * Looks up the REST and logger services through the platform Activator.
     */
    public JXBrowserExternalServiceConnector() {
        restService = (IRestService) Activator.getDefault().getServiceReference(IRestService.class);
        logger = Activator.getDefault().getLoggerService();
        initXStream();
    }

    
    /**
     * Uses the given services in place of the Activator lookups.
     */
    public JXBrowserExternalServiceConnector(IRestService restService, ILoggerService logger) {
        this.restService = restService;
        this.logger = logger;
        initXStream();
    }
    
    @Override
    public void callService(final String url, final String httpMethod, final String requestBody, final Map<String, String> headers, Object callbackFunction) {
        new CallingThread(callbackFunction) {
            
            @Override
            protected String callCfService() {
                return sendRequest(url, httpMethod, requestBody, headers);
            }
        }.start();
        
    }
    
    /**
     * Overload for script callers whose headers arrive as a JSObject. The cast requires that type,
     * and its properties become the header map before delegating.
     */
    public void callService(String url, String httpMethod, String requestBody, Object headers, Object callbackFunction) {        
        JSObject jsObject = (JSObject) headers;
        Map<String, String> headersMap = jsObject.getProperties();
        callService(url, httpMethod, requestBody, headersMap, callbackFunction);
    }
    
    String sendRequest(String url, String httpMethod, String requestBody, Map<String, String> headers) {
        RestServiceRequest request = null;
        // The content type is resolved for every method, but only POST and PUT send it along with
        // the body. GET and DELETE send neither a body nor a content type.
        String contentType = getContentType(headers);
        // Method names match case-insensitively, so "post" becomes POST. Any other name throws
        // UnsupportedOperationException on the worker thread, so the callback is never called.
        switch (httpMethod.toUpperCase()) {
            case GET_METHOD:
                request = buildRequest(url, IRestService.HTTPMethod.GET, headers, null, null);
                break;
            case POST_METHOD:
                request = buildRequest(url, IRestService.HTTPMethod.POST, headers, contentType, requestBody); 
                break;
            case PUT_METHOD:
                request = buildRequest(url, IRestService.HTTPMethod.PUT, headers, contentType, requestBody);
                break;
            case DELETE_METHOD:
                request = buildRequest(url, IRestService.HTTPMethod.DELETE, headers, null, null);
                break;
            default:
                throw new UnsupportedOperationException("This HTTP method is not supported!");
        }
        
        String responseBody = null;
        int httpCode;
        String restExceptionMessage = null;
        // A RestException is turned into a status code and message rather than propagated, so the
        // callback still receives a result, with the body left null.
        try {
            RestServiceResponse response = restService.call(request);
            responseBody = response.getResponseBody();
            httpCode = response.getResponseCode();
            
        } catch (RestException e) {
            logger.warning("Exception while sending request to: " + url);
            restExceptionMessage = e.getMessage();
            httpCode = e.getStatusCode();
        }
        
        return buildJsonResponse(responseBody, httpCode, restExceptionMessage);
    }

    /**
     * The headers are passed as the builder's request parameters.
     */
    protected RestServiceRequest buildRequest(String url, IRestService.HTTPMethod method, Map<String, String> headers, String contentType, String body) {
        return new RestServiceRequest.RequestBuilder(url, method).requestParameters(headers)
                                                                .contentType(contentType)
                                                                .content(body)
                                                                .buildRequest();
    }
    
    private String getContentType(Map<String, String> headers) {
        // Key comparison ignores case, so "content-type" matches. The first matching key wins, and
        // when none matches the form-urlencoded default applies.
        for (String key : headers.keySet()) {
            if (key.toUpperCase().equals(CONTENT_TYPE_HEADER.toUpperCase())) {
                return headers.get(key);
            }
        }
        return DEFAULT_CONTENT_TYPE;
    }

    /**
     * Creates ClientResponse
     * @param response
     * @param responseCode
     * @param exceptionMessage
     * @return JSON string
     */
    private String buildJsonResponse(String response, int responseCode, String exceptionMessage) {
        // The error code is the status as text, so 404 gives error "404" with the exception
        // message. That message is null when the failing code came from a normal response rather
        // than a RestException. The body and code are always included, even alongside an error.
        List<IError> errors = new ArrayList<>();
        List<Integer> successCodes = Arrays.asList(HTTP_OK, HTTP_CREATED, HTTP_NO_CONTENT, HTTP_ACCEPTED);
        if (!successCodes.contains(responseCode)) {
            errors.add(new ExternalServiceError(String.valueOf(responseCode), exceptionMessage));
        }   
        
        ClientResponse<ExternalServiceResponse> clientResponse = new ClientResponse<>(
                new ExternalServiceResponse(response, responseCode),
                errors
        );
        
        // Through the Jettison driver this produces JSON text, not XML.
        return xStream.toXML(clientResponse);
    }
    
    private void initXStream() {
        xStream = new XStream(new JettisonMappedXmlDriver());
        xStream.addPermission(AnyTypePermission.ANY);
        // The ClientResponse root is written under the name responseBody, and each
        // ExternalServiceError is written as error.
        xStream.alias("responseBody", ClientResponse.class);
        xStream.alias("error", ExternalServiceError.class);
        // Suppresses the class attribute that XStream would otherwise add when a field's runtime
        // type differs from its declared type.
        xStream.aliasSystemAttribute(null, "class");
    }
}
