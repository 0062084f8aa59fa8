/*
 * Declares the HTTP client contract this bundle publishes. It offers per-verb convenience calls
 * that take a URL string and return the body as a string or stream, plus a general call that takes
 * a RestServiceRequest and returns a RestServiceResponse. It also covers cookies, per-base-URL
 * credentials, default request parameters and proxy configuration. Several members take no URL or
 * request, such as getResponseCode, getResponseHeaders and the cookie methods, so they read or
 * change state held by the service object itself rather than by one call. The nested HTTPMethod
 * enum and the timeout and chunk constants supply the values RestServiceRequest stores and the
 * defaults its builder starts from.
 */
package com.zendanix.edge.platform.core.rest;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The interface to the REST service that we offer via this bundle
 */
public interface IRestService
{
	
	 /**
     * Known HTTP methods accepted by {@link #call(RestServiceRequest)}.
     */
    public static enum HTTPMethod
    {
        /**
         * The verb a RestServiceRequest carries; RequestBuilder takes it as a constructor
         * argument, so every built request holds one of these unless null is passed.
         */
        DELETE,
        GET,
        POST,
        PUT,
        HEAD,
        CONNECT,
        OPTIONS,
        TRACE,
        PATCH;
    }
    
    // Constants
    static final String CHARSET_NAME               = "UTF-8";
    
    // Proxy related keys and default values
    static final String PROXY_AUTHENTICATION       = "proxy.authentication";
    /**
     * String keys naming individual proxy settings. All of them except PROXY_NON_PROXY_HOSTS begin
     * with the prefix "proxy.".
     */
    static final String PROXY_DOMAIN               = "proxy.domain";
    static final String PROXY_ENABLED              = "proxy.enable";
    static final String PROXY_HOST                 = "proxy.host";
    static final String PROXY_PASSWORD             = "proxy.password";
    static final String PROXY_PORT                 = "proxy.port";
    static final String PROXY_USER                 = "proxy.user";
    /**
     * Unlike the other proxy keys, this one is the bare name nonProxyHosts with no "proxy."
     * prefix, so refer to it through this constant rather than matching keys by prefix.
     */
    static final String PROXY_NON_PROXY_HOSTS      = "nonProxyHosts";
    
    /**
     * Millisecond defaults. RequestBuilder takes its connect default from DEFAULT_REQUEST_TIMEOUT
     * and its read default from DEFAULT_REQUEST_READ_TIMEOUT. All three are 0, so a request built
     * without explicit timeouts carries 0 for both, and per the getAsString docs only a non-zero
     * value sets a timeout.
     */
    static final int    DEFAULT_REQUEST_TIMEOUT       = 0;
    static final int    DEFAULT_REQUEST_CONNECT_TIMEOUT  = 0;
    static final int    DEFAULT_REQUEST_READ_TIMEOUT = 0;
    /**
     * Starting value of RequestBuilder's chunk size. Chunking itself stays off until
     * enableChunking is called, so a request built without chunkSize(...) carries 0 here.
     */
    static final int    DEFAULT_CHUNK_SIZE              = 0;
    
    // Proxy auth mode locator key
    static final String PROXY_AUTH_MODE                = "proxy.mode";
    /** Proxy type locator. Holds either Interactive or non-Interactive mode */    
    static final String PROXY_TYPE = "proxy.type";
       
    /**
     * Registers a username and a char array password against a base URL string;
     * removeAuthCredentials takes that same base URL to drop the entry again.
     */
    void addAuthCredentials( final String baseUrl, final String username, final char[] password );

	/**
	 * Will make a delete to a url
	 * 
	 * The method will use default timeouts which default to 0 for connection and read
	 * 
	 * @param url the url to hit as a string
	 * @return String json response
	 * @throws RestException
	 */
	String deleteAsString( final String url ) throws RestException;

	/**
	 * Will make a delete to a url
	 * 
	 * The method will use the given connection and read timeouts
	 * 
	 * @param url the url to hit as a string
	 * @param connectTimeout the connection timeout in milliseconds
	 * @param readTimeout the read timeout in milliseconds
	 * @return String json response
	 * @throws RestException
	 */
	String deleteAsString( final String url, final int connectTimeout, final int readTimeout  ) throws RestException;

