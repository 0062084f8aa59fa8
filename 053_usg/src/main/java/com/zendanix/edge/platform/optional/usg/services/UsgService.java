/*
 * Sends SOAP requests to one configured USG endpoint and returns the reply payload as a DOM
 * Document. The constructor reads the endpoint, timeout, default application id and per-action
 * option lists from configuration, and parses an envelope template once. Each public overload
 * generates or accepts a message id, builds a fresh envelope from a deep copy of that template,
 * and funnels into one private send that can retry once, then into sendMessage. sendMessage
 * enriches the envelope, delivers it through SoapClient, maps SOAP faults to typed exceptions, and
 * extracts the reply from the body or the first attachment. Once the request is under way, it
 * reports timing and failure to the instrumentation services in a finally block.
 */
package com.zendanix.edge.platform.optional.usg.services;

import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.utils.ConversationIdProvider;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.platform.optional.usg.Activator;
import com.zendanix.edge.platform.optional.usg.IUsgService;
import com.zendanix.edge.platform.optional.usg.USGServiceConnectionException;
import com.zendanix.edge.platform.optional.usg.USGServiceException;
import com.zendanix.edge.platform.optional.usg.UsgServiceNotAuthorizedException;
import com.zendanix.edge.platform.optional.usg.UsgServiceRequest;
import com.zendanix.edge.platform.optional.usg.UsgServiceResponse;
import com.zendanix.edge.platform.optional.usg.UsgServiceTimeoutException;
import com.zendanix.edge.platform.optional.usg.enricher.DocumentEnricher;
import com.zendanix.edge.platform.optional.usg.utils.SoapClient;
import com.zendanix.edge.platform.optional.usg.utils.SoapUtils;

