package com.zendanix.edge.platform.core.config.mapping;

import com.zendanix.edge.platform.core.config.IConfigService;

import java.util.Map;

/**
 * Interface for a mappable configuration service.
 *
 */
public interface IMappableConfigService extends IConfigService {

    /**
     * Retrieves the original configuration values before they were mapped.
     *
     * @param regex The regex to use when retrieving the properties.
     * @return The original properties ot be returned per the above description
     */
    public Map<String, String> getOriginalLocalProperties(String regex);
}
