package com.zendanix.edge.platform.core.rest.services.http;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The RestAuthenticator class allows to specify credentials for proxy server(s) and for remote service(s).
 */
public class RestAuthenticator extends Authenticator {

	// Prefer NTLM to Basic authentication
	static {
		// These properties are set once, when the class loads, and apply to every HTTP connection
		// in the JVM. ntlm.version is forced only when unset and the OS name lacks "win".
		System.setProperty("http.auth.preference", "ntlm");
		// outside Windows, force the NTLM version unless one is configured
		if (System.getProperty("ntlm.version") == null
				&& System.getProperty("os.name").toLowerCase().indexOf("win") == -1) {
			System.setProperty("ntlm.version", "NTLM");
		}
	}

	private PasswordAuthentication proxyAuth;
	private Map<String, PasswordAuthentication> credentials =
			new HashMap<>();
	private String proxyType;
	private String proxyAuthMode;

	public RestAuthenticator() {
		// This runs before setDefault, so the request goes to the previously installed default
		// authenticator. Any proxy credentials it returns are copied in. With no default installed
		// it yields null and proxyAuth stays null.
		initProxyCredentials(); // set proxy password by default
		// The default is JVM-wide, so the most recently constructed instance replaces any earlier
		// one.
		Authenticator.setDefault(this); // set this instance as a default authenticator
	}

	/**
	 * Saves login and password to allow authentication within specified domain.
	 * NOTE: Credentials for the same domain are overwritten.
	 */
	public void addUserCredentials(String host, String username, char[] password) {
		// Keys are bare host names, so scheme, port and path are ignored. Input that is not a full
		// URL maps to the empty host.
		host = getDomainFromUrl(host);
		if (credentials.containsKey(host)) {
			credentials.remove(host);
		}

		credentials.put(host, new PasswordAuthentication(username, password));
	}

	/**
	 * Parse URL to get domain name.
	 */
	private String getDomainFromUrl(String url) {
		String domainName = "";
		try {
			URL urlObject = new URL(url);
			domainName = urlObject.getHost();
		} catch (MalformedURLException ignored) {
		}
		return domainName;
	}

	/**
	 * Returns password for current requesting host.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() == RequestorType.PROXY) { // request is for proxy server

			// The same proxy credentials answer every proxy. The scheme and protocol of each
			// challenge are recorded for getProxyType and getProxyAuthMode.
			if (proxyAuth == null) return null;

			// save current authentication scheme , HTTP protocol
			updateProxyScheme();
			return new PasswordAuthentication(
					proxyAuth.getUserName(), proxyAuth.getPassword()
			);
		} else if (credentials.containsKey(getRequestingHost())) { // request is for remote host
			return credentials.get(getRequestingHost());
		}
		// no credentials found, return default (null)
		return super.getPasswordAuthentication();
	}

	protected void updateProxyScheme() {
		proxyAuthMode = getRequestingScheme();
		proxyType = getRequestingProtocol();
	}

	/**
	 * Removes user credentials for specified domain.
	 */
	public void removeUserCredentials(String host) {
		host = getDomainFromUrl(host);
		if (credentials.containsKey(host)) {
			credentials.remove(host);
		}
	}

	/**
	 * Sets current proxy login and password.
	 */
	public void setProxyCredentials(String username, char[] password) {
		// A null username clears the proxy credentials, so later proxy challenges get null.
		if (username == null) {
			proxyAuth = null;
		} else {
			proxyAuth = new PasswordAuthentication(username, password);
		}
	}

	private void initProxyCredentials() {
		final PasswordAuthentication authentication = requestPasswordAuthentication(
				"", null, 80, "HTTP", "", "", null, RequestorType.PROXY
		);

		if (authentication != null) {
			setProxyCredentials(authentication.getUserName(), authentication.getPassword());
		}
	}

	public String getProxyType() {
		return proxyType;
	}

	public String getProxyAuthMode() {
		return proxyAuthMode;
	}

}
