/*
 * Holds the result of one call in final fields, in one of three shapes picked by the constructor
 * used: a body string, a raw input stream for streamed reads, or only the raw request output
 * stream. Fields a constructor does not take are null, so callers must check which of
 * getResponseBody and getRawResponse is set; getRawRequest wraps its possibly null field in an
 * Optional.
 */
package com.zendanix.edge.platform.core.rest;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A data object for storing any data that would be returned following a successful REST call.
 */
public class RestServiceResponse
{
    private final String responseBody;
    private final OutputStream rawRequest;
    private final InputStream rawResponse;
    private final int responseCode;
    private final Map<String, List<String>> responseHeaders;

    public RestServiceResponse( final String responseBody, final int responseCode, final Map<String, List<String>> responseHeaders )
    {
        this( responseBody, null, null, responseCode, responseHeaders );
    }

    public RestServiceResponse( final InputStream rawResponse, final int responseCode, final Map<String, List<String>> responseHeaders )
    {
        this( null, null, rawResponse, responseCode, responseHeaders );
    }

    public RestServiceResponse( final OutputStream rawRequest )
    {
        // With no response in this shape, it uses code 0 and an empty, unmodifiable header map.
        this( null, rawRequest, null, 0, Collections.emptyMap() );
    }
    
    /**
     * The constructor every other one delegates to; it stores each argument exactly as given,
     * including null headers.
     */
    public RestServiceResponse( final String responseBody, final OutputStream rawRequest, final InputStream rawResponse, final int responseCode, final Map<String, List<String>> responseHeaders )
    {
        this.responseBody = responseBody;
        this.rawRequest = rawRequest;
        this.rawResponse = rawResponse;
        this.responseCode = responseCode;
        this.responseHeaders = responseHeaders;
    }

    public String getResponseBody()
    {
        return this.responseBody;
    }

    public InputStream getRawResponse()
    {
        return this.rawResponse;
    }

    public int getResponseCode()
    {
        return this.responseCode;
    }

    public Map<String, List<String>> getResponseHeaders()
    {
        return this.responseHeaders;
    }

    public Optional<OutputStream> getRawRequest()
    {
        return Optional.ofNullable( this.rawRequest );
    }

}
