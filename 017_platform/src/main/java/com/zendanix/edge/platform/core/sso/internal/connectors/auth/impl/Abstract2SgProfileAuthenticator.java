package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.GatewayUrlProvider;

import java.util.Map;

/**
 * Base class for 2SG authenticators.
 */
public abstract class Abstract2SgProfileAuthenticator extends AbstractProfileAuthenticator {

  protected static final String APPLICATION_ID = "applicationId";
  protected static final String DEFAULT_APPLICATION_ID = "APPLICATION_ID_PLACEHOLDER";
  protected static final String CONVERSATION_ID_SRW_PREFIX = "SRW-AUTH:";

  protected static final String APPLICATION_ID_HEADER = "Application-ID";
  protected static final String CONVERSATION_ID_HEADER = "Conversation-ID";
  protected static final String MESSAGE_ID_HEADER = "Message-ID";
  protected static final String X_MFA_SRC_IP_HEADER = "X-Mfa-Src-Ip";
  protected static final String WORKSTATION_ID_HEADER = "Workstation-ID";

  /**
   * Cached instance of ConfigService
   */
  private IConfigService configService;

  /**
   * Current SignInContext
   */
  protected SignInContext signInContext;

  private GatewayUrlProvider gatewayUrlProvider;

  /**
   * Constructor for Abstract2SgProfileAuthenticator instance
   *
   * @param restService   instance of RestService
   * @param logger        instance of LoggerService
   * @param configService instance of ConfigService
   * @param signInContext current SignInContext
   */
  public Abstract2SgProfileAuthenticator(IRestService restService, ILoggerService logger, IConfigService configService,
                                         SignInContext signInContext) {
    super(restService, logger);
    this.configService = configService;
    this.signInContext = signInContext;
    // The provider shares the config service and logger passed in here, so subclasses must use the
    // getter below and not build their own.
    this.gatewayUrlProvider = new GatewayUrlProvider(configService, logger);
  }

  /**
   * Adds needed headers for Sabre Gateway calls.
   *
   * @param headers headers where id headers will be added
   */
  protected void addIdHeaders(Map<String, String> headers) {
    // Only the first call stores a timestamp in the shared sign-in context; later calls keep that
    // first value. No timestamp header is added to the map here.
    String timestamp = System.currentTimeMillis() + "";
    if (signInContext.getTimestamp() == null) {
      signInContext.setTimestamp(timestamp);
    }
    headers.put(APPLICATION_ID_HEADER, getApplicationId());
  }

  /**
   * Returns application id.
   *
   * @return application id
   */
  protected String getApplicationId() {
    String applicationId = null;

    try {
      // A missing key is logged as severe but does not stop the request, because the default below
      // still applies.
      applicationId = configService.getGlobalProperty(APPLICATION_ID);
    } catch (ConfigKeyNotFoundException e) {
      logger.severe("Unable to obtain application id", e);
    }

    // The default covers three cases: a missing key, a null value and an empty value, so
    // Application-ID is never null or empty.
    if (applicationId == null || applicationId.isEmpty()) {
      applicationId = DEFAULT_APPLICATION_ID;
    }

    return applicationId;

  }

  /**
   * Return an instance of Gateway URL provider
   *
   * @return Gateway URL provider
   */
  protected GatewayUrlProvider getGatewayUrlProvider() {
    return gatewayUrlProvider;
  }
}
