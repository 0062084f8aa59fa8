/*
 * Sets up Log4j at startup. It prefers the log4j2.xml found at the classpath root and otherwise
 * falls back to Log4j's default configuration with the root level at INFO. The boolean result
 * tells the caller which path was taken.
 */
package com.zendanix.edge.prov2.client.launcher.log4j;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;

public final class Log4jLoggerInitializer {

	private static final String LOG4J_CONFIG_RESOURCE_PATH = "/log4j2.xml";


	private Log4jLoggerInitializer() {
		// There is no need to instantiate a class with only static methods.
	}

	private static final Logger logger = LogManager.getLogger(Log4jLoggerInitializer.class);
        
	/**
	 * Configure the log4j with default configuration or by configuration file
	 * @return boolean, TRUE if configuration with file is used  
	 */
	public static boolean configureLog4j() {
		try (InputStream log4jConfigInputStream = Log4jLoggerInitializer.class.getResourceAsStream(LOG4J_CONFIG_RESOURCE_PATH)) {
			if (log4jConfigInputStream == null) {
				// A missing resource becomes an IOException so that it takes the same fallback
				// branch as a read failure.
				throw new IOException("Resource " + LOG4J_CONFIG_RESOURCE_PATH + " not found on classpath");
			}
			ConfigurationSource configurationSource = new ConfigurationSource(log4jConfigInputStream);
			Configurator.initialize(null, configurationSource);
			logger.info("Log4J configured using log4j2.xml file from plugin's resources");
			return true;
		} catch (IOException e) {
			// The fallback is installed before the warnings are logged, so those messages go
			// through a working configuration.
			Configurator.initialize(new DefaultConfiguration());
			Configurator.setRootLevel(Level.INFO);
			logger.warn("Exception occurred while configuring log4j using config file",e);
			logger.warn("Log4J configured with DefaultConfiguration");
		}
		return false;
	}
}
