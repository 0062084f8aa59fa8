/*
 * Gives browser scripts one object whose public methods each build a request for a backend
 * service, send it, and return the ClientResponse serialized to a JSON string by a shared XStream
 * instance. The services covered are locking, host commands, SWS, SDS, a REST gateway, the
 * emulator, SSO and billing. The constructor looks up one ISRWCommunication from the OSGi bundle,
 * hands it to all eleven service clients, and then configures xStream, which every method uses for
 * its result. Many operations have String and Number overloads. The String ones parse with
 * Long.parseLong and delegate, so a non-numeric string throws NumberFormatException to the caller.
 */
package com.zendanix.edge.platform.optional.browsers;

import com.zendanix.edge.cf.billing.client.BillingServiceClient;
import com.zendanix.edge.cf.billing.data.BillingRequest;
import com.zendanix.edge.cf.billing.data.BillingResponse;
import com.zendanix.edge.cf.billing.data.BillingTransaction;
import com.zendanix.edge.cf.core.helper.RegistryHelper;
import com.zendanix.edge.cf.core.registry.service.ClientResponse;
import com.zendanix.edge.cf.core.registry.service.ISRWCommunication;
import com.zendanix.edge.cf.emu.data.EmulatorCommand;
import com.zendanix.edge.cf.emu.data.requests.EmuHighlightRequest;
import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.emu.data.responses.EmuHighlightResponse;
import com.zendanix.edge.cf.emu.data.responses.EmulatorCommandResponse;
import com.zendanix.edge.cf.emu.external.ExecuteInEmuServiceClient;
import com.zendanix.edge.cf.emu.external.HighlightExtractorServiceClient;
import com.zendanix.edge.cf.emu.external.ShowInEmuServiceClient;
import com.zendanix.edge.cf.host.data.HostCommand;
import com.zendanix.edge.cf.host.data.HostResponse;
import com.zendanix.edge.cf.host.data.LockRequest;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.host.data.UnlockRequest;
import com.zendanix.edge.cf.host.sds.data.SDSCommand;
import com.zendanix.edge.cf.host.sds.data.SDSResponse;
import com.zendanix.edge.cf.host.service.external.HostServiceClient;
import com.zendanix.edge.cf.host.service.external.LockServiceClient;
import com.zendanix.edge.cf.host.service.external.SDSServiceClient;
import com.zendanix.edge.cf.host.service.external.UnlockServiceClient;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.cf.rest2sg.data.Rest2SgResponse;
import com.zendanix.edge.cf.rest2sg.external.Rest2SgServiceClient;
import com.zendanix.edge.cf.sso.client.SsoServiceClient;
import com.zendanix.edge.cf.sso.data.SsoRequest;
import com.zendanix.edge.cf.sso.data.SsoResponse;
import com.zendanix.edge.cf.sws.data.SWSRequest;
import com.zendanix.edge.cf.sws.data.SWSResponse;
import com.zendanix.edge.cf.sws.external.SWSServiceClient;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSObject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

public class SrwApi extends AbstractBrowserApi {

    /**
     * Static and not final, and named after AbstractBrowserApi rather than this class, so these
     * messages appear under the parent's logger name. Every call logs its arguments at FINEST
     * only.
     */
    protected static Logger LOGGER = Logger.getLogger(AbstractBrowserApi.class.getName());

	private final LockServiceClient lockServiceClient;
	private final UnlockServiceClient unlockServiceClient;
	private final HostServiceClient hostServiceClient;
	private final SWSServiceClient swsServiceClient;
	private final SDSServiceClient sdsServiceClient;
	private final ShowInEmuServiceClient showInEmuServiceClient;
	private final ExecuteInEmuServiceClient executeInEmuServiceClient;
	private final SsoServiceClient ssoServiceClient;
	private final BillingServiceClient billingServiceClient;
	private final HighlightExtractorServiceClient highlightExtractorServiceClient;
	private final Rest2SgServiceClient rest2SgServiceClient;

	/**
	 * Assigned once by initXStream from the constructor and reused by every call to turn a
	 * response or an error into a JSON string.
	 */
	private XStream xStream;

