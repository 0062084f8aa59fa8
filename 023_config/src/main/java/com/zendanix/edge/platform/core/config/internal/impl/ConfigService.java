/*
 * Loads a configuration from an XML resource in the config bundle and answers global and
 * per-bundle property lookups from it. The constructor parses the file, then writes
 * environment-derived values (siteMinderDomain, f11, envName) back into the same ConfigProperties,
 * which later lookups read. Each single-value lookup tries the extension-point value first, then
 * an environment-qualified key such as "url.cert", then the plain key. After lookup it strips a
 * trailing ";N" flag and expands ${NAME} references through global lookups. Reads and writes of
 * configProperties go through the shared lock object, and a few timing values are stored only for
 * other callers.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.env.EnvObtainException;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.EnvProxy;
import com.zendanix.edge.platform.core.config.internal.impl.parsers.XmlConfigParser;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Class used to load the configuration settings,
 * handles access environment dependent config properties
 */
public class ConfigService implements IConfigService {

    private static final String DNSMAPPING_ENABLED = "dnsmapping.enabled";
    private static final String SSO_BUNDLE_NAME = "com.zendanix.edge.platform.core.sso";
    private static final String ENVPROV_BUNDLE_NAME = "com.zendanix.edge.platform.core.config.envprov";

    /**
     * Default config path.
     */
    private static final String DEFAULT_BACKUP_CONFIG_PATH = "conf/configuration.xml";

    /**
     * Separates bundle name from property name in extension-point keys, as in
     * "com.zendanix.edge.platform.core.sso|f11".
     */
    private static final String PROPERTY_PREFIX_SEPARATOR = "|";

    /**
     * logger reference
     */
    private static ILoggerService logger;

    /**
     * Parser strategy.
     */
    private XmlConfigParser configParser;

    /**
     * Path to active configuration file in backup location
     */
    private String backupConfigPath = DEFAULT_BACKUP_CONFIG_PATH;

    /**
     * Object to synchronize on
     */
    private final Object lock = new Object();

    /**
     * Config Properties.
     */
    private ConfigProperties configProperties = null;

    /**
     * Name of current active eposEnvironment. Is set in setActiveEposEnvironment.
     */
    private String activeEposEnvironement;
    
    /**
     * OK Pressed time
     */
    private long okPressedTime;
    

    /**
     * Platform init time.
     */
    private long platformInitTime;

    /**
     * SSL VPN launch client time.
     */
    private long sslVpnLaunchClientTime;

    /**
     * Parameterized constructor.
     * 
     * @param backupConfigPath relative path of the configuration file in this bundle, or null for the default
     */
    public ConfigService(String backupConfigPath)
            throws EnvObtainException {
        // A null argument keeps DEFAULT_BACKUP_CONFIG_PATH.
        if (backupConfigPath != null) {
            this.backupConfigPath = backupConfigPath;
        }
        if (configProperties == null) {
            configProperties = retrieveConfig();
        }
        // Must run before applyEnvironmentChanges, because that method reads properties through
        // getGlobalProperty, which logs through this logger.
        logger = Activator.getDefault().getLoggerService();
        applyEnvironmentChanges(configProperties);
    }

    /**
     * Retrieve ConfigProperties from configuration file or backup location.
     */
    private ConfigProperties retrieveConfig() {
        ConfigProperties config = null;
        config = obtainConfigFromBackup();
        return config;
    }

    /**
     * Parse the configuration from config file, uses strategy object.
     */
    private ConfigProperties obtainConfigFromBackup() {
        // The parser is built from one opened stream of the resource, and parse is then handed a
        // second, newly opened stream of the same path.
        InputStream is = Activator.getResourceAsStream("com.zendanix.edge.platform.core.config", backupConfigPath);
        configParser = new XmlConfigParser(is);
        is = Activator.getResourceAsStream("com.zendanix.edge.platform.core.config", backupConfigPath);
        configParser.parse(is);

        return configParser.getConfigProperties();
    }

