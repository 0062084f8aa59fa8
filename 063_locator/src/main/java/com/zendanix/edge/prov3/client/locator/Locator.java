package com.zendanix.edge.prov3.client.locator;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;

/**
 * Finds and reads the environment-specific ".locator" properties file from the well-known Windows
 * or mac directories.
 */
public class Locator {
    
    public static final String COM_SABRE_EDGE_PREFERENCES_LOCATION = "com.zendanix.edge.prov.client.customizer.userpreferences.location.override";
    public static final String SE_LOCATOR_PROFILES_PROPERTY = "com.zendanix.edge.profiles.location";
    public static final String USER_PROFILE_ENVIRONMENT_VARIABLE = "%USERPROFILE%";
    
    /*
     * File name prefix are for Abacus
     */
    public static final String FALLBACK_LOCATOR_NAME_PREFIX = ".abacusworkspace";
    
    public static final String PREFERENCES_DIRECTORY_NAME_PREFIX = "Sabre Red Workspace";
    
    public static final String FALLBACK_PREFERENCES_DIRECTORY_NAME_PREFIX = "Abacus WorkSpace";
    
    private static final String DEFAULT_LOCATORS_DIR_WIN = "C:\\Windows";
    
    private static final String DEFAULT_LOCATORS_DIR_MAC = "/Users/Shared";

    public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_ABACUS = ".abacusworkspace%s.locator";
    public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED = ".sabreredworkspace%s.locator";
    public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY = ".agencyworkspace%s.locator";

    private static Properties properties; // track singleton properties instance

    /**
     * Resolved when the class loads, so Locator must not be loaded before the bundle has started.
     */
    @SuppressWarnings("rawtypes")
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
    private static boolean isPropertiesLoaded = false; // flag to track singleton properties instance
	
	private IProfileService.EPOS_ENV_ENUM env;
	
	/**
	 * Takes the environment from the profile service, so this constructor also needs the bundle
	 * started.
	 */
	public Locator(){
		env = Activator.getDefault().getProfileService().getEposEnvironment();
	}
	
	public Locator(IProfileService.EPOS_ENV_ENUM env){
		this.env = env;
	}

    /**
     * Returns singleton instance of locator properties
     *
     * @return
     */
    public Properties getProperties() {
    	// The cache is static, so the first load serves every Locator whatever its env. A null
    	// result (no file found) is cached too and never retried.
    	if(!isPropertiesLoaded){
    		properties = loadLocatorProperties();
    		isPropertiesLoaded = true;
    	}
    	return properties;
    }

    /**
     * Load properties defined in locator file
     * primaryPath will be /Users/Shared (mac, Linux) or %SystemRoot% (windows)
     *
     * @return
     */
    public Properties loadLocatorProperties() {
		// Outside Windows, primary and secondary are both /Users/Shared, so the secondary search
		// is skipped. On Windows, %SystemRoot% is primary and C:\Windows is secondary.
		Properties loactorProperties = null;
		if(!isWindows()){
		   loactorProperties = loadLocatorProperties(DEFAULT_LOCATORS_DIR_MAC, DEFAULT_LOCATORS_DIR_MAC);
		} else {
		   loactorProperties = loadLocatorProperties(System.getenv("SystemRoot"), DEFAULT_LOCATORS_DIR_WIN);
		}
		return loactorProperties;
    }
    
    private boolean isWindows(){
    	// Any OS other than "win32" keeps its locator files in /Users/Shared, as on mac.
    	return Platform.getOS().contentEquals(Platform.OS_WIN32);
    }
    
