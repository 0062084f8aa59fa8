/*
 * Holds the settings for one HTTP call and is built through the nested RequestBuilder. The
 * builder's constructor takes the URL and method, fluent setters change the optional fields, and
 * buildRequest copies every builder field into a new request. The request exposes only getters, so
 * its scalar settings cannot change after it is built. A second builder constructor starts from an
 * existing request, which lets a variant be derived, for example with a token added, without
 * touching the original's parameter map.
 */
package com.zendanix.edge.platform.core.rest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a RESTful http request and the parameters / headers that will be used to create it.
 */
@SuppressWarnings( "PMD.ClassNamingConventions" )
public class RestServiceRequest
{
    /**
     * The full url that will be resolved. The scheme should be included (http,... ), and any request parameters
     */
    private String                    url;

    /**
     * The method to use
     */
    private IRestService.HTTPMethod      method;

    /**
     * The content type
     */
    private String                    contentType;

    /**
     * The content to send in the request body
     */
    private String                    content;

    /**
     * The timeout in milliseconds for the open connection. A non zero value sets the timeout to that value.  May NOT be negative.
     */
    private int                       connectTimeout;

    /**
     * The timeout in milliseconds for receiving data on the read open connection. A non zero value sets the timeout to that value.  May NOT be negative.
     */
    private int                       readTimeout;

    /**
     * Any request parameters
     */
    private Map<String, String>       requestParameters;

    /**
     * Whether to parse the response - this should only be set if the url is to a web location
     */
    private boolean                   parseResponse;

    /**
     * Whether to follow redirects
     */
    private boolean                   followRedirects;

    /**
     * Whether to use chunking while sending the request (http/1.1)
     */
    private boolean                   chunkingEnabled;

    /**
     * The size of the chunk if chunking is enabled
     */
    private int                       chunkSize;

