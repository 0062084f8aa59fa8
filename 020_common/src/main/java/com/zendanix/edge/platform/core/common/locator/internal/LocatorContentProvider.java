/*
 * Finds a locator file and exposes it both as raw lines and as parsed properties. The directory
 * comes from the operating system, and the name comes from an override system property or from the
 * branding prefix plus an environment suffix taken from the application arguments. Each view is
 * read on first request and cached for the life of the instance. A read failure is logged and
 * cached as an empty list or an empty Properties, so it is not retried. getLocatorDir and
 * getApplicationArguments are protected so subclasses can supply another directory or argument
 * list.
 */
package com.zendanix.edge.platform.core.common.locator.internal;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

public class LocatorContentProvider implements ILocatorContentProvider {
	/**
	 * System property whose value, when set, replaces the whole computed file name.
	 */
	private final static String PULSE_LOCATOR_PROPERTY = "com.genuitec.pulse.client.locator.file.override";
	private final static ILoggerService logger = Activator.getDefault().getLoggerService();

	private final static String DEFAULT_LOCATORS_DIR_WIN = System.getenv("WINDIR");
	private final static String DEFAULT_LOCATORS_DIR_MAC = File.separator + "Users" + File.separator + "Shared";
	private final static String LOCATOR_EXTENSION = ".locator";
	
	private final IBrandingService brandingService;

	/**
	 * Null until the first getLocatorContent call, and never null afterwards.
	 */
	private List<String> content;
	private Properties properties;

	public LocatorContentProvider(IBrandingService brandingService) {
		this.brandingService = brandingService;
	}

	@Override
	public List<String> getLocatorContent() {
		if (content == null) {
			fetchLocatorContent();
		}
		return content;
	}

	private void fetchLocatorContent() {
		this.content = new ArrayList<>();
		try {
			content.addAll(Files.readAllLines(getLocatorPath()));
		} catch (IOException e) {
			logger.info("Unable to get locator's file content");
		}
	}

	@Override
	public Properties getLocatorProperties() {
		if (properties == null) {
			fetchLocatorProperties();
		}
		return properties;
	}
	
	/**
	 * The finally block stores the Properties object even when loading fails, giving callers the
	 * empty object the interface promises.
	 */
	private void fetchLocatorProperties() {
		try {
			Properties properties = new Properties();

			try (InputStream is = Files.newInputStream(getLocatorPath());) {
				properties.load(is);
			} catch (IOException e) {
				logger.info("Unable to load properties from locator");
			} finally {
				this.properties = properties;
			}
		} catch (Throwable t) {
			throw t;
		}
	}
	
	private Path getLocatorPath() {
		 return Paths.get(
					getLocatorDir(),
					getLocatorFileName()
			);
	}
	
	protected String getLocatorDir() {
		// determine the OS. If it is windows, the locator
		// is stored in the Windows directory, otherwise
		// it can be found in the shared users directory
		String locatorDir = "";
		String osName = System.getProperty("os.name");
		// Any os.name containing "windows", in any case, selects the directory in the WINDIR
		// environment variable. Every other system uses /Users/Shared.
		if (osName.toUpperCase().contains("WINDOWS")) {
			locatorDir =  DEFAULT_LOCATORS_DIR_WIN;
		} else {
			locatorDir = DEFAULT_LOCATORS_DIR_MAC;
		}
		logger.fine("Returning locator dir: " + locatorDir);
		return locatorDir;
	}
	
	private String getLocatorFileName() {
		Optional<String> oldProvLocatorFileName = Optional.ofNullable(System.getProperty(PULSE_LOCATOR_PROPERTY));

		// The computed name is built only when the override property is absent.
		return oldProvLocatorFileName.orElseGet(() -> {
			String locatorPrefix = getBrandingService().getVariable("locator_file_prefix");
			String envString = getEnvString();

			// For example, prefix "p" with --edge.env=QA gives "p-QA.locator", and with no env
			// argument it gives "p.locator".
			String locatorFileName = locatorPrefix + envString + LOCATOR_EXTENSION;
			logger.fine("Returning locator filename: " + locatorFileName);
			return locatorFileName;
		});
	}
	
	/**
	 * The service handed in, else the one registered by now: this bundle may be started before the
	 * branding bundle has registered its service.
	 */
	private IBrandingService getBrandingService() {
		return brandingService != null ? brandingService : Activator.getDefault().getBrandingService();
	}

	private static final String VALUE_GROUP_NAME = "value";
	private static final Pattern ENV_ARG_PATTERN = Pattern.compile(String.format("--edge\\.env(\\.org)?=(?<%s>.*)", VALUE_GROUP_NAME));

	private String getEnvString() {
		// Of the arguments containing "edge.env", the first one containing "edge.env.org" wins; if
		// there is none, the last one wins. For ["--edge.env=QA", "--edge.env.org=X"] the reduce
		// yields the second.
		Optional<String> env = Arrays.asList(getApplicationArguments()).stream()
				.filter(arg -> arg.contains("edge.env"))
				// the reduce logic is to prioritize the org env property
				.reduce((result, element) -> result.contains("edge.env.org") ? result : element);
		// The chosen argument must match the whole pattern. If there is no such argument, or it
		// does not match, the value falls back to "PROD".
		String envString = env.map(ENV_ARG_PATTERN::matcher)
				.filter(Matcher::matches)
				.map(matcher -> matcher.group(VALUE_GROUP_NAME))
				.orElse("PROD");

		// "INT" maps to "-INT0", "PROD" to no suffix, and anything else to "-" plus the value, so
		// "QA" becomes "-QA".
		if (envString.equals("INT")) {
			envString = "-INT0";
		} else if (envString.equals("PROD")) {
			envString = "";
		} else {
			envString = "-".concat(envString);
		}
		
		return envString;
	}

	protected String[] getApplicationArguments() {
		return Platform.getApplicationArgs();
	}
}