    protected Properties loadLocatorProperties(String primaryPath, String secondaryPath) {
        Properties props = null;
        Path loctorPath = getLocatorFileName(primaryPath, secondaryPath);

        // Returns null when no file is found. A file that fails to read gives an empty Properties
        // instead.
        if (loctorPath != null && Files.exists(loctorPath)) {
            props = new Properties();
            try {
				List<String> lines = FileUtils.readLines(loctorPath.toFile());
				for (String line : lines) {
					// Each line is loaded on its own, so only lines whose first '=' comes after at
					// least one character are kept. Lines using ':' or a space as the separator
					// are dropped, and a line ending in a backslash is not joined to the next.
					if(line.indexOf("=") > 0){
						try {
							props.load(new StringReader(line));
						} catch (IllegalArgumentException e) {
							logger.warning("Can not load line: " + line, e);
						}
					}
				}
			} catch (IOException e) {
				logger.warning("Locator file cannot be read", e);
			}
        }
        return props;
    }

    String getWinProgramData(){
    	return System.getenv("ProgramData");
    }
    
    /**
     * Stops at the first file that exists. On Windows it tries the agency file in %ProgramData%,
     * then in c:\ProgramData; elsewhere, the agency file in primaryPath. Next it tries the Sabre Red
     * file in primary then secondary, then the Abacus file in primary then secondary. Secondary is
     * skipped when it equals primary. Returns null if none exists.
     */
    protected Path getLocatorFileName(String primaryPath, String secondaryPath) {
            Path locatorPath = null;
            String env = getEnvWithPrefix();
            if(this.isWindows()){
            	// program data exists in windows only
            	if(getWinProgramData() != null){
            		locatorPath = Paths.get(getWinProgramData(), 
        					String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env));
            	}
            	if (locatorPath == null || !Files.exists(locatorPath)) {
            		// Also reached when ProgramData is unset, since equalsIgnoreCase(null) is
            		// false.
            		if (!("C:\\ProgramData").equalsIgnoreCase(getWinProgramData())) {
                		locatorPath = Paths.get("c:\\ProgramData", 
    							String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env));
            		}
            	}
            } else {
            	locatorPath = Paths.get(primaryPath, 
    					String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY, env));
            }
    		if(locatorPath == null || !Files.exists(locatorPath)){
            	locatorPath = Paths.get(primaryPath, 
    					String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED, env));
            }
    		// fall back to the secondary dir
    		if ((locatorPath == null || !Files.exists(locatorPath)) && !primaryPath.equals(secondaryPath) && secondaryPath != null) {
    			locatorPath = Paths.get(secondaryPath,
    					String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED, env));
    		}
    		if(locatorPath == null || !Files.exists(locatorPath)){
                locatorPath = Paths.get(primaryPath, 
    					String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_ABACUS, env));
            }
    		// fall back to the secondary dir
    		if ((locatorPath == null || !Files.exists(locatorPath)) && !primaryPath.equals(secondaryPath) && secondaryPath != null) {
                locatorPath = Paths.get(secondaryPath,
                		String.format(LOCATOR_TEMPLATE_FILE_NAME_FORMAT_ABACUS, env));
            }
            // log
            if (!Files.exists(locatorPath)) {
            	logger.info("Locator file not found after searching all possible locations.");
                locatorPath = null;
            } else {
                logger.info("Locator file path is: " + locatorPath);
            }
            return locatorPath;
    }

	protected String getLocatorFilePrefix() {
		IBrandingService brandingService = Activator.getDefault().getBrandingService();
		String locatorFilePrefix = brandingService.getVariable("locator_file_prefix");
		if (locatorFilePrefix == null) {
			locatorFilePrefix = ".sabreredworkspace";
		}
		return locatorFilePrefix;
	}

	
	/**
	 * null or INT gives "-INT0", PROD gives "", and any other value gives "-" plus its name. For
	 * example, INT yields ".sabreredworkspace-INT0.locator" and PROD yields
	 * ".sabreredworkspace.locator".
	 */
	public String getEnvWithPrefix(){
		 String envWithPrefix = "";
		 if(env == null || env.equals(IProfileService.EPOS_ENV_ENUM.INT)){
			 envWithPrefix="-INT0";
		 } else if (!env.equals(IProfileService.EPOS_ENV_ENUM.PROD)){
			 envWithPrefix="-"+env.toString();
		 } 
		 return envWithPrefix;
	}

}
