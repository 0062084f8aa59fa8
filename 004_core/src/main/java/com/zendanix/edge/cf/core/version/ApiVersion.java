package com.zendanix.edge.cf.core.version;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;

/**
 * Service to tell command framework which version it should use
 */
public class ApiVersion
{

    public static final int SRW20 = 1;

    private final static String CONF_URL_SELECTOR = "server.url.selector";
    private static final String DYNAMO_SERVICE_DESKTOP_BUNDLE = "com.zendanix.edge.dynamo.services.desktop";

    /**
     * Create Service to tell command framework which version it should use
     */
    public ApiVersion()
    {
    }

    /**
     * @return Which API should be used
     */
    public int getVersion()
    {
        try
        {
            IConfigService configService = this.getConfigService();
            String compilation = configService.getLocalProperty(
                CONF_URL_SELECTOR,
                DYNAMO_SERVICE_DESKTOP_BUNDLE);

            // All non-digit characters are dropped before parsing, so "abc12" gives 12; a value
            // with no digits or too many digits throws NumberFormatException.
            int compilationNo = Integer.parseInt(compilation.replaceAll("\\D", ""));
            return compilationNo;
        }
        catch (NullPointerException | ConfigKeyNotFoundException | NumberFormatException e)
        {
            // A missing service, missing key or unparseable value falls back to 1, the same value
            // as SRW20.
            return 1;
        }
    }

    /**
     * Getting reference to Config Service
     */
    IConfigService getConfigService()
    {
        return (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);
    }

}
