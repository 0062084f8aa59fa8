/*
 * Wraps another configuration service and rewrites the string values it returns, using
 * source-to-target substring mappings gathered from every registered mapping source service.
 * Single string reads and map reads pass through consultMappings. Long, boolean, user property,
 * runtime and timing calls go straight to the wrapped service. The mapping table is loaded lazily
 * when the first value is consulted and kept in the mappings field, which all later rewrites
 * share. getOriginalLocalProperties is the one read that returns local properties without
 * rewriting.
 */
package com.zendanix.edge.platform.core.config.internal.mapping;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.mapping.IMappableConfigService;
import com.zendanix.edge.platform.core.config.mapping.IMappingSource;
import com.zendanix.edge.platform.core.config.mapping.IPropertyMapping;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class MappingConfigService implements IMappableConfigService {

    private static final String MAPPING_SOURCE_SERVICE = "com.zendanix.edge.platform.core.config.mapping.IMappingSource";
    private final static ILoggerService logger = Activator.getDefault().getLoggerService();
    private final IConfigService configService;
    private Map<String, String> mappings = Collections.emptyMap();

    public MappingConfigService(IConfigService configService) {
        this.configService = configService;
    }

    @Override
    public Map<String, String> getOriginalLocalProperties(String bundleSymbolicName) {
        // Bypasses the mapping step, so callers see the values exactly as the wrapped service
        // returns them.
        return configService.getLocalProperties(bundleSymbolicName);
    }

    @Override
    public String getGlobalProperty(String key) throws ConfigKeyNotFoundException {
        return consultMappings(configService.getGlobalProperty(key));
    }

    @Override
    public Map<String, String> getGlobalPropertyAsMap(String key) throws ConfigKeyNotFoundException {
        // The result is the same map the wrapped service returned, with its entries rewritten in
        // place.
        return consultMappings(configService.getGlobalPropertyAsMap(key));
    }

    @Override
    public Map<String, String> getLocalPropertyAsMap(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        return consultMappings(configService.getLocalPropertyAsMap(key, bundleSymbolicName));
    }

    @Override
    public Map<String, String> getLocalProperties(String bundleSymbolicName) {
        return consultMappings(configService.getLocalProperties(bundleSymbolicName));
    }

    @Override
    public String getLocalProperty(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        return consultMappings(configService.getLocalProperty(key, bundleSymbolicName));
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Long getGlobalPropertyAsLong(String key) throws ConfigKeyNotFoundException {
        // Long and boolean reads get no mapping step and are returned as the wrapped service gives
        // them.
        return configService.getGlobalPropertyAsLong(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getGlobalPropertyAsBoolean(String key) throws ConfigKeyNotFoundException {
        return configService.getGlobalPropertyAsBoolean(key);
    }

    @Override
    public void setRuntimeProperty(String key, String value) {
        // Forwarded as is; neither the key nor the value is mapped on the way in.
        configService.setRuntimeProperty(key, value);
    }

    @Override
    public String getActiveEposEnvironment() {
        return configService.getActiveEposEnvironment();
    }

    @Override
    public void setActiveEposEnvironment(String value) {
        configService.setActiveEposEnvironment(value);
    }

    @Override
    public long getOkPressedTime() {
        return configService.getOkPressedTime();
    }

    @Override
    public void setOkPressedTime(long okPressedTime) {
        configService.setOkPressedTime(okPressedTime);
    }

    @Override
    public long getPlatformInitTime() {
        return configService.getPlatformInitTime();
    }

    @Override
    public void setPlatformInitTime(long platformInitTime) {
        configService.setPlatformInitTime(platformInitTime);
    }

    @Override
    public long getSslVpnLaunchClientTime() {
        return configService.getSslVpnLaunchClientTime();
    }

    @Override
    public void setSslVpnLaunchClientTime(long sslVpnLaunchClientTime) {
        configService.setSslVpnLaunchClientTime(sslVpnLaunchClientTime);
    }

    @Override
    public UserProperty getUserProperty(String key) {
        return configService.getUserProperty(key);
    }

    @Override
    public UserProperty getUserProperty(String key, String bundleSymbolicName) {
        return configService.getUserProperty(key, bundleSymbolicName);
    }

    @Override
    public Long getLocalPropertyAsLong(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        return configService.getLocalPropertyAsLong(key, bundleSymbolicName);
    }

    @Override
    public Boolean getLocalPropertyAsBoolean(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        return configService.getLocalPropertyAsBoolean(key, bundleSymbolicName);
    }

    private String consultMappings(String value) {
        // The check compares against the shared empty map, so a fetch that found nothing is tried
        // again on the next consulted value.
        if (Collections.EMPTY_MAP.equals(mappings)) {
            mappings = fetchMappings();
        }
        // Values in this namespace are never rewritten; the value must be non-null because
        // startsWith is called on it.
        if (shouldBeExcluded(value)) {
            return value;
        }
        // Each mapping key found in the original value is replaced everywhere in the running
        // result, in the map's iteration order. The filter tests the original value, not the
        // running result, so with a->b and b->c the value "a" becomes "b", not "c".
        String newValue = mappings
                .keySet()
                .stream()
                .filter(value::contains)
                .<String>
                reduce(value, (result, key) -> result.replace(key, mappings.get(key))); // NOSONAR/NOPMD: false positive

        // Returns the original instance when no replacement changed the text.
        return value.equals(newValue) ? value : newValue;
    }

    private Map<String, String> fetchMappings() {
        try {
            BundleContext bundleContext = getBundleContext();
            // Looks up every service registered under the mapping source interface name, with no
            // filter.
            ServiceReference[] references = bundleContext.getAllServiceReferences(IMappingSource.class.getCanonicalName(), null);
            // The framework returns null rather than an empty array when nothing is registered.
            if (references == null) {
                logger.fine("No mapping source registered");
                return Collections.<String, String>emptyMap();
            }
            // When two mappings share a source, the first one collected is kept.
            return Arrays.stream(references)
                .map(reference -> (ServiceReference<IMappingSource>) reference)
                .map(bundleContext::getService)
                .filter(Objects::nonNull)
                .flatMap(source -> source.getMappings().stream())
                .peek(mapping -> logger.fine(String.format("Collected mapping from [%s] to [%s]", mapping.getSource(), mapping.getTarget())))
                .collect(Collectors.toMap(IPropertyMapping::getSource, IPropertyMapping::getTarget, (first, second) -> first));
        } catch (InvalidSyntaxException | ClassCastException e) {// NOPMD
            // A failed lookup or cast gives an empty table, which consultMappings fetches again on
            // its next call.
            return Collections.<String, String>emptyMap();
        }
    }

    /**
     * Rewrites the given map in place through entry.setValue and returns that same map, so the map
     * must allow setValue. Every value must be non-null, because equals is called on it.
     */
    private Map<String, String> consultMappings(Map<String, String> valuesMap) {
        valuesMap
            .entrySet()
            .forEach(entry -> {
                String originalValue = entry.getValue();
                String newValue = consultMappings(originalValue);
                if (!originalValue.equals(newValue)) {
                    // Only entries whose text actually changed are logged and written back.
                    logger.fine(String.format("Converting [%s] to [%s]", originalValue, newValue));
                    entry.setValue(newValue);
                }
            });
        return valuesMap;
    }

    /**
     * Supplies the context fetchMappings searches; a subclass can override it to provide another
     * context.
     */
    protected BundleContext getBundleContext() {
        return Activator.getDefault().getBundle().getBundleContext();
    }

    private boolean shouldBeExcluded(String propertyValue) {
        return propertyValue.startsWith("http://webservices.zendanix.com/"); // web services namespace
    }
}
