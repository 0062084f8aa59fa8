package com.zendanix.edge.platform.core.config.internal;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.internal.env.EnvObtainException;
import com.zendanix.edge.platform.core.config.internal.impl.ConfigService;
import com.zendanix.edge.platform.core.config.internal.impl.DnsMappingConfigService;
import com.zendanix.edge.platform.core.config.internal.mapping.MappingConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Provides config service depending on environment.
 * 
 */
public final class ConfigServiceFactory {

    /** the property mappings extension point id. */
    private static final String MAPPING_SOURCE_EXT_POINT = "com.zendanix.edge.platform.core.config.mappingSource";

    /**
     * This runs when the class is first loaded and needs Activator.getDefault() to be non-null, so
     * the class must not be touched before Activator.start assigns it.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private ConfigServiceFactory() {
    }

    /**
     * Makes config service.
     * 
     * @param registry extension registry
     * @return ConfigService
     * @throws EnvObtainException if the environment cannot be obtained
     */
    public static IConfigService makeConfigService(IExtensionRegistry registry) throws EnvObtainException {

        // the plain config service; when DNS mapping is enabled
        // it is wrapped by the DNS mapping config service
        ConfigService configService = new ConfigService(null);
        IConfigService instance;
        // The DNS choice is made once, when the service is created.
        if (configService.isDNSMappingEnabled()) {
            instance = new DnsMappingConfigService(configService);
        } else {
            logger.info("DNS Mapping not enabled, proceeding in default way");
            // the statement in case of disabled dns mapping
            instance = configService;
        }

        // if there are some mapping source contributions, we must too create mapping aware config service
        // which wraps service from above
        if (countContribiutions(registry) > 0) {
            logger.info("Enabled property mappings, creating mapping-aware config service");
            // Wrapping order is mapping outermost, then DNS when enabled, then the plain service.
            // Lookups pass through the mapping layer first.
            instance = new MappingConfigService(instance);
        }

        return instance;
    }

    private static long countContribiutions(IExtensionRegistry registry) {
        IExtensionPoint point = registry.getExtensionPoint(MAPPING_SOURCE_EXT_POINT);
        // Only extensions whose contributing bundle is installed are counted, so contributions
        // from a missing bundle do not enable mapping.
        return Arrays.stream(point.getExtensions())
                .map(extension -> Platform.getBundle(extension.getContributor().getName())).filter(Objects::nonNull)
                .count();
    }

}
