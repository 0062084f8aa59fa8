/*
 * Loads the properties file named by a properties extension from its contributing bundle, on the
 * first call to getProperties, and keeps the result for later calls.
 */
package com.zendanix.edge.platform.core.config.internal.ext.proxies;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionUtils;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesProxy extends AbstractExtensionProxy {
	
	private static final String EXT_ATTR_FILE = "file";
	
	private Properties properties;
	
	public PropertiesProxy(IConfigurationElement element) {
		super(element);
	}
	
	public Properties getProperties() throws ExtensionProcessingException{
		
		checkedInit();
		return properties;
	}
	
	private void checkedInit() throws ExtensionProcessingException{
		
		// Loading happens only while nothing is cached, so a failed load leaves properties null
		// and the next call tries again.
		if (properties == null){
			init();
		}
	}

	private void init() throws ExtensionProcessingException {
	    String file = getElement().getAttribute(EXT_ATTR_FILE);
		String bundleName = ExtensionUtils.getContributorName(getElement());

		try{
			InputStream in = ExtensionUtils.getResource(bundleName, file);
			Properties loaded = new Properties();
			loaded.load(in);
			// Assigned only after load succeeds, so a partly read file is never cached.
			properties = loaded;
		}
		catch(Exception e){
			// Any exception from getting or reading the resource is rethrown with the bundle and
			// file path in its message.
			throw new ExtensionProcessingException("Unable to open or read file: " + bundleName + "/" + file, e);
		}
    }
}