    /**
     * Changes applied after retrieving environment. This includes setting f11 param and changing
     * siteMinderDomain param.
     * 
     * @param configProperties
     * @throws EnvObtainException
     */
    private void applyEnvironmentChanges(ConfigProperties configProperties) throws EnvObtainException {
        try {
            EnvProxy env = Activator.getEnvironmentExt();
            // siteMinderDomains holds alternating environment/domain pairs, parsed by
            // parsePropertyToMap; for example "prod,a.com,test,b.com" with environment "test"
            // gives "b.com".
            String envValue = getGlobalPropertyAsMap("siteMinderDomains").get(env.getEnvName());
            if (envValue == null) {
                // An environment with no domain entry stops construction, so every environment
                // name used must appear in siteMinderDomains.
                throw new EnvObtainException("Incorrect environment name: " + env.getEnvName());
            }
            configProperties.putGlobalProperty("siteMinderDomain", envValue);
            logger.info("Environment " + env.getEnvName() + " chosen, domain " + envValue);
            // The environment's f11 flag becomes a local property of the SSO bundle, so that
            // bundle reads it like any configured value.
            configProperties.putLocalProperty("f11", env.getF11Allowed().toString(), SSO_BUNDLE_NAME);

            // Stored so that buildEnvironmentSpecificKey can derive the environment suffix when no
            // active environment has been set.
            configProperties.putLocalProperty("envName", env.getEnvName(), "com.zendanix.edge.platform.core.config");
        } catch (ConfigKeyNotFoundException e) {
            throw new EnvObtainException(e);
        }
    }

    /**
     * Returns user property of specified key from Global group; an empty property if the key is
     * not present.
     * 
     * @param key
     * @return user property
     */
    @Override
    public UserProperty getUserProperty(String key) {
        try {
            // Reads with removeSuffix false so the ";N" flag survives and can be parsed; variables
            // are still expanded.
            String[] prop = getGlobalProperty(key, false).split(";");
            // The text before the first ";" is the value, and the second part disables the
            // property when it starts with "N": "foo" and "foo;Y" give enabled, "foo;N" gives
            // disabled.
            return new UserProperty(prop[0], prop.length == 1 ? true : !prop[1].startsWith("N"));
        } catch (ConfigKeyNotFoundException e) {
            // A missing key yields an empty, enabled property instead of an exception.
            return new UserProperty("", true);
        }
    }

    /**
     * Returns user property of specified key from local group of specific bundle; an empty
     * property if the key is not present.
     * 
     * @param key
     * @param bundleSymbolicName
     * @return user property
     */
    @Override
    public UserProperty getUserProperty(String key, String bundleSymbolicName) {
        try {
            String[] prop = getLocalProperty(key, bundleSymbolicName, false).split(";");
            return new UserProperty(prop[0], prop.length == 1 ? true : !prop[1].startsWith("N"));
        } catch (ConfigKeyNotFoundException e) {
            return new UserProperty("", true);
        }
    }

    /**
     * Returns value of specified key from Global group, throws ConfigKeyNotFoundException if key is
     * not present.
     * 
     * @param key
     * @return value
     * @throws ConfigKeyNotFoundException
     */
    @Override
    public String getGlobalProperty(String key) throws ConfigKeyNotFoundException {
        return getGlobalProperty(key, true);
    }

	/**
	 * The extension-point value wins over both file entries, and the environment-qualified key
	 * wins over the plain key; for example, with active environment "cert" and key "url",
	 * "url.cert" is tried before "url".
	 */
	private String getGlobalProperty(String key, boolean removeSuffix) throws ConfigKeyNotFoundException {
		String envSpecKey = buildEnvironmentSpecificKey(key, null);
        String value;
        synchronized (lock) {

            logger.finest("Attempting to get global '" + key + "' property from extensions");
            value = configProperties.getGlobalPropertyFromExtPoint(key);
            if (value == null) {
                logger.finest("Attempting to get global '" + envSpecKey + "' property");
                value = configProperties.getGlobalProperty(envSpecKey);
            }

            if (value == null) {
                logger.finest("Attempting to get global '" + key + "' property");
                value = configProperties.getGlobalProperty(key);
            }
        }

        if (value == null) {
            // The exception is also raised for an unknown ${NAME} during expansion, because
            // expandVariables resolves names through this method.
            throw new ConfigKeyNotFoundException("Global key \"" + key + "\" is missing!");
        }
        if (removeSuffix) {
        	// Removes the trailing ";N" flag only, as getLocalProperties does.
        	value=value.replaceAll(";N$", "");
        }
        return expandVariables(value);
	}