	/**
	 * The same communication object goes to every client, including null when getCommunication
	 * cannot start the bundle or obtain its context.
	 */
	public SrwApi(Bundle bundle) {
		ISRWCommunication iSrwCommunication = getCommunication(bundle);
		lockServiceClient = new LockServiceClient(iSrwCommunication);
		unlockServiceClient = new UnlockServiceClient(iSrwCommunication);
		hostServiceClient = new HostServiceClient(iSrwCommunication);
		swsServiceClient = new SWSServiceClient(iSrwCommunication);
		sdsServiceClient = new SDSServiceClient(iSrwCommunication);
		showInEmuServiceClient = new ShowInEmuServiceClient(iSrwCommunication);
		executeInEmuServiceClient = new ExecuteInEmuServiceClient(iSrwCommunication);
		ssoServiceClient = new SsoServiceClient(iSrwCommunication);
		billingServiceClient = new BillingServiceClient(iSrwCommunication);
		highlightExtractorServiceClient = new HighlightExtractorServiceClient(iSrwCommunication);
		rest2SgServiceClient = new Rest2SgServiceClient(iSrwCommunication);

		// Runs last, after all clients exist; the public methods need xStream set before they can
		// return anything.
		initXStream();
	}

	public String lock() {
		LOGGER.finest("Calling lock()");
		LockRequest lockRequest = new LockRequest();
		ClientResponse<LockResponse> response = lockServiceClient.send(lockRequest);
		return xStream.toXML(response);
	}

	/**
	 * Parses the text to a long before delegating, so "30000" becomes 30000L, while "30s" throws
	 * an uncaught NumberFormatException.
	 */
	public String lockWithTimeout(String timeout) {
		return lockWithTimeout(Long.parseLong(timeout));
	}

	/**
	 * longValue() drops any fraction, so a timeout of 1500.9 is sent as 1500.
	 */
	public String lockWithTimeout(Number timeout) {
		LOGGER.finest("Calling lockWithTimeout(" + timeout +")");
		LockRequest lockRequest = new LockRequest(timeout.longValue());
		ClientResponse<LockResponse> response = lockServiceClient.send(lockRequest);
		return xStream.toXML(response);
	}

	/**
	 * The request constructor takes duration first and the waiting timeout second; the log message
	 * prints them in the opposite order.
	 */
	public String tryLock(Number duration, Number lockWaitingTimeout) {
		LOGGER.finest("Calling tryLock(" + lockWaitingTimeout + ", " + duration + ")");
		LockRequest lockRequest = new LockRequest(duration.longValue(), lockWaitingTimeout.longValue());
		ClientResponse<LockResponse> response = lockServiceClient.send(lockRequest);
		return xStream.toXML(response);
	}

	/**
	 * Together with the next two overloads, this covers every mix of String and Number arguments.
	 * The parsed long is boxed to Long, so each resolves to tryLock(Number, Number).
	 */
	public String tryLock(String duration, Number lockWaitingTimeout) {
		return tryLock(Long.parseLong(duration), lockWaitingTimeout);
	}

	public String tryLock(Number duration, String lockWaitingTimeout) {
		return tryLock(duration, Long.parseLong(lockWaitingTimeout));
	}

	public String tryLock(String duration, String lockWaitingTimeout) {
		return tryLock(Long.parseLong(duration), Long.parseLong(lockWaitingTimeout));
	}

	/**
	 * Sent through the unlock client, but its reply is typed LockResponse, the same as the lock
	 * calls.
	 */
	public String unlock(Number lockId) {
		LOGGER.finest("Calling unlock(" + lockId + ")");
		UnlockRequest unlockRequest = new UnlockRequest(lockId.longValue());
		ClientResponse<LockResponse> response = unlockServiceClient.send(unlockRequest);
		return xStream.toXML(response);
	}

	public String unlock(String lockId) {
		return unlock(Long.parseLong(lockId));
	}

	/**
	 * Builds the command without a lock id; hostWithLock is the variant that attaches one.
	 */
	public String host(String command) {
		LOGGER.finest("Calling host(" + command + ")");
		HostCommand hostCommand = new HostCommand(command);
		ClientResponse<HostResponse> response = hostServiceClient.send(hostCommand);
		return xStream.toXML(response);
	}

	public String hostWithLock(String command, String lockId) {
		return hostWithLock(command, Long.parseLong(lockId));
	}

	public String hostWithLock(String command, Number lockId) {
		LOGGER.finest("Calling hostWithLock(" + command + "," + lockId + ")");
		HostCommand hostCommand = new HostCommand(lockId.longValue(), command);
		ClientResponse<HostResponse> response = hostServiceClient.send(hostCommand);
		return xStream.toXML(response);
	}

