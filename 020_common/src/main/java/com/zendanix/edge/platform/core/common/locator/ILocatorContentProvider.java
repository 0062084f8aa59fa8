package com.zendanix.edge.platform.core.common.locator;

import java.util.List;
import java.util.Properties;

/**
 * Gives the locator file in two forms: raw lines and parsed key/value properties.
 */
public interface ILocatorContentProvider {
	/**
	 * Method returns locator file content
	 * 
	 * @return locator file line by line in List<String> format
	 */
	List<String> getLocatorContent();

	/**
	 * Method returns loaded locator's properties
	 * 
	 * @return loaded locator's properties or empty Properties object {@link Properties#isEmpty()} if unable to get the properties
	 */
	Properties getLocatorProperties();
}
