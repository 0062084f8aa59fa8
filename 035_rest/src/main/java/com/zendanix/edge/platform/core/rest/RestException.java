/*
 * Exception for a failed REST call; the only constructor wraps a cause. Callers then fill in the
 * failure details through setters: a message, an HTTP status code, a separate numeric code, a
 * proxy configuration message and the response headers, all unset until assigned.
 */
package com.zendanix.edge.platform.core.rest;

import java.util.List;
import java.util.Map;

/**
 * A Rest Service exception signature
 */
@SuppressWarnings( "PMD.AvoidFieldNameMatchingTypeName" )
public class RestException extends Exception
{
    private static final long serialVersionUID = 1359255724044272492L;
    private String            message;
    private int               code;

    private String            proxySettingsMessage;
    private int               statusCode;

    private Map<String, List<String>> respHeaders;
    
    /**
     * Normal constructor
     */
    
    public RestException( final Throwable ex )
    {
    	super(ex);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see Exception#getMessage()
     */
    @Override
    public String getMessage()
    {
        // Overrides Throwable's message with the field set by setMessage, so this returns null
        // until setMessage is called, even though a cause was passed to the constructor.
        return message;
    }

    /**
     * @return message about proxy configuration
     */
    public String getProxySettingsMessage()
    {
        return proxySettingsMessage;
    }

    
    
    /**
     * @param message : an meaningful error message 
     */
    public void setMessage( final String message )
    {
        this.message = message;
    }

    /**
     * @param proxySettingsMessage: message about Proxy settings/configuration
     */
    public void setProxySettingsMessage( final String proxySettingsMessage )
    {
        this.proxySettingsMessage = proxySettingsMessage;
    }

    /**
     * 
     * @return status code
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * @param code : RESTful service Status code on failure
     */
    public void setStatusCode( final int code )
    {
        // Writes statusCode despite the parameter name; the separate code field is only changed
        // through setCode.
        this.statusCode = code;
    }
    
    /**
     * @return http response headers 
     */
    public Map<String, List<String>> getRespHeaders() {
		return respHeaders;
	}


	/**
	 * @param respHeaders : http response headers 
	 */
	public void setRespHeaders(final Map<String, List<String>> respHeaders) {
		this.respHeaders = respHeaders;
	}


	/**
	 * code and statusCode are independent fields, and nothing in this class keeps them in step.
	 */
	public void setCode( final int code )
	{
	    this.code = code;
	}

	public int getCode()
	{
	    return code;
	}

   

}