import jakarta.activation.CommandMap;
import jakarta.activation.DataHandler;
import jakarta.activation.UnsupportedDataTypeException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class UsgService implements IUsgService {

	/**
	 * Configuration key names. The first two hold comma-separated action lists, and
	 * FORCED_ENCODING is a prefix that is joined to the action name.
	 */
	final static String PAYLOAD_AS_BODY = "forcedPayloadAsBody";
	final static String NO_SOAP_MIME_HEADER = "noSoapMimeHeader";
	final static String FORCED_ENCODING = "forcedEncoding";
	final static String SWS_TIMEOUT_KEY = "timeout";

	final static String APPLICATION_ID = "applicationId";

	final static String COMPONENT = "USG";
	final static String URL_KEY = "url";
	final static String ENVELOPE_FILE = "/resources/Envelope.xml";

	private final ILoggerService logger = getLogger();

	private String url;
	/**
	 * Request timeout in milliseconds, converted from the seconds value in configuration.
	 */
	private final Integer timeout;
	private final SoapClient soapClient;

	private final String defaultApplicationId;
	private final String[] forcedServices;
	private final String[] noMimeHeaderServices;
	private final String marketingVersion;
	/**
	 * Root element of the parsed envelope template. It is only ever deep-copied into new documents
	 * and never changed itself, so every request starts from the same template.
	 */
	private final Element envelopeToCpyFrom;
	/**
	 * Shared builder that createEnvelope uses to make the empty document for each request.
	 */
	private final DocumentBuilder db;

	public UsgService() {
		this(new SoapClient());
	}

	/**
	 * Reads all configuration and the template at construction time. A missing URL is tolerated
	 * and leaves url as an empty string. A missing timeout or application id, or a template that
	 * cannot be parsed, fails construction with IllegalStateException.
	 */
	UsgService(final SoapClient soapClient) {
		this.soapClient = soapClient;
		IConfigService configService = getConfigService();
		try {
			this.url = configService.getLocalProperty(URL_KEY, Activator.getDefault().getBundle().getSymbolicName());
			logger.info("Usg service URL " + url);
		} catch (ConfigKeyNotFoundException e) {
			this.logger.severe("Config key " + URL_KEY + " not found", e);
			this.url = "";
		}
		try {
			// The configured value is in seconds, so a value of 30 becomes 30000 ms. The key is
			// looked up under a fixed bundle name, not under the symbolic name used for the URL.
			this.timeout = (configService.getLocalPropertyAsLong(SWS_TIMEOUT_KEY, "com.zendanix.edge.platform.optional.usg").intValue() * 1000);
			this.defaultApplicationId = configService.getGlobalProperty(APPLICATION_ID);
			InputStream envelope = Activator.getDefault().getResourceAsStream(ENVELOPE_FILE);
			this.envelopeToCpyFrom = SoapUtils.getDocument(envelope, StandardCharsets.UTF_8).getDocumentElement();
			// Builds a deep copy of the template and discards it. A ParserConfigurationException
			// from this step aborts construction through the catch below.
			forceEnvelopeTemplateToLoad();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			this.db = dbf.newDocumentBuilder();
		} catch (ConfigKeyNotFoundException e) {
			this.logger.warning("Config key " + URL_KEY + " not found", e);
			throw new IllegalStateException("Unable to configure USG service", e);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("Unable to configure USG service", e);
		}
		
		// Both lists default to empty arrays when their keys are absent, so the lookups in
		// forceSendPayloadAsBody and hasMimeHeader simply match nothing.
		this.forcedServices = getServices(PAYLOAD_AS_BODY);
		this.noMimeHeaderServices = getServices(NO_SOAP_MIME_HEADER);
		this.marketingVersion = PlatformUtils.getMarketingVersion();
	}

	private void forceEnvelopeTemplateToLoad() throws ParserConfigurationException {
		Document docEnvelopeRQ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Node copiedRoot = docEnvelopeRQ.importNode(envelopeToCpyFrom, true);
		docEnvelopeRQ.appendChild(copiedRoot);
	}

	/**
	 * Uses the action as the service name, the session ATHID, the default application id and the
	 * configured timeout. Only payloadAsBody is chosen by the caller.
	 */
	@Override
	public Document send(final String action, final Document payload, final boolean payloadAsBody) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, action, getAthIdFromSession(), this.defaultApplicationId, msgId, convId);
		return send(action, payload, payloadAsBody, envelope, this.timeout, msgId, convId);
	}
	
	@Override
	public Document send(String action, Document payload, boolean payloadAsBody, String applicationId) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, action, getAthIdFromSession(), applicationId, msgId, convId);
		return send(action, payload, payloadAsBody, envelope, this.timeout, msgId, convId);
	}

	@Override
	public Document send(String action, Document payload) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, action, getAthIdFromSession(), this.defaultApplicationId, msgId, convId);
		return send(action, payload, false, envelope, this.timeout, msgId, convId);
	}

	@Override
	public Document send(String action, String service, Document payload) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, service, getAthIdFromSession(), this.defaultApplicationId, msgId, convId);
		return send(action, payload, false, envelope, this.timeout, msgId, convId);
	}
	
	@Override
	public Document send(String action, String service, Document payload, String messageId) throws USGServiceException {
		return send(action, service, payload, messageId, this.timeout);
	}

	/**
	 * A null messageId falls back to a random UUID. The explicit timeout (in ms) replaces the
	 * configured one for this call only.
	 */
	@Override
	public Document send(String action, String service, Document payload, String messageId, Integer timeout) throws USGServiceException {
		String currentMsgId = messageId != null ? messageId : generateMessageId();
		String convId = generateConversationId();

		Document envelope = createEnvelope(action, service, getAthIdFromSession(), this.defaultApplicationId, currentMsgId, convId);
		return send(action, payload, false, envelope, timeout, currentMsgId, convId);
	}
	
	/**
	 * The caller supplies the ATHID, so the session service is not consulted.
	 */
	@Override
	public Document send(final String action, final Document payload, final String athId) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, action, athId, this.defaultApplicationId, msgId, convId);		
		return send(action, payload, false, envelope, this.timeout, msgId, convId);
	}

	@Override
	public Document send(final String action, final Document payload, final String athId, boolean payloadAsBody) throws USGServiceException {
		String msgId = generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, action, athId, this.defaultApplicationId, msgId, convId);		
		return send(action, payload, payloadAsBody, envelope, this.timeout, msgId, convId);
	}		
	
	@Override
	public Document send(String action, String service, Document payload, boolean payloadAsBody, String messageId) throws USGServiceException {
		String actualMessageId = messageId != null ? messageId : generateMessageId();
		String convId = generateConversationId();
		Document envelope = createEnvelope(action, service, getAthIdFromSession(), this.defaultApplicationId, actualMessageId, convId);		
		return send(action, payload, payloadAsBody, envelope, this.timeout, actualMessageId, convId);
	}
	
	@Override
	public Document send(UsgServiceRequest request) throws USGServiceException {
		return send(request, null);
	}
	
	/**
	 * Each optional field of the request falls back to the service default. Because orElse
	 * evaluates its argument first, a UUID is generated and the session ATHID is looked up (and
	 * logged) on every call, even when the request supplies its own values.
	 */
	private Document send(UsgServiceRequest request, UsgServiceResponse rs) throws USGServiceException {
		String action = request.getAction(); 
		String msgId = request.getMessageId().orElse(generateMessageId());
		String convId = generateConversationId();
		Integer rqTimeout = request.getTimeout().orElse(this.timeout);		  
		Document envelope = createEnvelope(action, getService(request, action), request.getAthId().orElse(getAthIdFromSession()), request.getApplicationId().orElse(this.defaultApplicationId), msgId, convId);
		return send(action, request.getPayload(), request.isPayloadAsBody(), envelope, rqTimeout, msgId, convId, rs);
	}		
	
	@Override
	public UsgServiceResponse sendRq(UsgServiceRequest request) throws USGServiceException {		
		UsgServiceResponse rsData = new UsgServiceResponse();
		Document rsPayload = send(request, rsData);		
		rsData.setRsPayload(rsPayload);
		
		return rsData;
	}

	/**
	 * When the request asks to skip the service id, null is passed as the service value. Otherwise
	 * an explicit service wins, and the action is used as the fallback.
	 */
	private String getService(UsgServiceRequest request, String action) {
		return request.isSkipServiceId() ? null : request.getService().orElse(action);
	}	

	private Document send(String action, Document payload, boolean payloadAsBody, Document envelope, Integer rqTimeout, String msgId, String convId) throws USGServiceException {	
		return send(action, payload, payloadAsBody, envelope, rqTimeout, msgId, convId, null);
	}
	
	/**
	 * Only a connection failure whose cause is UnsupportedDataTypeException is retried, and only
	 * once. A second failure, or any fault-based exception, goes to the caller unchanged.
	 */
	private Document send(String action, Document payload, boolean payloadAsBody, Document envelope, Integer rqTimeout, String msgId, String convId, UsgServiceResponse rs) throws USGServiceException {	
		Document response = null;
		try {
			response = sendMessage(action, payload, payloadAsBody, envelope, rqTimeout, msgId, convId, rs);
		} catch (USGServiceConnectionException e) {
		    if (e.getCause() instanceof UnsupportedDataTypeException) {
		        // Reset the command map and retry once
		        CommandMap.setDefaultCommandMap(null);
		        response = sendMessage(action, payload, payloadAsBody, envelope, rqTimeout, msgId, convId, rs);
		    } else {
				throw e;
			}
		}

		return response;
	}
	
	/**
	 * These lookups are resolved through the activators on each call rather than kept in fields.
	 * They are package-private, so the same package can replace them.
	 */
	ISessionService getSessionService() {
		return com.zendanix.edge.platform.core.sso.Activator.getDefault().getSessionService();
	}
	
	IConfigService getConfigService() {
		return (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);
	}
	
	IBAInstrumenationEventHandler getIBAInstrumentationEventHandlerService() {
		return (IBAInstrumenationEventHandler) Activator.getDefault().getServiceReference(IBAInstrumenationEventHandler.class);
	}
	
	IBAInstrumentationContextService getIBAInstrumentationContext() {
		return (IBAInstrumentationContextService) Activator.getDefault().getServiceReference(IBAInstrumentationContextService.class);
	}
	
	ILoggerService getLogger() {
		return (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
	}
	private DocumentEnricher getDocumentEnricher() {
		return Activator.getDefault().getDocumentEnricher();
	}

	/**
	 * Order matters here. The charset and the forced-body flag are settled first, then the
	 * envelope is enriched and sent, then faults are checked before any payload is read. A bad
	 * charset name fails in getCharset before the try, so that case sends no instrumentation
	 * event.
	 */
	private Document sendMessage(String action, Document payload, boolean payloadAsBody, Document envelope, Integer rqTimeout, String msgId, String convId, UsgServiceResponse rs) throws USGServiceException {
		long startupTime = System.currentTimeMillis();
		String logMessage = "USG request: MsgId: '" + msgId + "' ConvId:'" + convId + "' Action:" + action;
		logger.info(logMessage);
		boolean faultIssue = false;
		String faultCause = "";
		Charset charset = getCharset(action);
		Document responsePayload = null;
		if (forceSendPayloadAsBody(action)) {
			payloadAsBody = true;
		}
		try {
			getDocumentEnricher().enrichDocument(envelope, action);			
			final SOAPMessage reply = this.soapClient.sendSoapMessage(envelope, payload, payloadAsBody, url, rqTimeout, charset, hasMimeHeader(action), rs);
			// On a fault the whole reply is logged. Two exact fault strings are mapped to timeout
			// and not-authorized exceptions, and any other fault becomes a plain
			// USGServiceException. These are not wrapped by the catch below, and faultCause stays
			// empty for them.
			if (reply.getSOAPBody().hasFault()) {
				faultIssue = true;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				reply.writeTo(baos);
				this.logger.severe(baos.toString("UTF-8"));

				String faultStr = reply.getSOAPBody().getFault().getFaultString();
				if ("Service provider invocation timed out".equals(faultStr)) {
					throw new UsgServiceTimeoutException(faultStr);
				}
				if ("Authorization failed".equals(faultStr)) {
					throw new UsgServiceNotAuthorizedException(faultStr);
				}
				throw new USGServiceException(faultStr);
			}

			// With payloadAsBody set, the body content becomes the result. Otherwise only the
			// first attachment is read, and a reply with no attachments returns null without an
			// error.
			if (payloadAsBody) {
				responsePayload = reply.getSOAPBody().extractContentAsDocument();
			} else {
				final Iterator<?> attItr = reply.getAttachments();
				if (attItr.hasNext()) {
					final AttachmentPart attPart = (AttachmentPart) attItr.next();
					final DataHandler attDataHandler = attPart.getDataHandler();
					responsePayload = SoapUtils.getDocument(attDataHandler, charset);
				}
			}
		} catch (SOAPException | ParserConfigurationException | SAXException | IOException e) {
			faultIssue = true;
			faultCause = e.getMessage();
			this.logger.warning("USG EXCEPTION: " + logMessage + " e: " + e.getMessage());
			throw new USGServiceConnectionException(e);
		} finally {
			// Runs on success, on a fault and on a connection error alike. It records the ids and
			// an USG_CALL event with the elapsed milliseconds, then clears the request scope.
			getIBAInstrumentationContext().updateRequestConversationId(convId);
			getIBAInstrumentationContext().updateRequestMessageId(msgId);

			long totalTime = System.currentTimeMillis() - startupTime;
			this.logger.info(logMessage + " took: [" + totalTime + "] ms");
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("executionTime", totalTime);
			parameters.put("action", action);
			parameters.put("url", url);
			parameters.put("isFailure", faultIssue);
			parameters.put("failureCause", faultCause);
			getIBAInstrumentationEventHandlerService().handleEvent(EventTypes.USG_CALL, parameters, null);

			getIBAInstrumentationContext().clearRequestScope();
		}
		return responsePayload;
	}
	
	/**
	 * Compares the action with each configured entry, ignoring case. Entries are not trimmed, so
	 * the config "A, B" yields " B", which does not match action "B".
	 */
	private boolean forceSendPayloadAsBody(String action) {
		boolean result = false;
		for (String service : this.forcedServices) {
			if (service.equalsIgnoreCase(action)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns true unless the action appears in the no-MIME-header list. The matching ignores
	 * case, and entries are not trimmed, as in forceSendPayloadAsBody.
	 */
	private boolean hasMimeHeader(String action) {
		return !Arrays.stream(noMimeHeaderServices).anyMatch(service -> service.equalsIgnoreCase(action));
	}

	private String[] getServices(String serviceKey) {
		String[] result = new String[0];
		try {
			String value = getConfigService().getLocalProperty(serviceKey, "com.zendanix.edge.platform.optional.usg");
			if (value != null) {
				result = value.split(",");
			}
		} catch (ConfigKeyNotFoundException e) {
			this.logger.fine("Could not load the property: " + serviceKey);
		}
		return result;
	}

	/**
	 * Looks up a per-action key, for example forcedEncoding_GetItem for action GetItem. It returns
	 * null when that key is not configured.
	 */
	private String getForcedEncoding(String action) {
		String result = null;
		String propertyName = FORCED_ENCODING + "_" + action;
		try {
			result = getConfigService().getLocalProperty(propertyName, "com.zendanix.edge.platform.optional.usg");
		} catch (ConfigKeyNotFoundException e) {
			this.logger.fine("Forced encoding not defined for action: " + action);
		}
		return result;
	}

	private Charset getCharset(String action) {
		String forcedEncoding = getForcedEncoding(action);
		// Falls back to windows-1252 when no encoding is forced. An unknown charset name makes
		// Charset.forName throw an unchecked exception.
		return forcedEncoding != null ? Charset.forName(forcedEncoding) : Charset.forName("CP1252");
	}

	private String generateMessageId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The conversation id is derived from the reservation scope of the current instrumentation
	 * context. The same context is cleared after each call in sendMessage.
	 */
	private String generateConversationId() {
		String reservationScopePart = getIBAInstrumentationContext().getInstrumentationContext().getReservationScope().getReservationScopePart();
		return ConversationIdProvider.generateConversationId(reservationScopePart);
	}

	/**
	 * Each call starts from an empty document and a deep copy of the template, so no request
	 * changes the shared template. The ids and the ATHID are written into the named header
	 * elements. Any exception is logged and null is returned instead of an envelope.
	 */
	private Document createEnvelope(String action, String service, String athId, String applicationId, String messageId, String conversatonId) {
		try {
			Document docEnvelopeRQ = db.newDocument();
			Node copiedRoot = docEnvelopeRQ.importNode(envelopeToCpyFrom, true);
			docEnvelopeRQ.appendChild(copiedRoot);

			SoapUtils.fillNodeValue(docEnvelopeRQ, "eb:Service", service);
			SoapUtils.fillNodeValue(docEnvelopeRQ, "eb:Action", action);
			SoapUtils.fillNodeValue(docEnvelopeRQ, "eb:ConversationId", conversatonId);
			SoapUtils.fillNodeValue(docEnvelopeRQ, "eb:MessageId", messageId);
			SoapUtils.fillNodeValue(docEnvelopeRQ, "eb:CustomerAppID", applicationId);			
			SoapUtils.fillNodeValue(docEnvelopeRQ, "wsse:BinarySecurityToken", athId);
			return docEnvelopeRQ;
		} catch (Exception e) {
			this.logger.warning("An exception occured while creating service envelope", e);
		}
		return null;
	}

	/**
	 * A HostException from the session service becomes UsgServiceNotAuthorizedException. The log
	 * records only a hash of the ATHID and whether it looks real, never the value itself.
	 */
	private String getAthIdFromSession() throws UsgServiceNotAuthorizedException {
		try {
			String athId = getSessionService().getAthID();
			logger.info("ATHID used for call to USG: " + getAthIdHash(athId) + " real: " + isRealAthId(athId));

			return athId;
		} catch (HostException e) {
			this.logger.warning("Usg could not send request due to invalid ATHID");
			throw new UsgServiceNotAuthorizedException(e.getMessage());
		}
	}

	private int getAthIdHash(String athId) {
		// Because the first group is greedy, groups 2 and 3 are the last two complete
		// '!'-terminated parts. Group 1 must end in a non-digit followed by '!'. For "ab!cd!ef!"
		// the hashed text is "cd!ef!", and for "ab!cd!ef!gh!" it is "ef!gh!".
		try {
			// hashes the two '!'-terminated parts that follow the leading version part
			String strPattern = "(.*\\D+!)([^!]+!)([^!]+!)";

			Pattern pattern = Pattern.compile(strPattern);
			Matcher matcher = pattern.matcher(athId);
			// If nothing matches, group() throws IllegalStateException, and a null athId throws
			// inside matcher(). Both are caught below and yield -1.
			matcher.find();

			String athPart = matcher.group(2) + matcher.group(3);

			return athPart.hashCode();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * An ATHID counts as real when it is non-null and has no empty part. For example, "ab!cd!" is
	 * real, while "ab!!cd!" and null are not.
	 */
	private boolean isRealAthId(String athId) {
		if (athId != null && !athId.contains("!!")) {
			return true;
		}
		return false;
	}
}
