/*
 * Implements the platform's REST client on top of HttpURLConnection, and routes PATCH calls to a
 * separate HttpClientRestHandler. Convenience methods build a RestServiceRequest and hand it to
 * execute. execute adds Conversation-ID, Message-ID and Application-ID headers, lets
 * prepareUrlConnection open and write the connection, then reads or streams the reply, maps
 * failures to RestException status codes, and reports timing and sizes to the connection-details
 * and instrumentation services. Proxy settings come from command-line arguments or a properties
 * file; they are applied to JVM system properties, the proxy mapping service, the Eclipse proxy
 * service and the authenticator, then written back to the file. The last response code and
 * headers, the proxy settings and the one-shot default request parameters are instance state
 * shared across calls.
 */
package com.zendanix.edge.platform.core.rest.services;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.GeneralStatus;
import com.zendanix.edge.platform.core.domain.utils.ConversationIdProvider;
import com.zendanix.edge.platform.core.domain.utils.MarketingVersionProvider;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.types.Level;
import com.zendanix.edge.platform.core.rest.Activator;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.rest.monitor.service.ConnectionDetailsService;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.rest.prefs.PropertiesFileStorage;
import com.zendanix.edge.platform.core.rest.prefs.ProxyOsUserPropertiesFileStorage;
import com.zendanix.edge.platform.core.rest.proxy.IProxySettingsProvider;
import com.zendanix.edge.platform.core.rest.services.http.RestAuthenticator;
import com.zendanix.edge.platform.core.rest.services.http.RestCookieManager;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.jsapi.util.DNSMapping;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Each instance owns its own authenticator and cookie manager. prepareUrlConnection installs that
 * authenticator as the JVM-wide default, so the instance that last prepared a connection decides
 * which credentials HttpURLConnection uses across the process.
 */
public class RestService implements IRestService {
	/**
	 * Joined with the HTTP or HTTPS prefix below to form the standard JVM proxy property names;
	 * for example "http." plus "proxyHost" gives http.proxyHost.
	 */
	private static final String PROXY_PORT_SYSTEM_PROPERTY = "proxyPort";
	private static final String PROXY_HOST_SYSTEM_PROPERTY = "proxyHost";
	private static final String HTTPS = "https.";
	private static final String HTTP = "http.";
	/**
	 * Resolved from the bundle activator when the instance is built, so the activator must already
	 * be running; setLogger can replace it later.
	 */
	private ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Cached value of the User-Agent HTTP header.
	 */
	private static String userAgent;
	/**
	 * Installed as the JVM default Authenticator before each connection. It holds the user
	 * credentials added through addAuthCredentials and the proxy credentials set by
	 * updateProxySettings, and it reports the proxy auth mode and type that were used.
	 */
	private RestAuthenticator authenticator = new RestAuthenticator();
	private RestCookieManager cookieManager = new RestCookieManager();
	/**
	 * Copied into every request that the convenience methods build; it stays true until
	 * setFollowRedirects changes it.
	 */
	private boolean follow = true;


	/**
	 * Headers of the most recent call, replaced after a successful execute, by handleIOException
	 * and by handlePatch; getResponseHeaders returns this map itself.
	 */
	private Map<String, List<String>> respHeaders = new HashMap<String, List<String>>();
	/**
	 * Pipe-separated host list used when the proxy settings name no non-proxied hosts; this list
	 * is never written to the properties file.
	 */
	private static final String DEFAULT_PREF_NON_PROXIED_HOSTS = "localhost|127.0.0.1";
	/**
	 * Proxy settings keyed by names such as proxy.host. updateProxySettings replaces the whole map
	 * with the caller's map, and updateProxyScheme adds proxy.mode and proxy.type to it.
	 */
	private Map<String, String> proxySettings = new HashMap<String, String>();
	/**
	 * Stored after a successful execute or handlePatch, and by handleIOException when a connection
	 * exists; timeouts, refused connections and failures before any connection leave the previous
	 * value.
	 */
	private int respCode = 0;
	/**
	 * One-shot headers set by setRequestParameters. The convenience methods pass them into the
	 * request, and prepareUrlConnection sets the field back to null as soon as any request with
	 * parameters is prepared, so they reach one connection only.
	 */
	private Map<String, String> defaultRequestParameters = null;
	private PropertiesFileStorage propertiesFileStorage = null;
	/**
	 * An empty string means not loaded yet, so getDefaultApplicationId repeats the config lookup
	 * on each call until it gets a value.
	 */
	private String defaultApplicationId = "";
	/**
	 * Both IDs travel as request headers under these names; execute reads them back after
	 * addConvAndMsgId for logging and instrumentation.
	 */
	static final String CONVERSATION_ID_HEADER = "Conversation-ID";
	static final String MESSAGE_ID_HEADER = "Message-ID";
	/**
	 * getHeaderFields rebuilds this response header from the cookie store.
	 */
	static final String SET_COOKIE_HEADER = "Set-Cookie";
	/**
	 * Global config key read by getDefaultApplicationId; its value is sent in the Application-ID
	 * header.
	 */
	static final String APPLICATION_ID_PROPERTY = "applicationId";
	static final String APPLICATION_ID_HEADER = "Application-ID";

	/**
	 * Used only by call for PATCH requests, because HttpURLConnection.setRequestMethod rejects
	 * PATCH.
	 */
	HttpClientRestHandler patchHandler = new HttpClientRestHandler();

	@Override
	public void addAuthCredentials(String host, String username, char[] password) {
		// prepareUrlConnection installs this authenticator as the default before each connection,
		// so the credentials apply from the next request on.
		authenticator.addUserCredentials(host, username, password);
	}

	/**
	 * Reaches the JDK's internal HTTP authentication cache by reflection and swaps its map for an
	 * empty one. Credentials cached by an earlier connection are therefore not reused, and the
	 * authenticator is asked again. Any failure, such as the internal class or field being absent
	 * or not accessible, is only logged, and the request still goes ahead.
	 */
	private void clearURLConnectionAuthCache() {
		try {
			Class<?> cacheContainer = Class.forName("sun.net.www.protocol.http.AuthCacheValue");
			Field cacheField = cacheContainer.getDeclaredField("cache");
			cacheField.setAccessible(true);
			Object cacheImpl = cacheField.get(cacheContainer);
			synchronized (cacheImpl) {
				Method method = cacheImpl.getClass().getDeclaredMethod("setMap", new HashMap<>().getClass());
				method.invoke(cacheImpl, new HashMap<>());
			}
			cacheField.setAccessible(false);
		} catch (Exception e) {
			logger.severe("Unable to clear URLConnection internal Authentication cache");
		}
	}