	/**
	 * Cookie handling is service-wide: forgetCookies, restoreCookies and setCookie take no URL or
	 * request, so they act on cookie state shared by every call made through this service
	 * instance.
	 */
	void forgetCookies();
	
	/**
     * Makes a get request to a url and returns the inputstream response
     * 
     * The method will use a default timeouts which default to 0 for connection and read
     * 
     * @param url the url to get the data from
     * @return InputStream (this should be closed by the caller)
     * @throws RestException
     */
	InputStream getAsStream( final String url) throws RestException;
	
	/**
     * Makes a get request to a url and returns the inputstream response
     * 
     * The method will use a given timeouts request parameters
     * 
     * @param request the request
     * @return InputStream (this should be closed by the caller)
     * @throws RestException
     */
    InputStream getAsStream( final RestServiceRequest request ) throws RestException;
	
	/**
     * Makes a get request to a url and returns the content as a string
     * 
     * The method will use a default timeouts which default to 0 for connection and read
     * 
     * @param url the url to get the data from
     * @return String response
     * @throws RestException
     */
	String getAsString( final String url) throws RestException;

	/**
     * Makes a get request to a url and returns the content as a string
     * 
     * The method will use a given timeouts
     * 
     * @param url the url to get the data from
     * @param timeout the timeout in milliseconds. A non zero value sets the timeout to that value and may NOT be negative.
     * @return String response
     * @throws RestException
     */
	String getAsString( final String url, final int timeout) throws RestException;
	
    /**
     * Makes a get request to a url and returns the content as a string
     * 
     * @param url the url to get the data from
     * @param connectTimeout the timeout in milliseconds. A non zero value sets the timeout to that value and may NOT be negative.
     * @param readTimeout the read timeout in milliseconds. A non zero value sets the timeout to that value and may NOT be negative.
     * @return String response
     * @throws RestException
     */
    String getAsString( final String url, final int connectTimeout, final int readTimeout) throws RestException;
	
	
	/**
     * Returns the proxy object or null if not setup
     * 
     * While the method should only be called in a non worker thread (such as the UI thread)
     * The method will return the proxy if possible - however where the proxy requires authentication
     * and the auth credentials have not been entered, the proxy will come back null - i.e. no proxy configured.
     * 
     * @param url the url to get the proxy information for
     * @return proxy the proxy or null if not setup
     */
	public Proxy getProxyObject(final URL url);
	
	/**
     * Returns the proxy object or null if not setup.
     * 
     * The call will only return the proxy if either:
     * 
     * 1. Proxy not in use
     * 2. Proxy is in use and the authentication credentials are set (unless Ntlm integrated authentication)
     * 
     * The non user driven settings are used to determine use or otherwise of proxy and these should be saved within the system
     * 
     * @return proxy the proxy or null if not setup
     */
	public Proxy getProxyObject();
	
	/**
	 * Get all the proxy settings in a map. This will not include the password explicitly but will include a key indicating if the proxy is password protected
	 * 
	 * @return Map of the settings.
	 */
	public Map<String, String> getProxySettings();
	
	/**
	 * Takes no request, so it reports headers kept on the service object. Per-call headers are
	 * also available from the RestServiceResponse returned by call, and from
	 * RestException.getRespHeaders when a call fails.
	 */
	public Map<String, List<String>> getResponseHeaders();
	
	/**
	 * Set the default request parameters (like HttpHeaders, By using request header and it's value we can set default request parameters)
	 * 
	 * For all the clients which are used to call 'call' method. each request will be sent with default request parameter.
	 * 
	 * @param requestParameters
	 */
	void setRequestParameters( Map<String, String> requestParameters );

	/**
	 * Same service-level scope as getResponseHeaders. RestServiceResponse.getResponseCode and
	 * RestException.getStatusCode each carry a code tied to one particular call.
	 */
	int getResponseCode();

	/**
	 * Boolean form of the password-protected indicator that getProxySettings is documented to
	 * include, for callers that need only that answer without reading the settings map.
	 */
	boolean isProxyPasswordSet();
	
	
	/**
     * Makes a post request to a url and returns the content as a string
     * 
     * The method will use a default timeouts which default to 0 for connection and read
     * 
     * @param url the url to get the data from
     * @param contentType optional content type that the REST service should return
     * @param content the content to send in the request body
     * @return the server response
     * @throws RestException 
     */
	String postAsString( final String url, final String contentType, final String content ) throws RestException;
	
