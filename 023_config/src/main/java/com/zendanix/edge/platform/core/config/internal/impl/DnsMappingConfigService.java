/*
 * Wraps another configuration service and rewrites URL-valued properties through the DNSMapping
 * library. Construction reads the dnsmapping.* keys of the config bundle into a Properties object
 * and passes it to DNSMapping.configure. String and map lookups then run each http or https value
 * whose host appears in dnsmapping.hosts through DNSMapping.getURLMapping, keeping the original
 * value on any failure. Typed, user-property and timing calls go straight to the wrapped service
 * unchanged. Mapping lookups cast the wrapped service to ConfigService to read the enabled flag,
 * so it must be that class.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.env.EnvObtainException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.jsapi.util.DNSMapping;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DnsMappingConfigService implements IConfigService {

	private static final String DNSMAPPING_SSL_PORTS = "dnsmapping.sslPorts";
	private static final String DNSMAPPING_RETURN_VALID_HOSTNAME = "dnsmapping.returnValidHostname";
	private static final String DNSMAPPING_HOSTS = "dnsmapping.hosts";
	private static ILoggerService logger = Activator.getDefault().getLoggerService();
	private IConfigService parentService;


	public DnsMappingConfigService(IConfigService service) throws EnvObtainException {
		parentService = service;
		logger.info("DNS Mapping enabled, configuring JCSAPI library");
		configureDNSMapping();
	}
	
	/**
	 * For hosts "a.com,b.com", a.com maps to the value of dnsmapping.host0 and b.com to
	 * dnsmapping.host1, each also with a "_mappingMode" entry. Empty entries are skipped but keep
	 * their index, so in "a.com,,b.com" b.com uses dnsmapping.host2. Missing keys become empty
	 * strings through getPropertyValue.
	 */
	protected Properties configureDNSMapping() {
		Properties conf = new Properties();
		conf.setProperty("jsapi.dnsmapping", "true");
		conf.setProperty("jsapi.dnsmapping.sslPorts", getPropertyValue(DNSMAPPING_SSL_PORTS));
		conf.setProperty("jsapi.dnsmapping.returnValidHostname", getPropertyValue(DNSMAPPING_RETURN_VALID_HOSTNAME));
		String dnsMappingHosts = getDNSMappingHosts();
		if (dnsMappingHosts != null) {
			conf.setProperty("hosts", dnsMappingHosts);
			String[] hostsArray = parseHostsValue(dnsMappingHosts);
			for (int i = 0; i < hostsArray.length; i++) {
				String host = hostsArray[i];
				if (host.length() > 0) {
					conf.setProperty(host, getPropertyValue("dnsmapping.host" + i));
					conf.setProperty(host + "_mappingMode", getPropertyValue("dnsmapping.host" + i + "_mappingMode"));
				}
			}
		}
		
		// The copy is taken before DNSMapping.configure receives conf, so the returned Properties
		// is a separate object from the one handed to the library.
		Properties copyConfig = copyConfig(conf);
		logger.info("Configuring DNSMapping class with: " + conf);
		DNSMapping.configure(conf);
		return copyConfig;
	}
	
	private Properties copyConfig(Properties conf) {
		Properties confCopy = new Properties();
		confCopy.putAll(conf);
		return confCopy;
	}

	private String[] parseHostsValue(String hosts) {
		return hosts.split(",");
	}

	private String getPropertyValue(String propertyKey) {
		try {
			// Goes through this wrapper's own getLocalProperty, so the value passes through
			// processProperty before use.
			return getLocalProperty(propertyKey, "com.zendanix.edge.platform.core.config");
		} catch (ConfigKeyNotFoundException e) {
			return "";
		}		
	}

	@Override
	public String getLocalProperty(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
		return processProperty(parentService.getLocalProperty(key, bundleSymbolicName));
	}

	@Override
	public Map<String, String> getLocalPropertyAsMap(String key, String bundleSymbolicName)
			throws ConfigKeyNotFoundException {
		Map<String, String> map = parentService.getLocalPropertyAsMap(key, bundleSymbolicName);
		processPropertiesMap(map);
		return map;
	}

	@Override
	public String getGlobalProperty(String key) throws ConfigKeyNotFoundException {
		return processProperty(parentService.getGlobalProperty(key));
	}

	@Override
	public Map<String, String> getGlobalPropertyAsMap(String key) throws ConfigKeyNotFoundException {
		Map<String, String> map = parentService.getGlobalPropertyAsMap(key);
		processPropertiesMap(map);
		return map;
	}

	@Override
	public Map<String, String> getLocalProperties(String bundleSymbolicName) {
		Map<String, String> map = parentService.getLocalProperties(bundleSymbolicName);
		processPropertiesMap(map);
		return map;
	}

	/**
	 * Edits the map returned by the wrapped service in place, only replacing values of existing
	 * keys, and the callers return that same map.
	 */
	private void processPropertiesMap(Map<String, String> map) {
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String entryKey = entry.getKey();
			String entryValue = entry.getValue();
			String processedProperty = processProperty(entryValue);
			if (!entryValue.equals(processedProperty)) {
				map.replace(entryKey, processedProperty);
			}
		}
	}

	private String processProperty(String propValue) {
		// Only http and https values are candidates, matched case-insensitively; other strings are
		// returned untouched.
		if (propValue.toLowerCase().startsWith("http://") || propValue.toLowerCase().startsWith("https://")) {
			try {
				URL url = new URL(propValue);
				String host = url.getHost();
				// A substring test against the raw comma-separated host list text, not a
				// comparison with each entry, so host "a.com" also matches a list containing
				// "beta.com".
				if (getDNSMappingHosts().contains(host)) {
					propValue = getDNSMapping(propValue, host);
				}
			} catch (MalformedURLException e) {
				logger.finest("Invalid URL configured", e);
			}  catch (Exception e) {
				logger.info("Could not process correctly the property: " + propValue + 
						", returning original: "+ propValue);
				logger.fine("Could not process correctly the property: " + propValue + 
						", returning original: "+ propValue, e);
			}
		}
		return propValue;
	}

	private String getDNSMapping(String urlString, String host) {
		logger.info("Found: " + host + " host to check DNS mapping, checking URL: " + urlString);
		try {
			String urlMapping = getJCSAPIMapping(urlString);
			if (urlMapping != null) {
				logger.info("Returning mapped URL: " + urlMapping);
				return urlMapping;
			} else {
				logger.info("Mapped URL is null, returning origin: " + urlString);
			}
		} catch(Error e) {
			logger.info("Could not process the URL: " + urlString + " origin: " + urlString + "will be returned");
			logger.fine("Could not process the URL: " + urlString + " origin: " + urlString
					+ "will be returned", e); 
		}
		return urlString;
	}

	protected String getJCSAPIMapping(String urlString) {
		// The proxy is set up only when dnsmapping.enabled is true, but the mapping lookup below
		// runs in both cases.
		boolean isDNSMappingEnabled = ((ConfigService)parentService).isDNSMappingEnabled();
		if (isDNSMappingEnabled) {
			try {
				setUpProxy(new URL(urlString));
			} catch (MalformedURLException e) {
				logger.severe("Can't setup DNSMapping proxy for URL: "+ urlString, e);
			}
		}
		return DNSMapping.getURLMapping(urlString);
	}

	private String getDNSMappingHosts() {
		try {
			// Reads from the wrapped service directly, so the host list itself is never passed
			// through URL mapping; a missing key gives an empty string that matches no host.
			return parentService.getLocalProperty(DNSMAPPING_HOSTS, "com.zendanix.edge.platform.core.config");
		} catch (ConfigKeyNotFoundException e) {
			return "";
		}
	}

	protected void setUpProxy(URL url) {
		// The proxy chosen for this URL is set on DNSMapping before getURLMapping runs, so each
		// lookup uses the proxy of the URL being mapped.
		Proxy proxy = Activator.getDefault().getProxyMappingService().getProxyObject(url);
		logger.fine("Setting DNSMapping url: "+ url + " - proxy: "+ proxy);
		DNSMapping.setProxy(proxy);
		
	}

	/**
	 * Typed getters are delegated without URL processing, so a URL read as Long or Boolean is
	 * never rewritten.
	 */
	@Override
	public Long getLocalPropertyAsLong(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
		return parentService.getLocalPropertyAsLong(key, bundleSymbolicName);
	}

	@Override
	public Boolean getLocalPropertyAsBoolean(String key, String bundleSymbolicName) throws ConfigKeyNotFoundException {
		return parentService.getLocalPropertyAsBoolean(key, bundleSymbolicName);
	}

	@Override
	public Long getGlobalPropertyAsLong(String key) throws ConfigKeyNotFoundException {
		return parentService.getGlobalPropertyAsLong(key);
	}

	@Override
	public Boolean getGlobalPropertyAsBoolean(String key) throws ConfigKeyNotFoundException {
		return parentService.getGlobalPropertyAsBoolean(key);
	}

	@Override
	public void setRuntimeProperty(String key, String value) {
		parentService.setRuntimeProperty(key, value);		
	}

	@Override
	public String getActiveEposEnvironment() {
		return parentService.getActiveEposEnvironment();
	}

	@Override
	public void setActiveEposEnvironment(String value) {
		parentService.setActiveEposEnvironment(value);		
	}

	@Override
	public long getOkPressedTime() {
		return parentService.getOkPressedTime();
	}

	@Override
	public void setOkPressedTime(long okPressedTime) {
		parentService.setOkPressedTime(okPressedTime);
	}

	@Override
	public long getPlatformInitTime() {
		return parentService.getPlatformInitTime();
	}

	@Override
	public void setPlatformInitTime(long platformInitTime) {
		parentService.setPlatformInitTime(platformInitTime);
	}

	@Override
	public long getSslVpnLaunchClientTime() {
		return parentService.getSslVpnLaunchClientTime();

	}

	@Override
	public void setSslVpnLaunchClientTime(long sslVpnLaunchClientTime) {
		parentService.setSslVpnLaunchClientTime(sslVpnLaunchClientTime);

	}

	@Override
	public UserProperty getUserProperty(String key) {
		return parentService.getUserProperty(key);
	}

	@Override
	public UserProperty getUserProperty(String key, String bundleSymbolicName) {
		return parentService.getUserProperty(key, bundleSymbolicName);
	}
}
