/*
 * Resolves the SSO gateway URL from configuration, reading either the primary or the fallback key
 * depending on a boolean flag. getGatewayUrl asks isFallback which key applies, then looks it up
 * through getConfigProperty. enableFallback writes that flag as a runtime property;
 * URLConnectionConnector calls it after a connection problem.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class GatewayUrlProvider {
    private IConfigService configService;
    private ILoggerService logger;

    public static final String GATEWAY_URL_KEY = "gateway.url";
    public static final String FALLBACK_GATEWAY_URL_KEY = "fallback.gateway.url";
    public static final String GATEWAY_USE_FALLBACK = "gateway.use.fallback";

    public GatewayUrlProvider(IConfigService configService, ILoggerService logger) {
        this.configService = configService;
        this.logger = logger;
    }

    public String getGatewayUrl() {
        String gatewayUrlKey = this.isFallback() ? FALLBACK_GATEWAY_URL_KEY : GATEWAY_URL_KEY;

        return getConfigProperty(gatewayUrlKey);
    }

    public void enableFallback() {
        configService.setRuntimeProperty(GATEWAY_USE_FALLBACK, Boolean.TRUE.toString());
    }

    /**
     * Boolean.valueOf turns only a case-insensitive "true" into true. A missing key leaves the
     * empty string, so the result is false.
     */
    public boolean isFallback() {
        String isUseFallback = "";

        try {
            isUseFallback = configService.getLocalProperty(GATEWAY_USE_FALLBACK, "dynamic");
        }
        catch (ConfigKeyNotFoundException e) {
            // a missing key means the fallback is not enabled
        }

        return Boolean.valueOf(isUseFallback);
    }

    /**
     * When the key is missing this logs a warning and returns the empty string, so callers get ""
     * rather than an exception.
     */
    private String getConfigProperty(String key) {
        String property = "";

        try {
            property = configService.getLocalProperty(key, "com.zendanix.edge.platform.core.sso");
        }
        catch (ConfigKeyNotFoundException e) {
            logger.warning("Property: " + key + " not found in configuration.");
        }

        return property;
    }
}