	/**
	 * Sends a DELETE with the one-shot default headers and the builder's default timeouts, and
	 * returns the body text; errors arrive as RestException from execute.
	 */
	@Override
	public String deleteAsString(String url) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.DELETE)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.buildRequest();
			return execute(request).getResponseBody();
	}

	/**
	 * Same as the simpler DELETE, with connect and read timeouts in milliseconds given to
	 * URLConnection.
	 */
	@Override
	public String deleteAsString(String url, int connectTimeout, int readTimeout) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.DELETE)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.connectTimeout(connectTimeout)
			.readTimeout(readTimeout)
			.buildRequest();
		return execute(request).getResponseBody();
	}

	/**
	 * Runs one request through HttpURLConnection. It adds the ID headers and a UTF-8 charset,
	 * opens and writes the connection, then either reads the reply or, for a one-way stream, hands
	 * back the open output stream. Timeouts become RestException with status 408, refused
	 * connections 503, and other I/O errors the server status, or 503 when there is no connection.
	 * Instrumentation and timing logs run in finally, so failed calls are recorded too.
	 */
	@SuppressWarnings("squid:S3776")
	protected RestServiceResponse execute(RestServiceRequest request) throws RestException {
		long startTime = System.currentTimeMillis();
		// The ID headers go in before the Application-ID, so addApplicationId never gets an empty
		// map here; neither helper changes the caller's map.
		Map<String, String> requestParams = addConvAndMsgId(request.getRequestParameters());
		requestParams = addApplicationId(requestParams);
		// The body is always written as UTF-8, so the charset is declared in the content type; for
		// example application/json becomes application/json; charset=UTF-8.
		request = new RestServiceRequest.RequestBuilder(request)
			.contentType(appendRequestCharset(request.getContentType(), "UTF-8"))
			.requestParameters(requestParams)
			.buildRequest();

		String convId = request.getRequestParameters().get(CONVERSATION_ID_HEADER);
		String msgId = request.getRequestParameters().get(MESSAGE_ID_HEADER);

		String logMessage = "";
		String safeFaultCause = "";
		String respBody = "";
		// These locals shadow the fields of the same name. The fields are assigned only after the
		// try completes, except in handleIOException, which sets them from the failed connection.
		int respCode = 0;
		Map<String, List<String>> respHeaders = new HashMap<String, List<String>>();
		InputStream is = null;
		OutputStream os = null;
		@SuppressWarnings("unused")
		InputStream es = null;
		URL url = null;
		URLConnection conn = null;
		try {
			url = new URL(request.getUrl());
			logMessage = new StringBuilder().append("2SG request: MsgId: ").append(msgId).append(" ConvId: ").append(convId).append(" url: ").append(url.getPath()).toString();
			logger.info(logMessage);

			conn = prepareUrlConnection(request);
			// A one-way stream (see isOneWayStream) reads nothing, and the response code is not
			// read either. prepareUrlConnection did not write its body, so the caller receives the
			// output stream instead.
			if (!isOneWayStream(request)) {
				is = conn.getInputStream();
				// Server certificates are read only after getInputStream has established the
				// connection.
				logServerCertificates(conn);

				// gzip is requested through Accept-Encoding in prepareUrlConnection. If the gzip
				// header cannot be read, the stream becomes null and the body reads as null.
				if ("gzip".equalsIgnoreCase(conn.getHeaderField("Content-Encoding"))) {
					try {
						is = new GZIPInputStream(is);
					} catch (IOException e) {
						logger.severe("Payload is not gzip encoded", e);
						is = null;
					}
				}
				respHeaders = getHeaderFields(conn);

				// HttpURLConnection signals an HTTP error status by throwing from getInputStream,
				// so a code read here is normally a non-error one; a failed read yields 500.
				respCode = getResponseCode(conn);
				int length = conn.getContentLength();
				logger.fine(new StringBuilder().append("Downloading ").append(length).append(" bytes from ").append(url).toString());

				// When parsing is off, the raw stream goes into the response and finally leaves it
				// open; the caller must close it.
				if (request.isParseResponse()) {
					respBody = readResponseBody(is);
				}
			} else {
				// For one-way calls the output stream is opened here, which connects, and is
				// returned unclosed so the caller can write the chunked body.
				os = conn.getOutputStream();
				logServerCertificates(conn);
			}
		} catch (SocketTimeoutException e) {
			// Both specific catches must come before IOException because both exceptions extend
			// it. Only the simple class name is kept as the failure cause for instrumentation.
			safeFaultCause = e.getClass().getSimpleName();
			// conn is still null when the timeout struck inside prepareUrlConnection, for example
			// while writing the body, so an empty header map is used then.
			Map<String, List<String>> connHeaders = Objects.nonNull(conn) ? getHeaderFields(conn)
				: Collections.emptyMap();
			throw handleException(e, request.getUrl(), connHeaders, 408, logMessage);

		} catch (ConnectException e) {
			safeFaultCause = e.getClass().getSimpleName();
			throw handleException(e, request.getUrl(), Collections.emptyMap(), 503, logMessage);

		} catch (IOException ioe) {
			safeFaultCause = ioe.getClass().getSimpleName();
			// url is null only when the URL string could not be parsed. respCode is usually still
			// 0 here, because getInputStream threw before the code was read.
			if (url != null) {
				addConnectionDetailsForUrl(url, respCode, startTime, true);
			}
			throw handleIOException(ioe, conn, is, startTime, logMessage);
		} finally {
			// Only a parsed-response stream is closed here. An unparsed stream belongs to the
			// returned response, and on failure handleIOException has already closed it.
			try {
				if (request.isParseResponse() && is != null)
					is.close();
				if (es != null)
					es.close();
			} catch (IOException e) {
				logger.severe("Caught error while closing stream", e);
			}
			long totalTime = (System.currentTimeMillis() - startTime);
			logger.info(new StringBuilder().append(logMessage).append(" took: [").append(totalTime).append("] ms").toString());
			// Runs on success and failure alike, so each call emits one REST_CALL event with the
			// code and failure cause reached so far.
			handleInstrumentationEvent(request, convId, msgId, safeFaultCause, respBody, respCode, url, totalTime);
		}
		// Reached only on success: records host timing, copies the proxy scheme seen by the
		// authenticator, then publishes the code and headers that getResponseCode and
		// getResponseHeaders return.
		addConnectionDetailsForUrl(url, respCode, startTime, false);
		updateProxyScheme();
		this.respCode = respCode;
		this.respHeaders = respHeaders;
		// A non-null os marks a one-way call, whose response wraps only the output stream.
		if (Objects.isNull(os)) {
			if (request.isParseResponse()) {
				return new RestServiceResponse(respBody, respCode, respHeaders);
			} else {
				return new RestServiceResponse(is, respCode, respHeaders);
			}
		} else {
			return new RestServiceResponse(os);
		}
	}

	/**
	 * Puts the conversation and message IDs into the request-scoped instrumentation context and
	 * emits a REST_CALL event. The event carries timing, host, path, method, result code, failure
	 * cause, and the byte sizes of the request and response bodies. The request scope is then
	 * cleared so these IDs do not carry into the next call.
	 */
	private void handleInstrumentationEvent(RestServiceRequest request, String convId, String msgId,
		String safeFaultCause, String respBody, int respCode, URL url, long totalTime) {
		getInstrumentationContextService().updateRequestConversationId(convId);
		getInstrumentationContextService().updateRequestMessageId(msgId);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("executionTime", totalTime);
		// url is null when the request url could not be parsed
		parameters.put("host", url != null ? url.getHost() : null);
		parameters.put("path", url != null ? url.getPath() : null);
		parameters.put("method", request.getMethod());
		parameters.put("resultCode", respCode);
		parameters.put("failureCause", safeFaultCause);
		parameters.put("payloadSize", getPayloadSize(request.getContent()));
		parameters.put("rsPayloadSize", getPayloadSize(respBody));
		getInstrumentationHandler().handleEvent(EventTypes.REST_CALL, parameters, null);
		getInstrumentationContextService().clearRequestScope();
	}

	private RestException handleException(Exception e, String url, Map<String, List<String>> connHeaders,
		int statusCode, String logMessage) {
		RestException exception = new RestException(e);
		exception.setRespHeaders(connHeaders);
		exception.setMessage(e.getMessage() + " / while requesting: " + url);
		exception.setStatusCode(statusCode);
		logger.info(new StringBuilder().append(logMessage).append(" exception occurred ").append(exception.getMessage()).toString());
		return exception;
	}

	/**
	 * Builds the exception for other I/O errors. With a connection it reads the error body and
	 * gunzips it when gzip is declared. It takes message and code from an XML status document if
	 * one parses, and otherwise uses parseCmStatus. A body that parses as a JSON object replaces
	 * the message entirely. It also stores the failed call's code and headers in the fields.
	 * Without a connection the status is 503. The input stream is closed in both cases.
	 */
	private RestException handleIOException(IOException ioe, URLConnection conn, InputStream is, long startTime,
		String logMessage) {
		RestException exception = new RestException(ioe);
		if (conn != null) {
			try {
				// The cast assumes an http or https connection, as prepareUrlConnection also does.
				InputStream es = ((HttpURLConnection) conn).getErrorStream();
				if (es != null && "gzip".equalsIgnoreCase(conn.getHeaderField("Content-Encoding"))) {
					es = new GZIPInputStream(es);
				}
				String errorBody = readInputStream(es);
				logger.warning(new StringBuilder().append("Got the error body:").append(errorBody).toString());
				GeneralStatus generalStatus = parseStatus(errorBody);
				String statusMessage = null;
				if (generalStatus != null) {
					statusMessage = generalStatus.getMessage();
					exception.setCode(generalStatus.getValue());
				}
				respHeaders = getHeaderFields(conn);
				respCode = getResponseCode(conn);

				// Fallback order: the error body if it is not blank, else the exception message.
				// parseCmStatus returns the trimmed body only when it looks like a status code
				// line.
				if (statusMessage == null) {
					String fallback = ioe.getMessage();
					if (errorBody != null && !errorBody.trim().isEmpty()) {
						fallback = errorBody;
					}
					statusMessage = parseCmStatus(errorBody, fallback);
				}
				exception.setStatusCode(respCode);
				exception.setRespHeaders(respHeaders);
				exception.setMessage(statusMessage);
				// Checked last, so a JSON object body wins over any message chosen above.
				if(errorBody != null && containsJson(errorBody)) {
					exception.setMessage(errorBody);
				}
			} catch (IOException e) {
				// If reading the error stream fails, the status code, headers and message stay
				// unset on the exception.
				logger.warning("Exception while reading ErrorStream.", e);
			}
		} else { // connection failed
			exception.setMessage(ioe.getMessage());
			exception.setStatusCode(503); // Set-Http code 503 Service Unavailable
		}

		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			logger.severe("Caught error while closing stream", e);
		}
		logger.info(new StringBuilder().append(logMessage).append(" exception occurred ").append(exception.getMessage()).toString());
		return exception;
	}

	/**
	 * Copies the proxy auth mode and proxy type last reported by the authenticator into
	 * proxySettings under proxy.mode and proxy.type; null values leave earlier entries in place.
	 */
	private void updateProxyScheme() {
		logger.fine("proxy scheme and proxy type updates");
		if (authenticator.getProxyAuthMode() != null) {
			proxySettings.put("proxy.mode", authenticator.getProxyAuthMode());
			logger.fine(new StringBuilder().append("proxy scheme used: *** ").append(authenticator.getProxyAuthMode()).append(" ***").toString());
		}

		if (authenticator.getProxyType() != null) {
			proxySettings.put("proxy.type", authenticator.getProxyType());
			logger.fine(new StringBuilder().append("proxy type used: *** ").append(authenticator.getProxyType()).append(" ***").toString());
		}
	}

	/**
	 * True only for text that parses as a JSON object; arrays, plain strings and malformed text
	 * give false.
	 */
	private boolean containsJson(String payload) {
		try {
			new JSONObject(payload);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	/**
	 * Looks up the local userAgent property for this bundle once and caches it in a static field
	 * shared by all instances. A missing key falls back to a fixed product prefix followed by the
	 * marketing version.
	 */
	private String getUserAgent() {
		if (userAgent == null) {
			try {
				userAgent = Activator.getDefault().getServiceReference(IConfigService.class).getLocalProperty("userAgent",
					Activator.getDefault().getBundleSymbolicName());
			} catch (ConfigKeyNotFoundException e) {
				userAgent = "SabreRed/" + (new MarketingVersionProvider()).getMarketingVersion();
			}
		}
		return userAgent;
	}

	/**
	 * Opens a configured connection and, for POST, PUT or PATCH, writes the body, which sends the
	 * request. It is synchronized because it clears the JDK auth cache and installs the JVM-wide
	 * default authenticator just before opening, and both must apply to this connection. The proxy
	 * comes from the mapping service's choice for this URL.
	 */
	synchronized URLConnection prepareUrlConnection(RestServiceRequest request) throws IOException {
		URLConnection conn = null;
		clearURLConnectionAuthCache();
		setUpDefaultAuthenticator();
		URL url = new URL(request.getUrl());
		conn = url.openConnection(getProxyObject(url));

		conn.setAllowUserInteraction(false);
		// Because gzip is advertised here, execute and handleIOException both unwrap gzip bodies.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("User-Agent", getUserAgent());
		conn.setConnectTimeout(request.getConnectTimeout());
		conn.setReadTimeout(request.getReadTimeout());
		// Each non-empty parameter becomes a request header; null or empty values are skipped and
		// logged at fine level with the URL and body.
		if (request.getRequestParameters() != null) {
			for (String key : request.getRequestParameters().keySet()) {
				String value = request.getRequestParameters().get(key);
				if (value != null && !value.isEmpty()) {
					conn.setRequestProperty(key, value);
				} else {
					logger.fine(
						String.format("Header (%s) value is not valid (%s) for this request url: %s, body: %n%s ", key, value, url, request.getContent()));
				}
			}

			// Clears the one-shot defaults from setRequestParameters once any request with
			// parameters is prepared, so later convenience calls carry no stale headers.
			defaultRequestParameters = null; // clearing cache

		}

		// The cast requires an http or https URL.
		HttpURLConnection httpConn = HttpURLConnection.class.cast(conn);
		httpConn.setUseCaches(false);
		httpConn.setInstanceFollowRedirects(request.isFollowRedirects());
		httpConn.setRequestMethod(request.getMethod().name());

		// Only these methods carry a body; setDoOutput must be set before the output stream is
		// requested.
		if (HTTPMethod.POST == request.getMethod() || HTTPMethod.PUT == request.getMethod() || HTTPMethod.PATCH == request.getMethod()) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", request.getContentType());

			if (!isOneWayStream(request)) { // one way REST call does not require output stream to be open and used

				// A null body is sent as an empty string.
				String contentBody = Optional.ofNullable(request.getContent()).orElse("");

				// A content type containing gzip compresses the UTF-8 body. Closing the
				// GZIPOutputStream writes the gzip trailer and closes the connection's output
				// stream.
				if (request.getContentType().contains("gzip")) {
					logger.info("Sending request with compressed body");
					try (GZIPOutputStream gzip = new GZIPOutputStream(conn.getOutputStream())) {
						gzip.write(contentBody.getBytes(Charset.forName("UTF-8")));
					}
				} else {
					// Chunked mode must be set before getOutputStream connects, which is why it
					// comes before the writer.
					if (request.isChunkingEnabled()) {
						httpConn.setChunkedStreamingMode(request.getChunkSize());
					}
					try (OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(),
						Charset.forName("UTF-8"))) {
						out.write(contentBody);
					}
				}
			} else {
				// One-way POST: a chunk length of 0 selects the default chunk size, and the body
				// is left for the caller to write through the stream execute returns.
				httpConn.setChunkedStreamingMode(0);
			}
		}
		return conn;
	}

	/**
	 * Appends "; charset=" plus the charset unless the content type already contains it in the
	 * given or lower case. For example, text/xml becomes text/xml; charset=UTF-8, while text/xml;
	 * charset=utf-8 stays as it is. A null content type stays null.
	 */
	private String appendRequestCharset(String contentType, String charset) {
		String result = contentType;
		if (contentType != null && !contentType.contains(charset) && !contentType.contains(charset.toLowerCase())) {
			result = result + new StringBuilder().append("; charset=").append(charset).toString();
		}
		return result;
	}

	/**
	 * Bypasses execute: no ID or Application-ID headers, no instrumentation or connection-details
	 * entry, and the last response code and headers are not updated. The caller must close the
	 * returned stream. An HTTP error status arrives as RestException through getInputStream.
	 */
	@Override
	public InputStream getAsStream(String url) throws RestException {
		try {
			RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.GET).requestParameters(defaultRequestParameters)
				.followRedirects(follow).buildRequest();
			URLConnection conn = prepareUrlConnection(request);
			InputStream is = conn.getInputStream();
			logServerCertificates(conn);
			return is;
		} catch (IOException e) {
			throw new RestException(e);
		}
	}

	/**
	 * Takes only the URL and headers from the given request. The method is forced to GET,
	 * redirects follow this instance's setting, and the other request options are not used.
	 */
	@Override
	public InputStream getAsStream(RestServiceRequest request) throws RestException {
		try {
			RestServiceRequest rq = new RestServiceRequest.RequestBuilder(request.getUrl(), HTTPMethod.GET)
				.requestParameters(request.getRequestParameters()).followRedirects(follow).buildRequest();
			URLConnection conn = prepareUrlConnection(rq);
			InputStream is = conn.getInputStream();
			logServerCertificates(conn);
			return is;
		} catch (IOException e) {
			throw new RestException(e);
		}
	}

	@Override
	public void forgetCookies() {
		cookieManager.forgetCookies();
	}

	/**
	 * GET with the one-shot default headers and the builder's default timeouts; returns the body
	 * decoded as UTF-8.
	 */
	@Override
	public String getAsString(String url) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.GET).requestParameters(defaultRequestParameters)
			.followRedirects(follow).buildRequest();
			return execute(request).getResponseBody();

	}

	/**
	 * Sets only the connect timeout; the read timeout keeps the builder's default.
	 */
	@Override
	public String getAsString(String url, int connectTimeout) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.GET).requestParameters(defaultRequestParameters)
			.followRedirects(follow).connectTimeout(connectTimeout).buildRequest();
		return execute(request).getResponseBody();
	}

	@Override
	public String getAsString(String url, int connectTimeout, int readTimeout) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.GET)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.connectTimeout(connectTimeout)
			.readTimeout(readTimeout)
			.buildRequest();
		return execute(request).getResponseBody();
	}

	/**
	 * Returns the mapping service's general proxy whatever the target; updateProxySettings sets
	 * it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Proxy getProxyObject() {
		return Activator.getDefault().getProxyMappingService().getProxyObject();
	}

	/**
	 * Picks a proxy for this URL from the mapping service; prepareUrlConnection uses it for every
	 * connection.
	 */
	@Override
	public Proxy getProxyObject(URL url) {
		return Activator.getDefault().getProxyMappingService().getProxyObject(url);
	}

	/**
	 * Returns the live map, so callers' changes affect isProxyPasswordSet, addProxyDataToPulse and
	 * manageStoreProxyPassword.
	 */
	@Override
	public Map<String, String> getProxySettings() {
		return proxySettings;
	}

	/**
	 * 0 before any call and after a one-way call; otherwise the code last stored by execute,
	 * handleIOException or handlePatch.
	 */
	@Override
	public int getResponseCode() {
		return respCode;
	}

	/**
	 * Falls back to 500 when the status line cannot be read, so callers always get a number.
	 */
	private int getResponseCode(URLConnection conn) {
		try {
			return ((HttpURLConnection) conn).getResponseCode();
		} catch (IOException e) {
			logger.severe("Unable to read response code from connection", e);
			return 500;
		}
	}

	@Override
	public Map<String, List<String>> getResponseHeaders() {
		return respHeaders;
	}

	/**
	 * True when proxy.password holds any non-null value, including an empty string.
	 */
	@Override
	public boolean isProxyPasswordSet() {
		if (proxySettings.get("proxy.password") != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the trimmed message when the text before the first "[" (or the whole message) trims
	 * to five or six characters, and the fallback otherwise. For example, "40001 [Invalid]" gives
	 * "40001", length 5, so the trimmed message is returned; "Not Found" has length 9, so the
	 * fallback is used. A null message returns the fallback.
	 */
	private String parseCmStatus(String message, String fallback) {
		if (message == null)
			return fallback;
		int idx = message.indexOf("[");
		String code = message;
		if (idx > -1) {
			code = message.substring(0, idx);
		}
		int length = code.trim().length();
		if (length == 5 || length == 6)
			return message.trim();

		return fallback;
	}

	/**
	 * Reads XML whose root element is status into GeneralStatus. XStream may create only null and
	 * types in GeneralStatus's package or its subpackages. Any other content, and any parse error,
	 * returns null.
	 */
	@SuppressWarnings("squid:S1166")
	private GeneralStatus parseStatus(String message) {
		GeneralStatus result = null;
		try {
			XStream xstream = new XStream(new StaxDriver());
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.allowTypesByWildcard(new String[]{GeneralStatus.class.getPackage().getName() + ".**"});
			xstream.setClassLoader(getClass().getClassLoader());
			xstream.alias("status", GeneralStatus.class);
			result = (GeneralStatus) xstream.fromXML(message);
		} catch (Exception e) {
			logger.fine("Provided message was not of GeneralStatus type");
		}
		return result;
	}

	/**
	 * POST with the given content type and body; execute appends a UTF-8 charset and writes the
	 * body as UTF-8.
	 */
	@Override
	public String postAsString(String url, String contentType, String content) throws RestException {

		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.POST)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.contentType(contentType)
			.content(content)
			.buildRequest();
			return execute(request).getResponseBody();
	}

	/**
	 * Same POST with explicit connect and read timeouts in milliseconds.
	 */
	@Override
	public String postAsString(String url, String contentType, String content, int connectTimeout, int readTimeout)
		throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.POST)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.contentType(contentType)
			.content(content)
			.connectTimeout(connectTimeout)
			.readTimeout(readTimeout)
			.buildRequest();
		return execute(request).getResponseBody();
	}

	/**
	 * PUT with the given content type and body, built the same way as the POST variant.
	 */
	@Override
	public String putAsString(String url, String contentType, String content) throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.PUT)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.contentType(contentType)
			.content(content)
			.buildRequest();
		return execute(request).getResponseBody();
	}

	@Override
	public String putAsString(String url, String contentType, String content, int connectTimeout, int readTimeout)
		throws RestException {
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, HTTPMethod.PUT)
			.requestParameters(defaultRequestParameters)
			.followRedirects(follow)
			.contentType(contentType)
			.content(content)
			.connectTimeout(connectTimeout)
			.readTimeout(readTimeout)
			.buildRequest();
		return execute(request).getResponseBody();
	}

	/**
	 * Reads the whole stream as UTF-8 in blocks of 2048 chars. Socket timeouts are logged and
	 * rethrown. Other read errors stop the reading, and the text gathered so far is returned. A
	 * null stream returns null.
	 */
	@SuppressWarnings("squid:S108")
	protected String readInputStream(InputStream is) throws SocketTimeoutException {

		if (is == null)
			return null;
		StringBuffer resp = new StringBuffer();
		try {
			BufferedReader bis = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			int count = 0;
			char b[] = new char[2048];
			do {
				count = bis.read(b);
				if (count > -1)
					resp.append(b, 0, count);
			} while (count != -1);

		} catch (SocketTimeoutException e) {
			logger.severe("SocketTimeoutException while reading InputStream", e);
			throw e;
		} catch (IOException e) {
			logger.warning("IOException while reading InputStream", e);
		}

		return resp.toString();
	}

	/**
	 * Unlike readInputStream, lets every IOException propagate, so a failed body read in execute
	 * goes through its IOException catch. It does not close the stream; execute's finally does.
	 */
	private String readResponseBody(InputStream is) throws IOException {
		if (is == null)
			return null;
		StringBuilder resp = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		char[] b = new char[2048];
		int count;
		while ((count = reader.read(b)) != -1) {
			resp.append(b, 0, count);
		}
		return resp.toString();
	}

	/**
	 * Scans for -proxy.host, -proxy.port, -proxy.user, -proxy.domain, -proxy.password and
	 * -nonProxyHosts, each taking the next argument as its value. A flag in last position is
	 * ignored, and a repeated flag keeps its last value. Returns null unless both host and port
	 * are given. For example, -proxy.host h -proxy.port 8080 yields proxy.enable true and
	 * authentication false; adding -proxy.user u -proxy.password p turns authentication on. A
	 * domain is kept only together with user and password.
	 */
	@SuppressWarnings("squid:S3776")
	Map<String, String> readPropertiesFromCommandArgs(String[] args) {
		Map<String, String> properties = null;
		Map<String, String> temp = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				String arg = args[i].substring(1);
				if (arg.equals("proxy.host") || arg.equals("proxy.port") || arg.equals("proxy.user") || arg.equals("proxy.domain")
					|| arg.equals("proxy.password") || arg.equals("nonProxyHosts")) {
					if (i + 1 < args.length) {
						temp.put(arg, args[i + 1]);
						// Skips the consumed value so it is not read as a flag.
						i++;
					}
				}
			}
		}

		if (temp.containsKey("proxy.host") && temp.containsKey("proxy.port")) {
			properties = new HashMap<String, String>();
			properties.put("proxy.enable", "true");
			properties.put("proxy.host", temp.get("proxy.host"));
			properties.put("proxy.port", temp.get("proxy.port"));
			properties.put("proxy.authentication", "false");
			properties.put("proxy.user", "");
			properties.put("proxy.password", "");
			properties.put("proxy.domain", "");
			if (temp.containsKey("nonProxyHosts")) {
				properties.put("nonProxyHosts", temp.get("nonProxyHosts"));
			}
			if (temp.containsKey("proxy.user") && temp.containsKey("proxy.password")) {
				properties.put("proxy.authentication", "true");
				properties.put("proxy.user", temp.get("proxy.user"));
				properties.put("proxy.password", temp.get("proxy.password"));
				if (temp.containsKey("proxy.domain")) {
					properties.put("proxy.domain", temp.get("proxy.domain"));
				}
			}
		}
		return properties;
	}

	/**
	 * Proxy arguments on the command line take precedence over the properties file. Without file
	 * properties the result is a disabled, empty configuration. Values from the file are copied as
	 * stored, null for missing keys. nonProxyHosts comes from the application argument,
	 * deduplicated and sorted, and in single-exe mode the password comes from secure storage.
	 */
	@SuppressWarnings("squid:S3776")
	@Override
	public Map<String, String> readProxySettings() {
		Map<String, String> properties = readPropertiesFromCommandArgs(Platform.getCommandLineArgs());
		if (properties != null) {
			return properties;
		} else {
			Map<String, String> empty = new HashMap<String, String>();
			empty.put("proxy.enable", Boolean.valueOf(false).toString());
			empty.put("proxy.host", "");
			empty.put("proxy.port", "");
			empty.put("proxy.user", "");
			empty.put("proxy.domain", "");
			empty.put("proxy.authentication", Boolean.valueOf(false).toString());

			Properties props = getPropertiesFileStorage().getProperties();
			if (props == null) {
				return empty;
			}

			logger.info(new StringBuilder().append("Retrieving proxy data from: ").append(propertiesFileStorage.getLocation()).toString());

			String proxyEnabled = (String) props.get("proxy.enable");
			String proxyHost = (String) props.get("proxy.host");
			String proxyPort = (String) props.get("proxy.port");
			String proxyUser = (String) props.get("proxy.user");
			String proxyDomain = (String) props.get("proxy.domain");
			String proxyAuthentication = (String) props.get("proxy.authentication");
			String nonProxyHosts = removeDuplicatesFromNonProxyHosts(EdgeMode.getAppArgValue("nonProxyHosts"));

			Map<String, String> result = new HashMap<String, String>();
			result.put("proxy.enable", proxyEnabled);
			result.put("proxy.host", proxyHost);
			result.put("proxy.port", proxyPort);
			result.put("proxy.user", proxyUser);
			result.put("proxy.domain", proxyDomain);
			result.put("proxy.authentication", proxyAuthentication);

			if (nonProxyHosts != null)
				result.put("nonProxyHosts", nonProxyHosts);

			if (EdgeMode.isSingleExe()) {
				result.put("proxy.password", getProxyPasswordFromSecureStore());
			}
			return result;
		}
	}

	/**
	 * Splits on "|", drops duplicates, sorts and rejoins, so "b|localhost|b" becomes
	 * "b|localhost"; null stays null.
	 */
	protected String removeDuplicatesFromNonProxyHosts(String nonProxyHosts) {
		if (nonProxyHosts == null)
			return null;
		else {
			return Arrays.stream(nonProxyHosts.split("\\|")).distinct().sorted().collect(Collectors.joining("|"));
		}
	}

	/**
	 * Chooses the storage once: per-OS-user proxy storage in single-exe mode, otherwise config.ini
	 * in the platform configuration area. When no configuration location exists it returns null,
	 * and the next call tries again.
	 */
	private PropertiesFileStorage getPropertiesFileStorage() {
		if (propertiesFileStorage == null) {
			if (EdgeMode.isSingleExe()) {
				propertiesFileStorage = new ProxyOsUserPropertiesFileStorage();
			} else {
				Location configArea = Platform.getConfigurationLocation();
				if (configArea != null) {
					File configDir = new File(getFilePathFromURL(configArea.getURL()));
					propertiesFileStorage = new PropertiesFileStorage(getConfigIniFile(configDir));
				}
			}
		}
		return propertiesFileStorage;
	}

	/**
	 * Builds the config.ini path inside the configuration directory, first stripping a leading
	 * prefix when the path starts with file:.
	 */
	private String getConfigIniFile(File configDir) {
		String configDirString = configDir.toString();
		if (configDirString.startsWith("file:")) {
			configDirString = configDirString.substring(6);
		}

		return configDirString + "/config.ini";
	}

	private String getFilePathFromURL(URL url) {
			return url.getPath();
	}

	@Override
	public void removeAuthCredentials(String host) {
		authenticator.removeUserCredentials(host);
	}

	@Override
	public void restoreCookies() {
		cookieManager.restoreCookies();
	}

	@Override
	public void setCookie(String cookie) {
		List<HttpCookie> parse = HttpCookie.parse(cookie);
		for (HttpCookie cookieItem : parse) {
			String domain = cookieItem.getDomain();
			if (domain != null && !"".equals(domain)) {
				if (domain.startsWith(".")) {
					domain = "www" + domain;
				}
				domain = "http://" + domain;
				try {
					URI uri = new URL(domain).toURI();
					cookieManager.getCookieStore().add(uri, cookieItem);
				} catch (Exception e) {
					logger.severe("Unable to set custom cookie", e);
				}
			} else {
				logger.severe("Unable to set custom cookie - domain can not be empty");
			}
		}
	}

	@Override
	public void setFollowRedirects(boolean follow) {
		this.follow = follow;
	}

	/**
	 * Authenticator.setDefault is JVM-wide, so this affects HttpURLConnection throughout the
	 * process.
	 */
	private void setUpDefaultAuthenticator() {
		Authenticator.setDefault(authenticator);
	}

	/**
	 * Applies a proxy configuration everywhere it is used and then persists it; a null map changes
	 * nothing. The given map itself becomes proxySettings. When the proxy is enabled, host and a
	 * numeric port go to the mapping service, the http and https proxy system properties, the
	 * authenticator and the Eclipse proxy service. When disabled, NO_PROXY is set, credentials are
	 * cleared and the proxy service is switched off.
	 */
	@SuppressWarnings("null")
	@Override
	public void updateProxySettings(Map<String, String> values) {

		if (values == null)
			return;
		proxySettings = values;
		String enabled = values.get("proxy.enable");
		String host = values.get("proxy.host");
		String port = values.get("proxy.port");
		String authentication = values.get("proxy.authentication");
		String user = values.get("proxy.user");
		String password = values.get("proxy.password");
		String nonProxyHosts = values.get("nonProxyHosts");

		// If the map has no password, the default authenticator is asked for a proxy password.
		if (password == null) {
			password = readPasswordFromAuthenticator();
		}
		String domain = values.get("proxy.domain");

		if (Boolean.parseBoolean(enabled)) {
			SocketAddress addr = new InetSocketAddress(host, Integer.parseInt(port));
			Activator.getDefault().getProxyMappingService().setProxyObject(new Proxy(Proxy.Type.HTTP, addr));
			System.setProperty(HTTP + PROXY_HOST_SYSTEM_PROPERTY, host);
			System.setProperty(HTTP + PROXY_PORT_SYSTEM_PROPERTY, port);
			System.setProperty(HTTPS + PROXY_HOST_SYSTEM_PROPERTY, host);
			System.setProperty(HTTPS + PROXY_PORT_SYSTEM_PROPERTY, port);

			// Without explicit hosts, the default localhost list goes only to the system property,
			// and the mapping service keeps its previous non-proxied hosts.
			if (nonProxyHosts == null) {
				nonProxyHosts = DEFAULT_PREF_NON_PROXIED_HOSTS;
			} else {
				Activator.getDefault().getProxyMappingService().setNonProxyHosts(nonProxyHosts);
			}

			System.setProperty("http.nonProxyHosts", nonProxyHosts);

			logger.fine(new StringBuilder().append("http.nonProxyHosts=").append(nonProxyHosts).toString());

			String userLogin = null;
			if (Boolean.valueOf(authentication) && password != null) {
				if (domain != null && !"".equals(domain)) {
					userLogin = domain + "\\" + user;
				} else {
					userLogin = user;
				}
				authenticator.setProxyCredentials(userLogin, password.toCharArray());
			} else {
				authenticator.setProxyCredentials(null, null);
			}
			setupProxyService(host, Integer.valueOf(port), userLogin, password, nonProxyHosts);
		} else {
			Activator.getDefault().getProxyMappingService().setProxyObject(Proxy.NO_PROXY);
			authenticator.setProxyCredentials(null, null);
			Activator.getDefault().getProxyService().setProxiesEnabled(false);
		}

		// When enabled in config, DNS mapping receives the general proxy object, either the new
		// proxy or NO_PROXY.
		if (isDNSMappingEnabled()) {
			DNSMapping.setProxy(Activator.getDefault().getProxyMappingService().getProxyObject());
		}

		// Persists only when the map holds proxy.enable and the file storage already exists from
		// readProxySettings. The password is never written to the file, and the default host list
		// is removed rather than stored.
		if (enabled != null) {
			if (propertiesFileStorage == null)
				return;
			Properties props = propertiesFileStorage.getProperties();
			props.put("proxy.enable", enabled);
			props.put("proxy.host", host);
			props.put("proxy.port", port);
			props.put("proxy.user", user);
			props.put("proxy.domain", domain);
			props.put("proxy.authentication", authentication);
			if (nonProxyHosts == null || nonProxyHosts.equals(DEFAULT_PREF_NON_PROXIED_HOSTS)) {
				props.remove("nonProxyHosts");
			} else {
				props.put("nonProxyHosts", nonProxyHosts);
			}
			propertiesFileStorage.store();
		}

	}

	/**
	 * Reads dnsmapping.enabled from the core config bundle's local properties; a missing key
	 * counts as disabled.
	 */
	private boolean isDNSMappingEnabled() {
		try {
			String propertyKey = "dnsmapping.enabled";
			String pluginName = "com.zendanix.edge.platform.core.config";
			return Activator.getDefault().getServiceReference(IConfigService.class).getLocalPropertyAsBoolean(propertyKey,
				pluginName);
		} catch (ConfigKeyNotFoundException e) {
			return false;
		}

	}

	/**
	 * Asks the JVM default authenticator for proxy credentials, giving no host or address, port 80
	 * and protocol HTTP; returns null when it supplies none.
	 */
	@SuppressWarnings("deprecation")
	private String readPasswordFromAuthenticator() {
		PasswordAuthentication passwordAuthentication = Authenticator.requestPasswordAuthentication("", null, 80, "HTTP", "",
			"", null, Authenticator.RequestorType.PROXY);
		if (passwordAuthentication != null) {
			return String.valueOf(passwordAuthentication.getPassword());
		}
		return null;
	}

	/**
	 * Gives both the HTTP and HTTPS entries of the Eclipse proxy service the same host, port and
	 * credentials, enables manual proxies and turns system proxies off. It then splits the
	 * pipe-separated non-proxied hosts into an array and sets them. A CoreException is logged, and
	 * the remaining steps are skipped.
	 */
	@SuppressWarnings("squid:S1166")
	private void setupProxyService(String host, int port, String user, String password, String nonProxyHosts) {
		IProxyService proxyService = Activator.getDefault().getProxyService();

		IProxyData httpProxyData = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		httpProxyData.setHost(host);
		httpProxyData.setPort(port);
		httpProxyData.setUserid(user);
		httpProxyData.setPassword(password);

		IProxyData httpsProxyData = proxyService.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
		httpsProxyData.setHost(host);
		httpsProxyData.setPort(port);
		httpsProxyData.setUserid(user);
		httpsProxyData.setPassword(password);

		try {
			proxyService.setProxyData(new IProxyData[]{ httpProxyData, httpsProxyData });
			proxyService.setProxiesEnabled(true);
			proxyService.setSystemProxiesEnabled(false);
			if (nonProxyHosts != null) {
				proxyService.setNonProxiedHosts(nonProxyHosts.split("\\|"));
			}
		} catch (CoreException e) {
			logger.severe("Could not setup Proxy Service", e);
		}
	}

	/**
	 * When proxy.enable is true, calls addProxyData on contextObject by reflection with the proxy
	 * type, host and port, plus user and password when authentication is on. The method is looked
	 * up by the exact runtime class of proxyTypeObject and a boxed Integer, so the target must
	 * declare those parameter types. Failures in port parsing, lookup or invocation become
	 * RestException; a disabled proxy does nothing.
	 */
	@Override
	public void addProxyDataToPulse(Object contextObject, Object proxyTypeObject) throws RestException {
		boolean enabled = Boolean.parseBoolean(proxySettings.get("proxy.enable"));

		if (enabled) {
			try {
				String host = proxySettings.get("proxy.host");
				Integer port = Integer.parseInt(proxySettings.get("proxy.port"));
				boolean authentication = Boolean.parseBoolean(proxySettings.get("proxy.authentication"));

				if (authentication) {
					String user = proxySettings.get("proxy.user");
					String password = proxySettings.get("proxy.password");
					Method addProxyDataMethod = contextObject.getClass().getMethod("addProxyData", proxyTypeObject.getClass(),
						String.class, Integer.class, String.class, String.class);
					addProxyDataMethod.invoke(contextObject, proxyTypeObject, host, port, user, password);
				} else {
					Method addProxyDataMethod = contextObject.getClass().getMethod("addProxyData", proxyTypeObject.getClass(),
						String.class, Integer.class);
					addProxyDataMethod.invoke(contextObject, proxyTypeObject, host, port);
				}
			} catch (Exception e) {
				throw new RestException(e);
			}
		}
	}

	/**
	 * Looks only at the first extension contributed to the proxyprovider extension point. It
	 * returns the result of the first configuration element whose class can be created and whose
	 * refreshSettings completes; any failure moves on to the next element. Returns false when no
	 * element succeeds or no extension exists.
	 */
	@SuppressWarnings("squid:S2583")
	@Override
	public boolean executeProxySettingsProvider(boolean proxyAuthentication) {
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		IExtensionPoint extensionPoint = reg.getExtensionPoint("com.zendanix.edge.platform.core.rest.proxyprovider");
		IExtension[] extensions = extensionPoint.getExtensions();
		logger.finest("Show proxy settings dialog");

		if (extensions.length > 0) {
			for (IConfigurationElement element : extensions[0].getConfigurationElements()) {
				try {
					IProxySettingsProvider proxyProvider = (IProxySettingsProvider) element.createExecutableExtension("class");
					return proxyProvider.refreshSettings(proxyAuthentication);
				} catch (Exception e) {
					logger.warning("Problem with extension initialization", e);
					// Do nothing, try next
				}
			}
		}
		return false;
	}

	/**
	 * Kept by reference and used for the next prepared request only; see defaultRequestParameters.
	 */
	@Override
	public void setRequestParameters(Map<String, String> params) {
		this.defaultRequestParameters = params;
	}

	/**
	 * Records host, status, start and end time and the failure flag in the connection-details
	 * service; skipped when the activator is not available.
	 */
	private void addConnectionDetailsForUrl(URL url, int respCode, long startTime, boolean failed) {
		Activator activator = Activator.getDefault();
		if (activator != null) {
			long endTime = System.currentTimeMillis();
			ConnectionDetailsService connectionDetailsService = (ConnectionDetailsService) activator
				.getConnectionDetailsService();
			connectionDetailsService.addConnectionDetailsForHost(url.getHost(), respCode, startTime, endTime, failed);

		}
	}

	/**
	 * Removes the stored password when clearStore is true; otherwise stores the current
	 * proxy.password setting.
	 */
	@Override
	public void manageStoreProxyPassword(boolean clearStore) {
		if (clearStore) {
			putProxyPasswordInSecureStore(null);
		} else {
			putProxyPasswordInSecureStore(proxySettings.get("proxy.password"));
		}
	}

	/**
	 * An empty password is stored as null, like a missing one, and the true flag asks secure
	 * storage to encrypt the value. Storage errors are logged, not thrown.
	 */
	private void putProxyPasswordInSecureStore(String password) {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = preferences.node("proxy.settings");

		logger.info(
			password == null ? "Removing proxy password from secure storage" : "Storing proxy password in secure storage");
		try {
			node.put("proxy.password", (password == null ? null : (password.isEmpty() ? null : password)), true);
		} catch (StorageException e) {
			logger.severe("StorageException while saving proxy password", e);
		}
	}

	/**
	 * Returns null when the proxy.settings node does not exist or the read fails.
	 */
	private String getProxyPasswordFromSecureStore() {
		String password = null;
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();

		logger.info("Retrieving proxy password from secure storage");
		if (preferences.nodeExists("proxy.settings")) {
			ISecurePreferences node = preferences.node("proxy.settings");
			try {
				password = node.get("proxy.password", null);
			} catch (StorageException e) {
				logger.severe("StorageException while reading proxy password", e);
			}
		}
		return password;
	}

	/**
	 * PATCH goes to HttpClientRestHandler because HttpURLConnection rejects that method; every
	 * other method goes through execute.
	 */
	@Override
	public RestServiceResponse call(RestServiceRequest request) throws RestException {
		if (request.getMethod() == HTTPMethod.PATCH)
			return handlePatch(request);
		else
			return execute(request);

	}

	/**
	 * Unlike execute, adds no ID or Application-ID headers and reads the IDs straight from the
	 * request parameters, which must not be null. It still clears the auth cache and installs the
	 * authenticator. Afterwards it records connection details, the proxy scheme, the code and
	 * headers, timing and instrumentation. I/O and interruption failures become RestException with
	 * status 503.
	 */
	private RestServiceResponse handlePatch(RestServiceRequest request) throws RestException {
		try {
			long startTime = System.currentTimeMillis();

			String convId = request.getRequestParameters().get(CONVERSATION_ID_HEADER);
			String msgId = request.getRequestParameters().get(MESSAGE_ID_HEADER);
			clearURLConnectionAuthCache();
			setUpDefaultAuthenticator();
			URL url = URI.create(request.getUrl()).toURL();

			String logMessage = new StringBuilder().append("Request with HttpClient: MsgId: ").append(msgId)
				.append(" ConvId: ").append(convId).append(" url: ").append(url.getPath()).toString();
			logger.info(logMessage);

			RestServiceResponse response = patchHandler.call(request);

			addConnectionDetailsForUrl(url, respCode, startTime, false);
			updateProxyScheme();

			respCode = response.getResponseCode();
			respHeaders = response.getResponseHeaders();

			long totalTime = (System.currentTimeMillis() - startTime);
			logger.info(new StringBuilder().append(logMessage).append(" took: [").append(totalTime).append("] ms")
				.toString());
			handleInstrumentationEvent(request, convId, msgId, "", response.getResponseBody(), respCode, url,
				totalTime);

			return response;

		} catch (IOException | InterruptedException e) {

			RestException exception = new RestException(e);
			exception.setMessage(e.getMessage());
			exception.setStatusCode(503);
			throw exception;
		}
	}

	/**
	 * A null or empty map is replaced by a new one with a generated conversation ID and a random
	 * UUID message ID. Otherwise a missing or empty Conversation-ID is generated and a null
	 * Message-ID is added, each on a copy, so the caller's map is never changed. An empty
	 * Message-ID is kept, and prepareUrlConnection then skips it as a header.
	 */
	Map<String, String> addConvAndMsgId(Map<String, String> requestParameters) {
		if (requestParameters == null || requestParameters.isEmpty()) {
			requestParameters = new HashMap<>();
			requestParameters.put(CONVERSATION_ID_HEADER, getConversationId());
			requestParameters.put(MESSAGE_ID_HEADER, getRandomUuidString());
		} else {

			String convId = requestParameters.get(CONVERSATION_ID_HEADER);
			if (convId == null || convId.isEmpty()) {
				Map<String, String> newRequestParameters = new HashMap<>();
				newRequestParameters.putAll(requestParameters);
				newRequestParameters.put(CONVERSATION_ID_HEADER, getConversationId());
				requestParameters = newRequestParameters;
			} else {
				logger.info(new StringBuilder().append("Conversation-ID set by api client to: ").append(convId).toString());
			}

			if (requestParameters.get(MESSAGE_ID_HEADER) == null) {
				Map<String, String> newRequestParameters = new HashMap<>();
				newRequestParameters.putAll(requestParameters);
				newRequestParameters.put(MESSAGE_ID_HEADER, getRandomUuidString());
				requestParameters = newRequestParameters;
			}
		}
		return requestParameters;
	}

	private String getRandomUuidString() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Derives the conversation ID from the reservation scope part of the current instrumentation
	 * context.
	 */
	private String getConversationId() {
		String reservationScopePart = getInstrumentationContextService().getInstrumentationContext().getReservationScope()
			.getReservationScopePart();
		return ConversationIdProvider.generateConversationId(reservationScopePart);
	}

	private IBAInstrumentationContextService getInstrumentationContextService() {
		return Activator.getDefault().getServiceReference(IBAInstrumentationContextService.class);
	}

	private IBAInstrumenationEventHandler getInstrumentationHandler() {
		return Activator.getDefault().getServiceReference(IBAInstrumenationEventHandler.class);
	}

	/**
	 * Example: a POST with null content and a Transfer-Encoding parameter equal to chunked is
	 * one-way; the same POST with a body, or a PUT, is not.
	 */
	private boolean isOneWayStream(RestServiceRequest request) {
		// one way REST call implementation - responseBody and content(request body) is null and HTTP method is POST
		if (HTTPMethod.POST.equals(request.getMethod())) {
			return Objects.isNull(request.getContent()) && Optional.ofNullable(request.getRequestParameters())
				.map(params -> params.get("Transfer-Encoding"))
				.filter("chunked"::equals).isPresent();
		}
		return false;
	}

	/**
	 * HttpURLConnection returns an unmodifiable header map, so changes go into a copy. Set-Cookie
	 * is replaced by every cookie in the store, not only those from this response. Each is cloned
	 * so the stored cookie stays unchanged, then rendered as a version 1 cookie.
	 */
	private Map<String, List<String>> getHeaderFields(URLConnection conn) {
		Map<String, List<String>> respHeaders = conn.getHeaderFields();
		// rebuild Set-Cookie values from the cookie store as version 1 cookies
		if (respHeaders.containsKey(SET_COOKIE_HEADER)) {
			Map<String, List<String>> headers = new HashMap<>(respHeaders);
			headers.remove(SET_COOKIE_HEADER);
			headers.put(SET_COOKIE_HEADER, cookieManager.getCookieStore().getCookies().stream().map(cookie -> {
				HttpCookie c = (HttpCookie) cookie.clone(); // cookie in CookiestoreManager not updated
				c.setVersion(1);
				return c.toString();
			}).collect(Collectors.toList()));
			respHeaders = headers;

		}
		return respHeaders;
	}

	/**
	 * Byte length in the platform default charset, so non-ASCII text may count more bytes than
	 * characters; null counts as 0.
	 */
	private long getPayloadSize(String payload) {
		if (payload == null) {
			return 0;
		}
		return payload.getBytes().length;
	}

	/**
	 * Logs each X.509 server certificate's subject, issuer, grouped hex serial and validity dates,
	 * but only when the logger level is ALL and the connection is HTTPS.
	 */
	@SuppressWarnings("squid:S3776")
	private void logServerCertificates(URLConnection connection) {
		if (Level.ALL.equals(logger.getLevel())
			&& HttpsURLConnection.class.isInstance(connection)) {
			try {
				Certificate[] serverCerts = HttpsURLConnection.class.cast(connection).getServerCertificates();

				for (Certificate cert : serverCerts) {
					if (cert instanceof X509Certificate) {
						X509Certificate x509Cert = (X509Certificate) cert;
						logger.info("Certificate Subject: " + x509Cert.getSubjectDN());
						logger.info("Certificate Issuer: " + x509Cert.getIssuerDN());
						logger.info("Certificate Serial Number: " + getHexCertSerialNumber(x509Cert.getSerialNumber()));
						logger.info("Certificate Valid From: " + x509Cert.getNotBefore());
						logger.info("Certificate Valid Until: " + x509Cert.getNotAfter());
					}
				}
			} catch (SSLPeerUnverifiedException e) {
				logger.severe("Unable to retrieve server certificates", e);
			}
		}
	}

	/**
	 * Splits the lowercase hex serial into groups of four characters joined by dashes, so
	 * 0x1A2B3C4D5E gives 1a2b-3c4d-5e; the last group may be shorter.
	 */
	private String getHexCertSerialNumber(BigInteger sn) {
		StringBuilder sb = new StringBuilder();
		String snHex = sn.toString(16);
		int size = 4;
		for (int start = 0; start < snHex.length(); start += size) {
			int end = Math.min(snHex.length(), start + size);
			sb.append(snHex.substring(start, end));
			if (end < snHex.length())
				sb.append("-");
		}
		return sb.toString();
	}

	protected void setLogger(ILoggerService logger) {
		this.logger = logger;
	}

	/**
	 * Adds the configured Application-ID on a copy when the request has none and a value is
	 * configured, so a request's own Application-ID wins. A null or empty map is first replaced by
	 * a new mutable one.
	 */
	private Map<String, String> addApplicationId(Map<String, String> requestParameters) {
		if(requestParameters == null || requestParameters.isEmpty())
			requestParameters = new HashMap<>();
			
		String applicationId = getDefaultApplicationId();
		if (!requestParameters.containsKey(APPLICATION_ID_HEADER) && !applicationId.isEmpty()) {
			requestParameters = new HashMap<>(requestParameters);
			requestParameters.put(APPLICATION_ID_HEADER, applicationId);
		}
		return requestParameters;
	}

	/**
	 * Caches the global applicationId once a non-empty value is found; while it is empty, each
	 * call asks config again. A missing config service or key leaves it empty, so no header is
	 * added.
	 */
	private String getDefaultApplicationId() {
		if (defaultApplicationId.isEmpty()) {
			try {
				IConfigService configService = Activator.getDefault().getServiceReference(IConfigService.class);
				if (Objects.nonNull(configService)) {
					defaultApplicationId = configService.getGlobalProperty(APPLICATION_ID_PROPERTY);
				}
			} catch (ConfigKeyNotFoundException e) {
				logger.warning("Missing config property 'applicationId'");
			}
		}
		return defaultApplicationId;
	}
}
