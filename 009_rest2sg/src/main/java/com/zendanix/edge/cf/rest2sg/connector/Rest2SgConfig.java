/*
 * Reads the connector's settings from the config service on first use and caches them. The connect
 * and read timeouts are in seconds and fall back to defaults with a warning when their key is
 * missing. The service URL and application ID have no default; when either is missing or invalid,
 * a severe message is logged and an Exception is thrown. Each getter loads only while its field is
 * still null, so a failed lookup is retried on the next call.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class Rest2SgConfig {

	static final String REST_2SG_CONNECT_TIMEOUT_KEY = "rest2sg.connect.timeout";
	static final int DEFAULT_REST_2SG_CONNECT_TIMEOUT = 60;
	static final String REST_2SG_READ_TIMEOUT_KEY = "rest2sg.read.timeout";
	static final int DEFAULT_REST_2SG_READ_TIMEOUT = 180;
	static final String REST_2SG_SERVICE_URL = "rest2sg.service.url";
	static final String RED_APP_ID = "redAppApplicationID";

	private String redAppApplicationID;
	/**
	 * Null means not loaded yet; the getters below fill these fields and reuse them afterwards.
	 */
	private Integer readTimeout = null;
	private Integer connectTimeout = null;
	private URL serviceUrl;
	private ILoggerService logger;
	private IConfigService configService;

	public Rest2SgConfig(ILoggerService logger, IConfigService configService) {
		super();
		this.logger = logger;
		this.configService = configService;
	}

	public int getRestConnectTimeout() {
		if (connectTimeout == null) {
			try {
				// The local value is read as a long and narrowed with intValue; a missing key
				// yields DEFAULT_REST_2SG_CONNECT_TIMEOUT, which is 60 seconds.
				connectTimeout = (configService.getLocalPropertyAsLong(REST_2SG_CONNECT_TIMEOUT_KEY,
						"com.zendanix.edge.cf.rest2sg")).intValue();
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Rest2Sg service connect timeout was not found - default value= "
						+ DEFAULT_REST_2SG_CONNECT_TIMEOUT + " will be used instead");
				connectTimeout = DEFAULT_REST_2SG_CONNECT_TIMEOUT;
			}
		}
		return connectTimeout;
	}

	public int getRestReadTimeout() {
		if (readTimeout == null) {
			try {
				readTimeout = (configService.getLocalPropertyAsLong(REST_2SG_READ_TIMEOUT_KEY,
						"com.zendanix.edge.cf.rest2sg")).intValue();
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Rest2Sg service read timeout was not found - default value= "
						+ DEFAULT_REST_2SG_READ_TIMEOUT + " will be used instead");
				readTimeout = DEFAULT_REST_2SG_READ_TIMEOUT;
			}
		}
		return readTimeout;
	}

	public URL getServiceUrl() throws Exception {
		if (serviceUrl == null) {
			String configUrl = getServiceUrlFomConfig();
			// Only a parsed URL is cached, so a missing or invalid setting throws again on every
			// call.
			serviceUrl = makeUrl(configUrl);
		}
		return serviceUrl;
	}

	private String getServiceUrlFomConfig() throws Exception {
		try {
			return configService.getLocalProperty(REST_2SG_SERVICE_URL, "com.zendanix.edge.cf.rest2sg");
		} catch (ConfigKeyNotFoundException e) {
			String msg = "Rest2Sg Service url was not found.";
			logger.severe(msg);
			throw new Exception(msg);
		}
	}

	private URL makeUrl(String url) throws Exception {
		try {
			// Parsing through URI first rejects strings that are not valid URI syntax, such as one
			// containing a space, and reports them as an invalid service URL.
			return new URI(url).toURL();
		} catch (URISyntaxException | MalformedURLException e) {
			String msg = String.format("Rest2Sg Service url '%s' is not valid.", url);
			logger.severe(msg);
			throw new Exception(msg);
		}
	}

	public String getApplicationId() throws Exception {
		if (redAppApplicationID == null) {
			try {
				// Read from the global properties, unlike the other settings, which come from the
				// connector's local ones.
				redAppApplicationID = configService.getGlobalProperty(RED_APP_ID);
			} catch (ConfigKeyNotFoundException e) {
				String msg = "Rest2Sg redapp application id was not found.";
				logger.severe(msg);
				throw new Exception(msg);
			}
		}
		return redAppApplicationID;
	}
}
