/*
 * Caches capability sets per PCC, fetching misses from IceServiceClient. provideCapabilities reads
 * through a Guava LoadingCache whose loader calls fetchCapabilities. Checked failures from the
 * loader reach callers as CapabilityProviderException, and the client is created on the first
 * load.
 */
package com.zendanix.edge.platform.core.sso.internal.ice;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zendanix.edge.ice.common.Capabilities;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.base.CapabilityProviderException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamException;

public class CapabilityProvider {

    /**
     * At most 100 PCCs are held at once, and entries beyond that are evicted.
     */
    private static final int CACHE_MAX_SIZE = 100;
    /**
     * 86,400,000 ms is 24 hours, counted from when each entry was written.
     */
    private static final long EXPIRATION_IN_MILLISECONDS = 86400000L;

    private LoadingCache<String, Capabilities> cache = createCache();

    private volatile IceServiceClient iceServiceClient;

    private LoadingCache<String, Capabilities> createCache() {
        return CacheBuilder.newBuilder()
                .maximumSize(CACHE_MAX_SIZE)
                .expireAfterWrite(EXPIRATION_IN_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build(
                        new CacheLoader<String, Capabilities>() {
                            @Override
                            public Capabilities load(String pcc)
                                    throws RestException, XMLStreamException, IOException {
                                return getIceServiceClient().fetchCapabilities(pcc);
                            }
                        }
                );
    }

    public Capabilities provideCapabilities(String pcc) throws CapabilityProviderException {
        Capabilities capabilities = null;
        try {
            capabilities = cache.get(pcc);
        } catch (ExecutionException exc) {
            throw new CapabilityProviderException(exc);
        }

        return (capabilities != null) ? capabilities : new Capabilities();
    }

    protected IceServiceClient getIceServiceClient() {
        // Building the client reads the gateway configuration, and its IllegalStateException is
        // unchecked, so it does not arrive as CapabilityProviderException.
        if (iceServiceClient == null) {
            iceServiceClient = new IceServiceClient();
        }
        return iceServiceClient;
    }
}