    /**
     * Returns value of specified key from local group of specific bundle, throws
     * ConfigKeyNotFoundException if key is not present.
     * 
     * @param key
     * @param bundleSymbolicName
     * @return value
     * @throws ConfigKeyNotFoundException
     */
    @Override
    public String getLocalProperty(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        return getLocalProperty(key, bundleSymbolicName, true);
    }

    /**
     * Same three-tier order as the global lookup, scoped to one bundle's local group.
     */
    public String getLocalProperty(String key, String bundleSymbolicName, boolean removeSuffix) throws ConfigKeyNotFoundException {

        String envSpecKey = buildEnvironmentSpecificKey(key, bundleSymbolicName);

        String value;
        synchronized (lock) {
            value = getPropertyforEnv(key, bundleSymbolicName, envSpecKey);
            // In environment "cert2" (any case), a key with no cert2 value falls back to the cert
            // value: for "url" the order is "url.cert2", "url", then "url.cert", "url".
            if (value == null && "cert2".equalsIgnoreCase(activeEposEnvironement)) {
                StringBuilder envSpecKeySB = new StringBuilder(key);
                envSpecKeySB.append(".cert");
                envSpecKey = envSpecKeySB.toString();

                value = getPropertyforEnv(key, bundleSymbolicName, envSpecKey);

                if (value != null) {
                    logger.info("Cert2 value of local '" + key + "' property for '" + bundleSymbolicName
                            + "' not configured. Using cert value.");
                }
            }
        }

        if (value == null) {
            throw new ConfigKeyNotFoundException("Local key \"" + key + "\" for bundle \"" + bundleSymbolicName
                    + "\" is missing!");
        }
        if (removeSuffix) {
            value=value.replaceAll(";N$", "");	
        }
        
        return expandVariables(value);
    }

    /**
     * The extension-point lookup uses the plain key, never envSpecKey, so an extension value
     * overrides environment-specific file entries.
     */
    private String getPropertyforEnv(String key, String bundleSymbolicName, String envSpecKey) {
        logger.finest("Attempting to get local '" + key + "' property for '" + bundleSymbolicName
                + "' bundle from extensions");
        String value = configProperties.getLocalPropertyFromExtPoint(key, bundleSymbolicName);

        if (value == null) {
            logger.finest("Attempting to get local '" + envSpecKey + "' property for '" + bundleSymbolicName + "' bundle");
            value = configProperties.getLocalProperty(envSpecKey, bundleSymbolicName);
        }

        if (value == null) {
            logger.finest("Attempting to get local '" + key + "' property for '" + bundleSymbolicName + "' bundle");
            value = configProperties.getLocalProperty(key, bundleSymbolicName);
        }

        return value;
	}
    
    @Override
    public Map<String, String> getLocalProperties(String bundleSymbolicName) {
        return getLocalProperties(bundleSymbolicName, true);
    }

