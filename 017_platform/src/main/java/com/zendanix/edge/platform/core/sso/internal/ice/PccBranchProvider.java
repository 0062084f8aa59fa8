/*
 * Caches PCC branch data per PCC, loading misses through IceServiceClient.fetchPccBranches. It
 * works like the capability cache, except that its maximum size comes from the local property
 * pccBranchMaximumCacheSize, which falls back to 250 when the key is missing. providePccBranches
 * rethrows checked loader failures as PccBranchProviderException.
 */
package com.zendanix.edge.platform.core.sso.internal.ice;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zendanix.edge.ice.common.PccBranches;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.base.PccBranchProviderException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamException;

public class PccBranchProvider {

    private static final int CACHE_MAX_SIZE = 250;
    /**
     * 86,400,000 ms is 24 hours after each entry is written.
     */
    private static final long EXPIRATION_IN_MILLISECONDS = 86400000L;

    /**
     * Built during field initialization, so the config service must be available when the provider
     * is constructed, and the size is fixed for the provider's life.
     */
    private LoadingCache<String, PccBranches> cache = createCache();

    private volatile IceServiceClient iceServiceClient;

    private LoadingCache<String, PccBranches> createCache() {
        return CacheBuilder.newBuilder()
                .maximumSize(getMaximumCacheSize())
                .expireAfterWrite(EXPIRATION_IN_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build(
                        new CacheLoader<String, PccBranches>() {
                            @Override
                            public PccBranches load(String pcc) throws RestException, XMLStreamException, IOException {
                                return getIceServiceClient().fetchPccBranches(pcc);
                            }
                        }
                );
    }

    public PccBranches providePccBranches(String pcc) throws PccBranchProviderException {
        PccBranches pccBranches = null;
        try {
            pccBranches = cache.get(pcc);
        } catch (ExecutionException exc) {
            throw new PccBranchProviderException(exc);
        }

        return (pccBranches != null) ? pccBranches : new PccBranches();
    }

    protected IceServiceClient getIceServiceClient() {
        // The client is created on the first cache miss, and config problems surface as an
        // unchecked IllegalStateException.
        if (iceServiceClient == null) {
            iceServiceClient = new IceServiceClient();
        }
        return iceServiceClient;
    }

    private long getMaximumCacheSize() {

        long cacheSize = CACHE_MAX_SIZE;

        String propertyKey = "pccBranchMaximumCacheSize";
        IConfigService configService = Activator.getDefault().getConfigService();

        try {
            // When the key is present, the configured value replaces the default, for example 500
            // allows 500 cached PCCs.
            cacheSize = configService.getLocalPropertyAsLong(propertyKey, "com.zendanix.edge.platform.core.sso");
        } catch (ConfigKeyNotFoundException exc) {
            // Only a missing key is handled here, by logging a warning and keeping the default of
            // 250.
            Activator.getDefault().getLoggerService().warning("Can't find " + propertyKey + " property in config");
        }

        return cacheSize;
    }

}
