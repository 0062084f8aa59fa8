/*
 * Calls the gateway's ICE endpoints for capabilities, PCC branches and a Red Apps allow list, then
 * parses the replies. The constructor builds each endpoint URL once from the gateway base URL plus
 * a selector and service path read from local config. Every fetch goes through
 * callSecurityService, which sets the bearer token, Application-ID, Accept and optional ATH
 * headers and sends a GET through the REST service. XML replies are read by Jackson through a
 * parser with DTDs and external entities turned off, and the allow list is read as JSON.
 */
package com.zendanix.edge.platform.core.sso.internal.ice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.zendanix.edge.ice.common.Capabilities;
import com.zendanix.edge.ice.common.PccBranches;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.base.CapabilityProviderException;
import com.zendanix.edge.platform.core.sso.internal.connectors.GatewayUrlProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class IceServiceClient {

    private static final String PCCBRANCHES_SERVICE = "pccbranches.service";
    private static final String PCCBRANCHES_SELECTOR = "pccbranches.selector";
    private static final String USERCAPABILITIES_SERVICE = "usercapabilities.service";
    private static final String USERCAPABILITIES_SELECTOR = "usercapabilities.selector";
    private static final String REDAPPSWHITELIST_SERVICE = "redappswhitelist.service";
    private static final String REDAPPSWHITELIST_SELECTOR = "redappswhitelist.selector";

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_HEADER_PREFIX = "Bearer ";
    private static final String APPLICATION_ID_HEADER = "Application-ID";
    private static final String APPLICATION_ID_PROPERTY = "applicationId";
    private static final String ACCEPT_HEADER = "Accept";
    private static final String APPLICATION_JSON = "application/json";
    private static final String APPLICATION_XML = "application/xml";
    private static final String ATHTOKEN_HEADER = "athtoken";

    /**
     * Fixed at construction, so later config changes are not picked up by an existing client.
     */
    private String capabilitiesUrl;
    private String pccBranchesUrl;
    private String redAppsWhiteListUrl;

    /**
     * If any of the six keys is missing, a warning is logged and IllegalStateException is thrown,
     * so no client exists without all three URLs.
     */
    public IceServiceClient() throws IllegalStateException {
        try {
            IConfigService configService = Activator.getDefault().getConfigService();
            String baseUrl = new GatewayUrlProvider(configService, getLoggerService()).getGatewayUrl();
            // The parts are joined with nothing between them, so the configured selector and
            // service values must carry their own slashes.
            capabilitiesUrl = baseUrl
                    + configService.getLocalProperty(USERCAPABILITIES_SELECTOR, "com.zendanix.edge.platform.core.sso")
                    + configService.getLocalProperty(USERCAPABILITIES_SERVICE, "com.zendanix.edge.platform.core.sso");
            pccBranchesUrl = baseUrl
                    + configService.getLocalProperty(PCCBRANCHES_SELECTOR, "com.zendanix.edge.platform.core.sso")
                    + configService.getLocalProperty(PCCBRANCHES_SERVICE, "com.zendanix.edge.platform.core.sso");
            redAppsWhiteListUrl = baseUrl
                    + configService.getLocalProperty(REDAPPSWHITELIST_SELECTOR, "com.zendanix.edge.platform.core.sso")
                    + configService.getLocalProperty(REDAPPSWHITELIST_SERVICE, "com.zendanix.edge.platform.core.sso");
        } catch (ConfigKeyNotFoundException exc) {
            getLoggerService().warning("Couldn't retrieve URL from configService", exc);
            throw new IllegalStateException(exc);
        }
    }

    public Capabilities fetchCapabilities(String pcc) throws RestException, XMLStreamException, IOException {
        getLoggerService().info("Fetching capabilities");
        // The PCC is appended as a path segment as given, for example PCC "AB12" gives
        // capabilitiesUrl + "/AB12".
        String xmlCapabilities = callSecurityService(capabilitiesUrl + "/" + pcc);
        return unmarshallCapabilities(xmlCapabilities);
    }

    /**
     * Uses the base capabilities URL with no PCC and identifies the user by the ATH token. Every
     * failure is rethrown as CapabilityProviderException carrying only a message.
     */
    public Capabilities fetchUserCapabilities() throws CapabilityProviderException {
        getLoggerService().info("Fetching capabilities");

        String ath = null;

        try {
            ath = getSessionService().getAthID();
        } catch (HostException e) {
            throw new CapabilityProviderException("Unable to get ATH");
        }

        // A null or empty ATH means no one is signed in, and this check runs before any network
        // call.
        if(ath == null || ath.isEmpty()){
            throw new CapabilityProviderException("User not signed in");
        }

        String xmlCapabilities;
        try {
            xmlCapabilities = callSecurityService(capabilitiesUrl, ath, null);
        } catch (RestException e) {
            throw new CapabilityProviderException("REST service call failed");
        }

        try {
            return unmarshallCapabilities(xmlCapabilities);
        } catch (XMLStreamException | IOException e) {
            throw new CapabilityProviderException("Unable to deseiralize serivce response");
        }
    }

    /**
     * The untyped Set that Jackson reads from the reply is treated as Set<String> without a type
     * check.
     */
    private Capabilities unmarshallCapabilities(String xmlCapabilities) throws XMLStreamException, IOException {
        StringReader stringReader = new StringReader(xmlCapabilities);

        XMLInputFactory xif = XMLInputFactory.newFactory();

        // Stops the parser from processing a DTD or resolving external entities found in the
        // reply.
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        // Passing a ready XMLStreamReader makes Jackson read through this configured factory
        // rather than one of its own.
        XMLStreamReader xsr = xif.createXMLStreamReader(stringReader);

        XmlMapper xmlMapper = new XmlMapper();
        @SuppressWarnings("unchecked")
		Set<String> set = xmlMapper.readValue(xsr, Set.class);

        return new Capabilities(set);
    }

    public PccBranches fetchPccBranches(String pcc) throws RestException, XMLStreamException, IOException {
        getLoggerService().info("Fetching PCC branches for PCC = " + pcc);
        String xmlPccBranches = callSecurityService(pccBranchesUrl + "/" + pcc);
        return unmarshallPccBranches(xmlPccBranches);
    }

    /**
     * Overrides Accept to JSON. Jackson leaves redApps null when the reply has no such field, so
     * this can return null.
     */
    public List<String> fetchRedAppsWhiteList() throws RestException, JsonMappingException, JsonProcessingException {
        getLoggerService().info("Fetching Red Apps white list");
        String response = callSecurityService(redAppsWhiteListUrl, null, APPLICATION_JSON);
        return new ObjectMapper().readValue(response, RedAppsWhiteListRs.class).getRedApps();
    }

    private PccBranches unmarshallPccBranches(String xmlPccBranches) throws XMLStreamException, IOException {
        StringReader stringReader = new StringReader(xmlPccBranches);

        XMLInputFactory xif = XMLInputFactory.newFactory();

        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        XMLStreamReader xsr = xif.createXMLStreamReader(stringReader);

        XmlMapper xmlMapper = new XmlMapper();
        return xmlMapper.readValue(xsr, PccBranches.class);
    }

    /**
     * Sends no ATH header and lets Accept default to XML.
     */
    private String callSecurityService(String url) throws RestException {
        return callSecurityService(url, null, null);
    }

    private String callSecurityService(String url, String ath, String acceptHeader) throws RestException {
    	
        Activator activator = Activator.getDefault();

        
        // Every entry placed in this map is sent under a header name.
        Map<String, String> params = new HashMap<>();
        
        // The ATH token is sent URL-safe Base64 encoded
        if (ath != null) {
        	// getBytes uses the platform default charset, and the URL alphabet uses "-" and "_" in
        	// place of "+" and "/", for example "abc" becomes "YWJj".
        	params.put(ATHTOKEN_HEADER, Base64.getUrlEncoder().encodeToString(ath.getBytes()));
        }
        
        params.put(AUTHORIZATION_HEADER, BEARER_HEADER_PREFIX + activator.getProfileService().getAtk());
        
        // A missing applicationId property only logs a warning, and the request then goes out
        // without that header.
        try {
        	 params.put(APPLICATION_ID_HEADER, activator.getConfigService().getGlobalProperty(APPLICATION_ID_PROPERTY));
		} catch (ConfigKeyNotFoundException e) {
			getLoggerService().warning("Unable to read Application-ID.");
		}
        
        // Callers that pass null get application/xml, which the XML fetch methods expect.
        params.put(ACCEPT_HEADER, Optional.ofNullable(acceptHeader).orElse(APPLICATION_XML));

        RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, IRestService.HTTPMethod.GET)
                .requestParameters(params)
                .contentType(APPLICATION_JSON)
                .buildRequest();

        // RestException propagates to the caller, and the body is returned as the REST service
        // gives it.
        RestServiceResponse response = getRestService().call(request);

        return response.getResponseBody();
    }

    private ILoggerService getLoggerService() {
        return Activator.getDefault().getLoggerService();
    }

    /**
     * The REST and session services are looked up on each call, and being protected lets a
     * subclass substitute them.
     */
    protected IRestService getRestService() {
        return Activator.getDefault().getRestService();
    }

    protected ISessionService getSessionService() {
        return Activator.getDefault().getSessionService();
    }
}