	/**
	 * Uses a request without a lock id; the shared helper below does validation, payload parsing
	 * and sending for both SWS variants.
	 */
	public String sws(String xml, String action) {
		LOGGER.finest("Calling sws(" + xml + ", " + action + ")");
        SWSRequest swsRequest = new SWSRequest();
		return fillAndSendSWSRequest(swsRequest, xml, action);
	}

	public String swsWithLock(String xml, String action, String lockId) {
		return swsWithLock(xml, action, Long.parseLong(lockId));
	}

	public String swsWithLock(String xml, String action, Number lockId) {
		LOGGER.finest("Calling swsWithLock(" + xml + ", " + action + ", " + lockId + ")");
        SWSRequest swsRequest = new SWSRequest(lockId.longValue());
		return fillAndSendSWSRequest(swsRequest, xml, action);
	}

    /**
     * Fills either a plain or a lock-carrying request. A null xml or action returns a serialized
     * error response instead of throwing, and no service call is made.
     */
    protected String fillAndSendSWSRequest(SWSRequest swsRequest, String xml, String action) {
        if (xml == null || action == null) {
            return xStream.toXML(createErrorResponse("Neither 'XML' nor 'Action' parameter can be null."));
        }

        // The xml text is parsed into a document by RegistryHelper before it is set as the
        // payload, so the request never carries the raw string.
        swsRequest.setPayload(RegistryHelper.getXmlDocument(xml));
        swsRequest.setAction(action);
		ClientResponse<SWSResponse> response = swsServiceClient.send(swsRequest);
		return xStream.toXML(response);
    }