    /**
     * Constructor
     * @param builder the builder to work with
     */
    private RestServiceRequest( final RequestBuilder builder )
    {
        this.url = builder.nestedUrl;
        this.method = builder.nestedMethod;
        this.contentType = builder.nestedContentType;
        this.content = builder.nestedContent;
        this.connectTimeout = builder.nestedConnectTimeout;
        this.readTimeout = builder.nestedReadTimeout;
        // The builder's map instance is stored as is, not copied, so a later bearerToken on the
        // same builder that adds to a non-empty map also changes this request's parameters.
        this.requestParameters = builder.nestedRequestParameters;
        this.parseResponse = builder.parseResponse;
        this.followRedirects = builder.followRedirects;
        this.chunkingEnabled = builder.chunkingEnabled;
        this.chunkSize = builder.chunkSize;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * @return the method
     */
    public IRestService.HTTPMethod getMethod()
    {
        return this.method;
    }

    /**
     * Get the content type which may be null
     * @return the content type
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * 
     * @return the content
     */
    public String getContent()
    {
        return content;
    }

    /**
     * @return the connectTimeout
     */
    public int getConnectTimeout()
    {
        return this.connectTimeout;
    }

    /**
     * @return the readTimeout
     */
    public int getReadTimeout()
    {
        return this.readTimeout;
    }

    /**
     * Return the request parameters which may be null
     * @return the request parameters
     */
    public Map<String, String> getRequestParameters()
    {
        return this.requestParameters;
    }
    
    /**
     * @return the parseResponse
     */
    public boolean isParseResponse()
    {
        return this.parseResponse;
    }
    
    /**
     * @return the followRedirects
     */
    public boolean isFollowRedirects()
    {
        return this.followRedirects;
    }

    /**
     * @return the chunkingEnabled
     */
    public boolean isChunkingEnabled()
    {
        return this.chunkingEnabled;
    }

    /**
     * @return the chunkSize
     */
    public int getChunkSize()
    {
        return this.chunkSize;
    }

    /**
     * Builder pattern
     */
    public static class RequestBuilder
    {
        private String                 nestedUrl;
        private IRestService.HTTPMethod   nestedMethod;
        private String                 nestedContentType;
        private String                 nestedContent;
        /**
         * Used when no setter is called: timeouts 0, an empty immutable parameter map, response
         * parsing and redirect following on, chunking off with size 0.
         */
        private int                    nestedConnectTimeout = IRestService.DEFAULT_REQUEST_TIMEOUT;
        private int                    nestedReadTimeout = IRestService.DEFAULT_REQUEST_READ_TIMEOUT;
        /**
         * Collections.emptyMap() rejects writes, which is why bearerToken swaps an empty map for a
         * new HashMap before adding to it.
         */
        private Map<String, String>    nestedRequestParameters = Collections.emptyMap();
        private boolean                parseResponse = true;
        private boolean                followRedirects = true;
        private boolean                chunkingEnabled = false;
        private int                    chunkSize = IRestService.DEFAULT_CHUNK_SIZE;

        /**
         * Constructor
         * 
         * @param url the system to make the call, this should include host and port
         * @param method the rest method to invoke
         */
        public RequestBuilder( final String url, final IRestService.HTTPMethod method )
        {
            this.nestedUrl = url;
            // Only the URL and method are required, and neither is checked for null here.
            this.nestedMethod = method;
        }
        
        public RequestBuilder( final RestServiceRequest reqRequest )
        {
            this.nestedUrl = reqRequest.getUrl();
            this.nestedMethod = reqRequest.getMethod();
            this.nestedContentType = reqRequest.getContentType();
            this.nestedContent = reqRequest.getContent();
            this.nestedConnectTimeout = reqRequest.getConnectTimeout();
            this.nestedReadTimeout = reqRequest.getReadTimeout();
            // The parameters are copied into a fresh HashMap so that adding a token through this
            // builder leaves the source request's map unchanged; a null map stays null.
            this.nestedRequestParameters = reqRequest.getRequestParameters() == null ? null : new HashMap<>( reqRequest.getRequestParameters() );
            this.parseResponse = reqRequest.isParseResponse();
            this.followRedirects = reqRequest.isFollowRedirects();
            this.chunkingEnabled = reqRequest.isChunkingEnabled();
            this.chunkSize = reqRequest.getChunkSize();
        }

        /**
         * @param contentType setter
         * @return the builder
         */
        public RequestBuilder contentType( final String contentType )
        {
            nestedContentType = contentType;
            return this;
        }

        /**
         * @param content setter
         * @return the builder
         */
        public RequestBuilder content( final String content )
        {
            nestedContent = content;
            return this;
        }

        /**
         * @param connectTimeout setter
         * @return the builder
         */
        public RequestBuilder connectTimeout( final int connectTimeout )
        {
            nestedConnectTimeout = connectTimeout;
            return this;
        }

        /**
         * @param readTimeout setter
         * @return the builder
         */
        public RequestBuilder readTimeout( final int readTimeout )
        {
            nestedReadTimeout = readTimeout;
            return this;
        }

        /**
         * @param requestParameters setter
         * @return the builder
         */
        public RequestBuilder requestParameters( final Map<String, String> requestParameters )
        {
            // Stored by reference. A null value is accepted and later replaced by bearerToken,
            // while a non-empty map passed here is the very map bearerToken writes into.
            nestedRequestParameters = requestParameters;
            return this;
        }

        /**
         * Add a bearer authentication token
         * @param token
         * @return the builder
         */
        public RequestBuilder bearerToken( final String token )
        {
            // A null or empty map is replaced by a new HashMap, which also covers the immutable
            // default. A non-empty map keeps its entries and gains the new one; for example,
            // bearerToken("abc") on a fresh builder yields {Authorization=Bearer abc}.
            if ( nestedRequestParameters == null || nestedRequestParameters.isEmpty() ) 
            {
                nestedRequestParameters = new HashMap<>();
            } 
            
            // Any existing Authorization entry is overwritten, so calling this twice keeps only
            // the last token.
            nestedRequestParameters.put( "Authorization", "Bearer " + token );
            
            return this;
        }

        @SuppressWarnings( "PMD.BooleanGetMethodName" )
        public RequestBuilder parseResponse( final boolean parseResponse )
        {
            this.parseResponse = parseResponse;
            return this;
        }
        
        @SuppressWarnings( "PMD.BooleanGetMethodName" )
        public RequestBuilder followRedirects( final boolean followRedirects )
        {
            this.followRedirects = followRedirects;
            return this;
        }

        /**
         * One-way switch: the builder has no method that clears chunkingEnabled, so a builder
         * copied from a chunked request stays chunked.
         */
        public RequestBuilder enableChunking()
        {
            this.chunkingEnabled = true;
            return this;
        }

        /**
         * Stored independently of enableChunking, so setting a size alone leaves chunking off.
         */
        public RequestBuilder chunkSize( final int chunkSize )
        {
            this.chunkSize = chunkSize;
            return this;
        }

        /**
         * @return the built request
         */
        public RestServiceRequest buildRequest()
        {
            // Each call builds a new request from the builder's current values, and every request
            // built from one builder shares its parameter map.
            return new RestServiceRequest( this );
        }
    }
}