    /**
     * Returns every local property of the bundle, file values first and extension-point values
     * overriding equal keys. No environment-specific key selection or ${NAME} expansion is done
     * here, so "url" and "url.cert" both appear as separate keys.
     */
    public Map<String, String> getLocalProperties(String bundleSymbolicName, boolean removeSuffix) {
        Map<String, String> map = new HashMap<String, String>();
        Properties props = configProperties.getLocalProperties(bundleSymbolicName);
        if (props != null) {
            @SuppressWarnings("unchecked")
            Enumeration<String> propertyNames = (Enumeration<String>) props.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String key = propertyNames.nextElement();
                String value = props.getProperty(key);
                map.put(key, value);
            }
        }
        map.putAll(getLocalPropertiesFromExtensionPoint(bundleSymbolicName));
        if (removeSuffix) {
        	removeSuffix(map);        	
        }
        return map;
    }

    /**
     * Uses endsWith rather than the regex of the single-value lookups, with the same effect:
     * "abc;N" becomes "abc", other values stay unchanged.
     */
    private void removeSuffix(Map<String, String> map) {
    	Set<Map.Entry<String, String>> entrySet = map.entrySet();
    	for (Map.Entry<String, String> entry : entrySet) {
			String v = entry.getValue();
			if (v.endsWith(";N")){
				// setValue on an entry is not a structural change, so the iteration over the
				// HashMap stays valid.
				entry.setValue(v.substring(0, v.length()-2));
			}
		}
	}

	/**
	 * Selects extension-point properties whose full name starts with "<bundle>|" and strips the
	 * prefix, so "com.zendanix.edge.platform.core.sso|f11" yields key "f11" for that bundle. The
	 * returned map is empty when no extension properties exist.
	 */
	private Map<String, String> getLocalPropertiesFromExtensionPoint(String bundleSymbolicName) {
        Map<String, String> map = new HashMap<>();

        String propertyNamePrefix = bundleSymbolicName + ConfigService.PROPERTY_PREFIX_SEPARATOR;
        Properties extPointProperties = configProperties.getPropertiesFromExtensionPoint();

        if (extPointProperties != null) {
            for (String fullPropertyName : extPointProperties.stringPropertyNames()) {
                if (fullPropertyName.startsWith(propertyNamePrefix)) {
                    // Cuts at the first separator, so a property name that itself contains "|"
                    // keeps the rest intact.
                    int propertyNameStart = fullPropertyName.indexOf(ConfigService.PROPERTY_PREFIX_SEPARATOR) + 1;
                    map.put(fullPropertyName.substring(propertyNameStart), extPointProperties.getProperty(fullPropertyName));
                }
            }
        } else {
            return map;
        }

        return map;
    }

    /**
     * Expands property that contains variables, i.e. ${VAR1}
     * 
     * @param prop
     * @return
     * @throws ConfigKeyNotFoundException
     */
    private String expandVariables(final String prop) throws ConfigKeyNotFoundException {
        String returnValue = prop;
        if (!returnValue.contains("${")) {
            return returnValue;
        } else {
            // Non-greedy, so "${a}-${b}" yields two matches "a" and "b" rather than one spanning
            // both.
            Pattern p1 = Pattern.compile("\\$\\{(.*?)\\}");
            Matcher m1 = p1.matcher(returnValue);

            // Match positions refer to the original text, so substrings are taken from this
            // unmodified copy while returnValue changes length after each replace.
            String copyForMatching = returnValue;
            while (m1.find()) {
                String found = copyForMatching.substring(m1.start(), m1.end());
                String key = found.substring(2, found.length() - 1);
                // Each name is resolved as a global property, with its suffix removed and its own
                // variables expanded recursively; replace swaps every occurrence, so
                // "${host}/a/${host}" with host "x" gives "x/a/x".
                returnValue = returnValue.replace(found, getGlobalProperty(key));
            }
            return returnValue;
        }

    }

    /**
     * Sets a dynamic property.
     * @param key
     * @param value
     */
    @Override
    public void setRuntimeProperty(final String key, final String value) {
        synchronized (lock) {
            // Runtime values live in the local group of the pseudo-bundle "dynamic", so they are
            // read back with getLocalProperty(key, "dynamic").
            configProperties.putLocalProperty(key, value, "dynamic");
        }
    }

    @Override
    public Long getGlobalPropertyAsLong(final String key) throws ConfigKeyNotFoundException {
        Long value = null;
        try {
            value = Long.parseLong(getGlobalProperty(key));
        } catch (NumberFormatException e) {
            // A value that is present but not numeric is reported with the same exception type as
            // a missing key, so callers handle both with one catch.
            throw new ConfigKeyNotFoundException("Cannot parse Long for property key " + key + " " + e.getMessage());
        }

        return value;
    }

    @Override
    public Long getLocalPropertyAsLong(final String key, final String bundleSymbolicName)
            throws ConfigKeyNotFoundException {
        Long value = null;
        try {
            value = Long.parseLong(getLocalProperty(key, bundleSymbolicName));
        } catch (NumberFormatException e) {
            throw new ConfigKeyNotFoundException("Cannot parse Long for property key " + key + " " + e.getMessage());
        }
        return value;
    }

    @Override
    public Boolean getGlobalPropertyAsBoolean(final String key) throws ConfigKeyNotFoundException {
        Boolean value = null;
        try {
            // Boolean.parseBoolean is true only for "true" in any case; any other present value
            // gives false.
            value = Boolean.parseBoolean(getGlobalProperty(key));
        } catch (NumberFormatException e) {
            throw new ConfigKeyNotFoundException("Cannot parse Boolean for property key " + key + " " + e.getMessage());
        }
        return value;
    }

    @Override
    public Boolean getLocalPropertyAsBoolean(final String key, final String bundleSymbolicName)
            throws ConfigKeyNotFoundException {
        Boolean value = null;
        try {
            value = Boolean.parseBoolean(getLocalProperty(key, bundleSymbolicName));
        } catch (NumberFormatException e) {
            throw new ConfigKeyNotFoundException("Cannot parse Boolean for property key " + key + " " + e.getMessage());
        }
        return value;
    }

    @Override
    public String getActiveEposEnvironment() {
        return activeEposEnvironement;
    }

    @Override
    public void setActiveEposEnvironment(String activeEposEnvironement) {
        this.activeEposEnvironement = activeEposEnvironement;
    }

    /**
     * With active environment "cert", key "url" becomes "url.cert". With no active environment
     * only the config bundle's own keys get a suffix, taken from its lowercased envName; global
     * and other-bundle lookups then use the plain key twice.
     */
    private String buildEnvironmentSpecificKey(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
        StringBuilder sb = new StringBuilder(key);

        if (activeEposEnvironement != null) {
            sb.append(".");
            sb.append(activeEposEnvironement);
        } else {
            if ("com.zendanix.edge.platform.core.config".equals(bundleSymbolicName)) {
                sb.append(".");
                // If envName is not found the helper returns null, which StringBuilder appends as
                // the text "null", producing a key such as "url.null".
                sb.append(getActiveEposEnvironement());

            }
        }

        return sb.toString();
    }

    private String getActiveEposEnvironement() throws ConfigKeyNotFoundException {
        // Reads envName through the local lookup chain with an empty environment key, which avoids
        // calling buildEnvironmentSpecificKey again.
        String envName = getPropertyforEnv("envName", "com.zendanix.edge.platform.core.config", "");
        return convertToLowerCase(envName);
    }

    private String convertToLowerCase(String name) {
        // Upper-casing then lower-casing under Locale.ROOT yields a locale-independent lowercase
        // form, so "CERT" and "Cert" both become "cert".
        return name != null ? name.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT) : null;
    }

    @Override
    public Map<String, String> getGlobalPropertyAsMap(final String key) throws ConfigKeyNotFoundException {
        String property = getGlobalProperty(key);
        return parsePropertyToMap(property);

    }

    @Override
    public Map<String, String> getLocalPropertyAsMap(final String key, final String bundleSymbolicName)
            throws ConfigKeyNotFoundException {
        String property = getLocalProperty(key, bundleSymbolicName);
        return parsePropertyToMap(property);
    }

    /**
     * Splits on commas and pairs alternating elements as key and value in input order: "a,1,b,2"
     * gives {a=1, b=2}. A trailing unpaired element such as the "c" in "a,1,c" is dropped, and a
     * repeated key keeps its last value.
     */
    private Map<String, String> parsePropertyToMap(String property) {
        Map<String, String> result = new LinkedHashMap<>();
        String[] array = property.split(",");
        String key = null;
        for (String s : array) {
            if (key == null) {
                key = s;
            } else {
                result.put(key, s);
                key = null;
            }
        }

        return result;
    }

    @Override
    public long getOkPressedTime() {
        return okPressedTime;
    }

    @Override
    public void setOkPressedTime(long okPressedTime) {
        this.okPressedTime = okPressedTime;
    }

    @Override
    public long getPlatformInitTime() {
        return platformInitTime;
    }

    @Override
    public void setPlatformInitTime(long platformInitTime) {
        this.platformInitTime = platformInitTime;
    }

    @Override
    public long getSslVpnLaunchClientTime() {
        return sslVpnLaunchClientTime;
    }

    @Override
    public void setSslVpnLaunchClientTime(long sslVpnLaunchClientTime) {
        this.sslVpnLaunchClientTime = sslVpnLaunchClientTime;
    }
    
    protected Bundle getEnvBundle(String env) {
        // For env "cert" this looks up "com.zendanix.edge.platform.core.config.envprov.cert".
        return Platform.getBundle(ENVPROV_BUNDLE_NAME + "." + env);
    }
    
    /**
     * Checks if DNS mapping is enabled
     * 
     * @return true if enabled otherwise false
     */
    public boolean isDNSMappingEnabled() {
        // A missing dnsmapping.enabled key counts as disabled; any value other than "true" is also
        // false.
        boolean isDNSMappingEnabled = false;
        try {
            isDNSMappingEnabled = getLocalPropertyAsBoolean(DNSMAPPING_ENABLED,
                    "com.zendanix.edge.platform.core.config");
        } catch (ConfigKeyNotFoundException e) {
            isDNSMappingEnabled = false;
        }
        return isDNSMappingEnabled;
    }
}