	/**
     * Makes a post request to a url and returns the content as a string
     * The client needs to specify timeout within which the REST service should be reachable.
     * Both data read and connection time out are considered.
     * 
     * @param url the url to get the data from
     * @param contentType optional content type that the REST service should return
     * @param content the content to send in the request body
     * @param connectTimeout timeout for http request to open the url connection
     * @param readTimeout timeout for http request to read the url connection
     * @return the server response
     * @throws RestException 
     */
	String postAsString( final String url, final String contentType,
			final String content, final int connectTimeout, final int readTimeout ) throws RestException;

	
	/**
     * Makes a put request to a url and returns the content as a string
     * 
     * The method will use a default timeouts which default to 0 for connection and read
     * 
     * @param url the url to get the data from
     * @param contentType optional content type that the REST service should return
     * @param content the content to put from
     * @return the server response
     * @throws RestException 
     */
	String putAsString( final String url, final String contentType, final String content ) throws RestException;

	/**
     * Makes a put request to a url and returns the content as a string
     * The client needs to specify timeout within which the REST service should be reachable.
     * Both data read and connection time out are considered.
     * 
     * @param url the url to get the data from
     * @param content the content to put from
     * @param connectTimeout timeout for http request to open the url connection
     * @param readTimeout timeout for http request to read the url connection
     * @param contentType optional content type that the REST service should return
     * @return the server response
     * @throws RestException
     */
	String putAsString( final String url, final String contentType, final String content,
			final int connectTimeout, final int readTimeout ) throws RestException;

	
	/**
	 * Reads the proxy settings This does not include any password
	 * 
	 * This gets the proxy settings from the osgi mechanism within Eclipse
	 * 
	 * Other than a change of port or hostname - this should be the same as getProxySettings
     * 
	 * @return the map of settings
	 */
    Map<String, String> readProxySettings();
	
	
	/**
	 * Inverse of addAuthCredentials, keyed by the same baseUrl string.
	 */
	void removeAuthCredentials(final String baseUrl);
	
	/**
	 * Counterpart of forgetCookies, acting on the same service-wide cookie state.
	 */
	void restoreCookies();
	
	/**
     * Set a single cookie
     * 
     * @param cookie the cookie to remember
     */
    void setCookie( final String cookie );
	
	/**
     * Use this to programmatically disable following  redirects
     * 
     * @param followRedirects whether to follow redirects or not
     */
	@Deprecated
    void setFollowRedirects( final boolean followRedirects );
	
	/**
	 * Update the settings
	 * 
	 * Set the settings.
	 * 
	 * Note that several of these settings are converted into standard Java-System values 
	 * 
	 * If settings are set to null or they are otherwise empty, then they will not be used.  
     * 
	 * @param proxySettings for a list of the proxy settings
	 */
    void updateProxySettings( final Map<String, String> proxySettings );

	/**
     * Invoke the proxy settings provider UI
     * 
     * @param autoDetect whether to use the autodetection on the native API/system
     * @return whether a change was made or not
     */
    public boolean executeProxySettingsProvider( final boolean autoDetect );
    
    /**
	 * The method gets the delta for the particular pulse and updates its proxy parameters  
	 *  
	 * @param connection : is Connection model. 
	 * @param data: is LoginInfo-model object that will verify if data is set or not
	 * @throws RestException if operations fails
	 */
	public void addProxyDataToPulse(final Object connection, final Object data) throws RestException;
	
	/**
	 * Manage Proxy credentials storage.
	 * Store/remove credentials only if mode set==true and useSecureStorage==true
	 * Only for Manual mode
	 * 
	 * @param isSet Store proxy data in System dependent secure storage
	 */
	public void manageStoreProxyPassword(final boolean isSet);
	
	/**
	 * Make an Edge rest service call
	 * @param request the request to send
	 * @return the response object if any
	 * @throws RestException if the operation fails
	 */
	RestServiceResponse call(final RestServiceRequest request) throws RestException;
}