	/**
	 * Starts from a request with no lock and no headers; send2SgRequest fills in the remaining
	 * fields.
	 */
	public String rest2Sg(String url, String httpMethod, String authTokenType, String payload, String contentType) {
        LOGGER.finest(String.format("Calling rest2Sg(%s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType));
        Rest2SgRequest request = new Rest2SgRequest();
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    public String rest2SgWithLock(String url, String httpMethod, String authTokenType, String payload, String contentType, Number lockId) {
        LOGGER.finest(String.format("Calling rest2SgWithLock(%s, %s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType, lockId));
        Rest2SgRequest request = new Rest2SgRequest(lockId.longValue());
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    public String rest2SgWithLock(String url, String httpMethod, String authTokenType, String payload, String contentType, String lockId) {
        return rest2SgWithLock(url, httpMethod, authTokenType, payload, contentType, Long.parseLong(lockId));
    }

    /**
     * Headers are passed to the request as a single string, unparsed here.
     */
    public String rest2SgWithHeaders(String url, String httpMethod, String authTokenType, String payload, String contentType, String headers) {
        LOGGER.finest(String.format("Calling rest2Sg(%s, %s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType, headers));
        Rest2SgRequest request = new Rest2SgRequest().withHeaders(headers);
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    public String rest2SgWithHeadersAndLock(String url, String httpMethod, String authTokenType, String payload, String contentType,
                                            String headers, Number lockId) {
        LOGGER.finest(String.format("Calling rest2SgWithLock(%s, %s, %s, %s, %s, %s, %s)",
                                    url, httpMethod, authTokenType, payload, contentType, headers, lockId));
        Rest2SgRequest request = new Rest2SgRequest(lockId.longValue()).withHeaders(headers);
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    public String rest2SgWithHeadersAndLock(String url, String httpMethod, String authTokenType, String payload, String contentType,
                                            String headers, String lockId) {
        return rest2SgWithHeadersAndLock(url, httpMethod, authTokenType, payload, contentType, headers, Long.parseLong(lockId));
    }


        /**
         * Shared by all five REST gateway entry points. The caller's request already holds any
         * lock id or headers, and this method adds url, method, token type, payload and content
         * type. The chain's return value is discarded and request itself is sent.
         */
        protected String send2SgRequest(String url, String httpMethod, String authTokenType,
                                            String payload, String contentType, Rest2SgRequest request) {
        request.withUrl(url)
               .withHttpMethod(Rest2SgRequest.HTTPMethod.valueOf(httpMethod))
               .withAuthTokenType(Rest2SgRequest.AuthTokenType.valueOf(authTokenType))
               .withPayload(payload)
               .withContentType(contentType);
        ClientResponse<Rest2SgResponse> response = rest2SgServiceClient.send(request);
        return xStream.toXML(response);
    }

	/**
	 * Passes the three identifiers straight into the command without checking them; sdsWithLock
	 * adds a lock id.
	 */
	public String sds(String applicationId, String subsetId, String actionCode) {
		LOGGER.finest("Calling sds(" + applicationId + ", " + subsetId + ", " + actionCode + ")");
		SDSCommand sdsCommand = new SDSCommand(applicationId, subsetId, actionCode);
		ClientResponse<SDSResponse> response = sdsServiceClient.send(sdsCommand);
		return xStream.toXML(response);
	}

	public String sdsWithLock(String applicationId, String subsetId, String actionCode, String lockId) {
		return sdsWithLock(applicationId, subsetId, actionCode, Long.parseLong(lockId));
	}

	public String sdsWithLock(String applicationId, String subsetId, String actionCode, Number lockId) {
		LOGGER.finest("Calling sdsWithLock(" + applicationId + ", " + subsetId + ", " + actionCode + ", " + lockId + ")");
		SDSCommand sdsCommand =
		    new SDSCommand(applicationId, subsetId, actionCode, lockId.longValue());
		ClientResponse<SDSResponse> response = sdsServiceClient.send(sdsCommand);
		return xStream.toXML(response);
	}

	/**
	 * The isCommand flag travels on the EmulatorCommand, which is wrapped in a request for the
	 * show-in-emulator client.
	 */
	public String showInEmu(String text, boolean isCommand) {
		LOGGER.finest("Calling showInEmu(" + text + ", " + isCommand + ")");
		EmulatorCommand emulatorCommand = new EmulatorCommand(text);
		emulatorCommand.setIsCommand(isCommand);
		EmulatorCommandRequest emulatorCommandRequest = new EmulatorCommandRequest(emulatorCommand);
		ClientResponse<EmulatorCommandResponse> response =
		    showInEmuServiceClient.send(emulatorCommandRequest);
		return xStream.toXML(response);
	}

	/**
	 * Uses the same command and request types as showInEmu but sends through the execute client,
	 * with separate flags for showing the command and its response.
	 */
	public String executeInEmu(String command, boolean showCommand, boolean showResponse) {
		LOGGER.finest("Calling executeInEmu(" + command + ", " + showCommand + ", " + showResponse
		    + ")");
		EmulatorCommand emulatorCommand = new EmulatorCommand(command);
		emulatorCommand.setShowCommand(showCommand);
		emulatorCommand.setShowResponse(showResponse);
		EmulatorCommandRequest emulatorCommandRequest = new EmulatorCommandRequest(emulatorCommand);
		ClientResponse<EmulatorCommandResponse> response =
		    executeInEmuServiceClient.send(emulatorCommandRequest);
		return xStream.toXML(response);
	}

	/**
	 * Sends an empty request; the highlight comes back inside the serialized response.
	 */
	public String getHighlightFromEmu() {
		LOGGER.finest("Calling getHighlightFromEmu()");
		EmuHighlightRequest request = new EmuHighlightRequest();
		ClientResponse<EmuHighlightResponse> response =
		    highlightExtractorServiceClient.send(request);
		return xStream.toXML(response);
	}

	/**
	 * The raw params object is logged first, then converted to a JSObject whose property map
	 * becomes the SSO parameters. normalizeSpace collapses runs of whitespace and trims, and it is
	 * applied only to the logged text.
	 */
	public String sso(String serviceProviderId, Object params) {
		LOGGER.finest(
		    "Calling sso(" + StringUtils.normalizeSpace(serviceProviderId) + ", " + params + ")");
		Map<String, String> paramsMap = getJSObject(params).getProperties();
		LOGGER.finest("Calling sso_internal(" + StringUtils.normalizeSpace(serviceProviderId) + ", "
		    + StringUtils.normalizeSpace(paramsMap.toString()) + ")");
		SsoRequest ssoRequest = new SsoRequest(serviceProviderId, paramsMap);
		ClientResponse<SsoResponse> response = ssoServiceClient.send(ssoRequest);
		return xStream.toXML(response);
	}

	/**
	 * An object that is already a JSObject is returned as is, and anything else goes through
	 * JSObject.convert, so sso always receives a JSObject.
	 */
	protected JSObject getJSObject(Object object) {
		if (object instanceof JSObject) {
			return (JSObject) object;
		} else {
			return JSObject.convert(object);
		}
	}

	/**
	 * Delegates with null params, so the same BillingParameter step runs with no extra values.
	 */
	public String storeBillingTxn(String transactionId, String eventName, String component) {
		LOGGER.finest("Calling storeBillingTxn(" + transactionId + ", " + eventName + ", "
		    + component + ")");
		return storeBillingTxnWithParams(transactionId, eventName, component, null);
	}

	public String storeBillingTxnWithParams(
          String transactionId,
          String eventName,
          String component,
          Object params) {
		LOGGER.finest("Calling storeBillingTxnWithParams(" + transactionId + ", " + eventName + ", "
		    + component + ", " + params + ")");
		BillingTransaction billingTransaction = new BillingTransaction();
		billingTransaction.setTransactionId(transactionId);
		billingTransaction.setEventName(eventName);
		billingTransaction.setComponent(component);

		// The request wraps the transaction before the parameters are applied to that transaction
		// object.
		BillingRequest billingRequest = new BillingRequest(billingTransaction);

		// Only NumberFormatException is caught. It becomes a serialized error response and the
		// billing service is not called.
		try {
			BillingParameter.setValues(billingTransaction, params);
		} catch (NumberFormatException e) {
			return xStream.toXML(createErrorResponse(e));
		}
		ClientResponse<BillingResponse> response = billingServiceClient.send(billingRequest);
		return xStream.toXML(response);
	}

	/**
	 * The Jettison driver makes toXML emit JSON instead of XML. AnyTypePermission.ANY lets XStream
	 * accept any type, and annotations on Error and SWSResponse are read before first use.
	 */
	private void initXStream() {
		xStream = new XStream(new JettisonMappedXmlDriver());
		xStream.addPermission(AnyTypePermission.ANY);
		xStream.processAnnotations(com.zendanix.edge.cf.model.element.error.Error.class);
		xStream.processAnnotations(SWSResponse.class);
		// These aliases name the root object "response" and nested errors "error", so output looks
		// like {"response": {...}} rather than using full class names.
		xStream.alias("response", ClientResponse.class);
		xStream.alias("error", com.zendanix.edge.cf.model.element.error.Error.class);

		// Registered as a local converter, so it applies only to the responseHeaders field of
		// Rest2SgResponse and no other map is affected.
		xStream.registerLocalConverter(Rest2SgResponse.class,
                "responseHeaders", new ResponseHeadersConverter());
	}

	/**
	 * Obtains the ISRWCommunication service from the bundle's own context. A bundle with no
	 * context has no context until started, so this starts it first; if starting fails, it logs
	 * and returns null.
	 */
	private static ISRWCommunication getCommunication(Bundle bundle) {
		BundleContext bundleContext = bundle.getBundleContext();
		if (bundleContext == null) {
			try {
				bundle.start();
			} catch (BundleException e) {
				LOGGER.severe("Could not start bundle: " + bundle.getSymbolicName());
				return null;
			}
		}

		// Read again because the start call above may have just created the context.
		bundleContext = bundle.getBundleContext();

		if (bundleContext == null) {
			return null;
		}

		// Looks the service up by interface name, and returns null from this method when either
		// context check above fails.
		ServiceReference serviceReference = bundleContext.getServiceReference(ISRWCommunication.class.getName());
		return (ISRWCommunication) bundle.getBundleContext().getService(serviceReference);
	}

    /**
     * Writes a header map as one child node per header value. canConvert accepts any type because
     * the converter is attached only to the single field given in initXStream.
     */
    private static class ResponseHeadersConverter implements Converter {

        @Override
        public boolean canConvert(Class type) {
            return true;
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            // Entries with a null key or a null value list are skipped. A null value inside a list
            // is written as an empty string, so that value still produces a node.
            Map<String, List<String>> headers = (Map<String, List<String>>) source;
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (key == null) {
                    continue;
                }

                List<String> values = entry.getValue();
                if (values == null) {
                    continue;
                }

                // A header with several values produces repeated nodes with the same name; for
                // example, Set-Cookie with values [a, b] yields two Set-Cookie nodes, one holding
                // a and one holding b.
                for (String value : values) {
                        writer.startNode(key);
                        writer.setValue(value != null ? value : "");
                        writer.endNode();
                }
            }
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // Reading is never needed, because this class only serializes responses with toXML and
            // never parses them back.
            throw new UnsupportedOperationException("Unmarshalling is not supported for responseHeaders");
        }

    }
}
