/*
 * Builds a form-encoded body string from name/value parameters once, in the constructor, and keeps
 * it for getEncodedContent. Each name and value is encoded with URLEncoder in the given charset,
 * which defaults to UTF-8.
 */
package com.zendanix.edge.platform.core.rest.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlEncodedFormEntity {
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	private String encodedContent;
	
	public UrlEncodedFormEntity(List<NameValueParameter> parameters) {
		this(parameters, DEFAULT_CHARSET);
	}
	
	public UrlEncodedFormEntity(List<NameValueParameter> parameters, String charset) {
		StringBuilder builder = new StringBuilder();		
		if (parameters != null) {
			for (NameValueParameter parameter : parameters) {
				builder.append(encodeParam(parameter.getName(), charset));
				builder.append("=");
				builder.append(encodeParam(parameter.getValue(), charset));
				builder.append("&");
			}
		}
		// Every pair appends a trailing "&", so the last character is dropped. Pairs a=1 and b=2
		// give "a=1&b=2", and a null or empty list gives "".
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		
		encodedContent = builder.toString();
	}
	
	public String getEncodedContent() {
		return encodedContent;
	}
	
	private String encodeParam(String param, String charset) {
		String result = "";
		// A null name or value, or a charset URLEncoder rejects, yields an empty string, so the
		// pair still appears as "name=" or "=value".
		if (param != null) {
			try {
				result = URLEncoder.encode(param, charset);
			} catch (UnsupportedEncodingException e) {
				// ignore, the parameter is encoded as an empty string
			}
		}
		return result;
	}
	
}
