/*
 * Launches an Equinox OSGi application from a p2 profile directory in one of two modes: a launcher
 * profile or a user profile. Each mode builds extra "--key=value" arguments from the incoming
 * args, system properties and the configurator, and merges them over the originals.
 * launchApplication then deletes stale eclipse.ini and Eclipse.app entries, compares config.ini
 * plug-ins with the profile.gz units, rewrites config.ini when managed properties differ, copies
 * its properties into system properties, and runs Equinox Main in-process. JVM system properties
 * are the shared state: the bot port and stop flag, the agent pcc and id used for the profile
 * path, and the exit code and exit data read after a run. When the user application exits with the
 * relaunch code, a new OS process is started from the exit data once the executable name passes a
 * pattern check.
 */
package com.zendanix.edge.prov2.client.launcher;

import com.zendanix.edge.prov2.client.launcher.config.DefaultAppLauncherConfigurator;
import com.zendanix.edge.prov2.client.launcher.config.EnvironmentConfigurator;
import com.zendanix.edge.prov2.client.launcher.config.lang.OsgiLangExtractor;
import com.zendanix.edge.prov2.client.launcher.util.OsgiBundlesUtils;
import com.zendanix.edge.prov2.client.launcher.util.ProfileIntegrity;
import com.zendanix.edge.prov2.client.launcher.util.SecurePathValidator;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.ConfigIniUnitsParseResult;
import com.zendanix.edge.prov2.client.launcher.util.parsers.configini.ConfigIniUnitsParser;
import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.ProfileGzUnitsParser;
import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.equinox.launcher.Main;

public class OsgiProfileLauncherImpl implements OsgiProfileLauncher {
    private static Logger logger = LogManager.getLogger(OsgiProfileLauncherImpl.class);
    private static final String OSGI_FRAMEWORK_PROP                                     = "osgi.framework";
    private static final String OSGI_INSTANCE_AREA_PROP                                 = "osgi.instance.area";
    private static final String OSGI_CUSTOM_SHUTDOWN_PROP                               = "osgi.custom.shutdown";
    private static final String ECLIPSE_P2_DATA_AREA_PROP                               = "eclipse.p2.data.area";
    private static final String ECLIPSE_PRODUCT_PROP                                    = "eclipse.product";
    private static final String ECLIPSE_APPLICATION_PROP                                = "eclipse.application";
    private static final String OSGI_CONFIGURATION_AREA_PROP                            = "osgi.configuration.area";
    private static final String MANIFEST_LOCALIZATION_PREFIX                            = "com.zendanix.edge.branding.manifestLocalizationPrefix";
    private static final String EDGE_EPOS_ENVIRONMENT_PROP                              = "edge.epos.environment";
    /**
     * Used as a map key with an empty value, so getCustomArgs appends it as a bare flag; it has no
     * '=' and so never removes an existing argument.
     */
    private static final String SHOW_SPLASH_ARG                                         = "-showSplash";
    private static final String OSGI_SPLASH_LOCATION                                    = "osgi.splashLocation";
    private static final String EQUINOX_LAUNCHER_SPLASH_LOCATION                        = "org.eclipse.equinox.launcher.splash.location";
    private static final String EDGE_LAUNCHER_APPLICATION                               = "com.zendanix.edge.app.launcherApplication";
    private static final String EDGE_CLI_LAUNCHER_APPLICATION                           = "com.zendanix.edge.app.cliLauncherApplication";
    private static final String EDGE_USER_APPLICATION                                   = "com.zendanix.edge.app.application";
    /**
     * Cleared after the launcher profile returns, so a later launch in this JVM does not start
     * with the previous value.
     */
    private static final String PROP_EXIT_CODE                                          = "eclipse.exitcode";
    /**
     * Read by getEdgeParameter after the user application stops; it holds newline-separated
     * "--key=value" lines that seed the restart command.
     */
    private static final String PROP_EXIT_DATA                                          = "eclipse.exitdata";

    // Arguments carrying session tokens; their values are masked before logging
    private static final String[] SENSITIVE_ARG_PREFIXES = {"--edge.sm=", "--edge.srt=", "--edge.atk=", "--edge.auth.uri="};

    /**
     * Supplies directories, p2 data area URIs, config.ini loading and branding values; every
     * launch path depends on it, so it must be set before either launch method is called.
     */
    private DefaultAppLauncherConfigurator appConfigurator;

    private final OsgiLangExtractor osgiLangExtractor = new OsgiLangExtractor();

    /**
     * Regular expressions for validateRestartCommand; String.matches needs the whole string to
     * match, so the leading "(.*)" allows any directory before the executable name. The two macOS
     * patterns get the environment suffix and ".app" appended when they are used.
     */
    private static final String SABRERED_EXE_WIN_OS = "(.*)sabrered.exe";
    private static final String AGENCYWORKSPACE_EXE_WIN_OS = "(.*)agencyworkspace.exe";
    private static final String SABRE_RED_WORKSPACE_APP_NAME_MAC_OS = "(.*)Sabre Red (.*)";
    private static final String AGENCY_WORKSPACE_APP_NAME_MACOS = "(.*)Agency Workspace(.*)";

    public OsgiProfileLauncherImpl(DefaultAppLauncherConfigurator appConfigurator) {
        this.appConfigurator = appConfigurator;
    }

    @Override
    public int launchLauncherProfile(String[] args) throws Exception {
        logger.info("Launching launcher profile...");

        // The bot port comes from a launcher-specific property and falls back to the literal
        // default when that property is absent; the same port later names the stop flag.
        System.setProperty("edge.bot.port", System.getProperty("edge.bot.port.launcher.profile", "1997"));

        // A LinkedHashMap keeps insertion order, so the extra arguments are appended to the
        // command line in exactly the order they are put here.
        Map<String, String> extraArgsMap = new LinkedHashMap<>();
        // An explicit --edge.env.org= argument wins; otherwise the value of --edge.env= is carried
        // forward as the original environment.
        extraArgsMap.put("--edge.env.org=", getOriginalEdgeEnvironment(args));
        
        String profilesLocation = getProfilesLocation(args);
        extraArgsMap.put("--edge.profiles.location=", profilesLocation);
        extraArgsMap.put("--edge.arch=", EnvironmentConfigurator.getOSArch());
        // The arch-specific location is added only when a profiles location is known. For example,
        // "/opt/p" becomes "/opt/p/Profiles/<arch name>" after normalize.
        if (profilesLocation != null) {
            extraArgsMap.put("--edge.profiles.location.with.arch=",
            		Paths.get(profilesLocation, "Profiles", EnvironmentConfigurator.getNonLegacyArchName()).normalize().toString());
        }
        
        String preferencesDir = appConfigurator.getPreferencesDir();
        if (preferencesDir != null) {
            extraArgsMap.put("--edge.preferences.location=", preferencesDir);
        }
        
        String osUserPreferencesLocation = appConfigurator.getOSUserPreferencesLocation();
        extraArgsMap.put("--edge.os.user.preferences.location=", osUserPreferencesLocation);
        extraArgsMap.put("--com.zendanix.edge.skip.license=", appConfigurator.isSkipLicense());
        // This key has no '=', and the looked-up value keeps everything after the key. An incoming
        // "--edge.user.cache=/c" therefore yields "=/c", which is reassembled as
        // "--edge.user.cache=/c".
        extraArgsMap.put("--edge.user.cache", getParameterValueFromArgs(args, "--edge.user.cache"));
        
        // OSGI language property
        System.setProperty("osgi.nl", osgiLangExtractor.extract(args, osUserPreferencesLocation));
        
        // Each extra key that contains '=' replaces any incoming argument starting with that key;
        // the extra arguments are then appended after the remaining originals.
        String[] customArgs = getCustomArgs(args, extraArgsMap);
        String profileDir = appConfigurator.getLauncherProfileDir();
    	
        String application = EDGE_LAUNCHER_APPLICATION;
        
        // True only for the exact value "cli.install" in --edge.install.strategy=; any other
        // value, or none, keeps the normal launcher application.
        if (isCliStrategy(args)) 
        	application = EDGE_CLI_LAUNCHER_APPLICATION;
        	        
        // Blocks in Equinox Main until the launcher application stops; config.ini under profileDir
        // may be rewritten before the framework starts.
        int exitCode = launchApplication(customArgs, profileDir, appConfigurator.getBaseP2DataAreaUriAsString(), application);

        logger.info("launcherProfileExitCode: " + exitCode);
        
        // Raises a flag named after the port set above, for example "edge.bot.stop.<port>" =
        // "true".
        System.setProperty("edge.bot.stop." + System.getProperty("edge.bot.port"), "true");
        System.clearProperty(PROP_EXIT_CODE);
        
        return exitCode;
    }

    @Override
    public int launchUserProfile(String[] args) throws Exception {
        logger.info("Launching user profile...");
        
        // Same fallback as the launcher profile, but read from the user-profile property, so the
        // two modes can use different ports.
        System.setProperty("edge.bot.port", System.getProperty("edge.bot.port.user.profile", "1997"));
    	
        int exitCode = AppLauncher.EXIT_ERROR;
        // When a default CookieManager with a store is installed, the cookie is read only from
        // that store and the argument is not consulted; the argument is the source only when no
        // manager or store exists.
        String smCookie = getCookie(args, "SMSESSION", "--edge.sm=");
        // An empty string keeps "--edge.sm=" in the argument list even without a session cookie,
        // so any incoming value is still replaced.
        String smParam = smCookie != null ? smCookie : "";
        String srtCookie = getCookie(args, "srt", "--edge.srt=");
        
        String[] customArgs;
        Map<String, String> extraArgsMap = new LinkedHashMap<>();
        extraArgsMap.put("--edge.sm=", smParam);
        // The srt argument is added only when a non-empty value was found; otherwise an incoming
        // --edge.srt= argument is kept as it is.
        if (srtCookie != null && !srtCookie.isEmpty()){
            extraArgsMap.put("--edge.srt=", srtCookie);
        }

        // Both values come from system properties, and each argument is added only when its
        // property is set.
        addAtkParam(extraArgsMap);
        addSrcIPParam(extraArgsMap);

        extraArgsMap.put("--edge.env.org=", getOriginalEdgeEnvironment(args));

        extraArgsMap.put("--edge.env=", getLauncherProfileEnvironment());
        extraArgsMap.put(SHOW_SPLASH_ARG, "");
        // The branding splash value is used as a bare key with an empty value, so it is passed as
        // its own argument.
        extraArgsMap.put(appConfigurator.getBrandingConfigurator().getSplashArgValue(), "");
        extraArgsMap.put("--edge.launcher.profile.config.location=", appConfigurator.getLauncherProfileConfigLocationURI());
        extraArgsMap.put("--edge.profiles.location=", getProfilesLocation(args));
        extraArgsMap.put("--edge.arch=", EnvironmentConfigurator.getOSArch());     
        extraArgsMap.put("--edge.os.user.preferences.location=", appConfigurator.getOSUserPreferencesLocation());
        extraArgsMap.put("--edge.user.cache", getParameterValueFromArgs(args, "--edge.user.cache"));
        
        customArgs = getCustomArgs(args, extraArgsMap);
        
        // Read after merging, so the check sees the final values: the token from edge.agentAtk
        // when set, otherwise any incoming --edge.atk= argument.
        String atkArg = getArgValue(customArgs, "--edge.atk=");
        String authUriArg = getArgValue(customArgs, "--edge.auth.uri=");
        // Every --edge.auth.uri= argument is removed unless both values exist and the URI contains
        // the token, either as is or URL-encoded.
        if (shouldWeRemoveEdgeAuthUriValue(atkArg, authUriArg)) {
        	customArgs = removeAppArg(customArgs, "--edge.auth.uri=");
        }

        // Needs edge.agentPcc and edge.agentId already set as system properties.
        String profileDir = getProfileDir();
        exitCode = launchApplication(customArgs, profileDir, appConfigurator.getUserP2DataAreaUriAsString(args), EDGE_USER_APPLICATION);

        logger.info("Application stopped with code: " + exitCode);
        // The result of the restart attempt is only logged inside restart; this method returns the
        // user application's exit code either way.
        restartApplicationIfNeeded(exitCode);
        
        System.setProperty("edge.bot.stop." + System.getProperty("edge.bot.port"), "true");
        
        return exitCode;
    }

    /**
     * Returns false only when the auth URI contains the token. For example, a token "a b" is
     * URL-encoded as "a+b", so a URI ending in "?t=a+b" is kept; a null on either side means
     * removal.
     */
    private boolean shouldWeRemoveEdgeAuthUriValue(String atkArg, String authUriArg) {
    	boolean remove = false;
    	
    	try {
	    	// URLEncoder.encode(String, String) declares UnsupportedEncodingException, which is
	    	// why this block has a catch. UTF-8 is a standard charset, and any failure there leads
	    	// to removal.
	    	boolean containsAtk = authUriArg != null && atkArg != null && (authUriArg.contains(atkArg) || authUriArg.contains(URLEncoder.encode(atkArg, StandardCharsets.UTF_8.toString())));
	    	if (authUriArg == null || atkArg == null || !containsAtk) {
	    		logger.debug("Removing authUriArg value");
	    		remove = true;
	    	}
    	} catch (UnsupportedEncodingException e) {
  			logger.error("Wrong charset encoding used in the code");
  			remove = true;
  		}
    	
    	return remove;
	}

	private void addSrcIPParam(Map<String, String> extraArgsMap) {
        String srcIPParam = getSrcIPParam();
        if (srcIPParam != null) {
            extraArgsMap.put("--edge.srcIP=", srcIPParam);
        }
    }

    private void addAtkParam(Map<String, String> extraArgsMap) {
        String atkParam = getAtkParam();
        if (atkParam != null) {
            extraArgsMap.put("--edge.atk=", atkParam);
        }
    }

    /**
     * Only AppLauncher.EXIT_RELAUNCH triggers a restart. It returns whether a new process was
     * started; every other exit code returns false with no side effect.
     */
    protected boolean restartApplicationIfNeeded(int exitCode) {
        if (exitCode == AppLauncher.EXIT_RELAUNCH) {
            logger.info("Restarting application...");
            return restart();
        }
    	
    	return false;
    }

	/**
	 * The path is
	 * <profiles>/Profiles/<arch>/org.eclipse.equinox.p2.engine/profileRegistry/<pcc>_<id>.profile.
	 * The pcc and id are read from the system properties, so they must be set there before this
	 * call.
	 */
	protected String getProfileDir() throws Exception {
		// For example, pcc "ABC" and id "42" resolve to
		// ".../org.eclipse.equinox.p2.engine/profileRegistry/ABC_42.profile". When either property
		// is unset, String.format writes "null" in its place.
		Path profilesPath = Paths.get(appConfigurator.getProfilesLocation(), "Profiles", EnvironmentConfigurator.getNonLegacyArchName()).normalize();
        return profilesPath.resolve(String.format("org.eclipse.equinox.p2.engine/profileRegistry/%s_%s.profile", getAgentPcc(), getAgentId())).normalize().toString();
    }

    /**
     * The order matters. Stale eclipse.ini and Eclipse.app are removed first, then the integrity
     * check reads profile.gz and config.ini. Its result decides which properties to override, and
     * the system properties must be in place before Main.run reads them.
     */
    private int launchApplication(String[] args, String profileDir, String eclipseP2DataAreaURI, String application) throws Exception {
        logger.info("launchApplication() starting...");
        // Session-bearing arguments are masked and whitespace is normalized before the arguments
        // reach the log.
        logger.info(String.format("args: [vc %s]", StringUtils.normalizeSpace(maskSensitiveArgs(Arrays.asList(args)))));
        logger.info(String.format("profileDir: [vc: %s]", StringUtils.normalizeSpace(profileDir)));
        String configIniPath = profileDir + File.separator + "configuration" + File.separator + "config.ini";
        logger.info(String.format("loading config.ini from: [vc: %s]", StringUtils.normalizeSpace(configIniPath)));
        // A file that exists but cannot be deleted throws IOException and stops the launch before
        // config.ini is touched.
        removeEclipseIniFile(profileDir);
        removeEclipseApp(profileDir);
        // Null when the check throws, which makes overrideProperties fall back to config.ini-based
        // values and skip the osgi.bundles rebuild.
        ProfileIntegrity integrityResult = checkProfileIntegrity(configIniPath, profileDir);
        loadFrameworkProperties(configIniPath, profileDir, eclipseP2DataAreaURI, application, integrityResult);
        int exitCode = launchOsgiApp(args);
        logger.info("launchApplication() stopped: " + exitCode);
        return exitCode;
    }

    /**
     * Runs Equinox Main in the calling thread and returns its exit code; Main takes its
     * configuration from the system properties set by loadFrameworkProperties.
     */
    protected int launchOsgiApp(String[] args) {
        return new Main().run(args);
    }

    private void loadFrameworkProperties(String configIniPath, String profileDir, String eclipseP2DataAreaURI, String application, 
    	ProfileIntegrity integrityResult) throws FileNotFoundException, IOException {
        Properties frameworkProperties = appConfigurator.loadProperties(configIniPath); 
        // overrideProperties is evaluated first every time, so the in-memory properties are always
        // corrected. The file is rewritten when a managed property changed or when a sibling
        // "<config.ini>.fix" marker file exists.
        if (overrideProperties(frameworkProperties, profileDir, eclipseP2DataAreaURI, application, integrityResult) || 
        	Files.exists(Paths.get(String.format("%s.fix", configIniPath)).normalize())) {
            overrideConfigIniFile(frameworkProperties, SecurePathValidator.normalizeToPath(configIniPath).toFile());
        }
        // Properties go into the system properties (the framework's) whether or not the file was rewritten.
        setFrameworkProperties(frameworkProperties, SecurePathValidator.normalizeToPath(configIniPath).toFile());
    }
    
    /**
     * Every config.ini entry becomes a system property; the casts rely on Properties loaded from a
     * file holding only String keys and values.
     */
    private void setFrameworkProperties(Properties frameworkProperties, File configIniFile) throws IOException{
    	for(Map.Entry<Object, Object> entry: frameworkProperties.entrySet()){
    		System.setProperty((String)entry.getKey(),(String)entry.getValue());
    	}
    	// A framework that ran before in this JVM left its storage area there, which would win over the
    	// configuration area just set.
    	System.clearProperty("org.osgi.framework.storage");
    }

    /**
     * Uses a sibling "config.ini.lock" file as a cooperative lock. fixOsgiBundles runs on the
     * properties before they are stored, so the written file includes its changes.
     * Properties.store writes the header as a comment followed by a timestamp line.
     */
    private void overrideConfigIniFile(Properties configIniProperties, File configIniFile) throws IOException {
        File lockFile = new File(configIniFile + ".lock");
        FileOutputStream outStream = null;
        try {
            // Wait for the file to be unlocked or fail after time out.
            long timeoutOn = System.currentTimeMillis() + 10000L;
            // Polls every 50 ms and gives up with an IOException after about 10 seconds, roughly
            // 200 checks.
            while (lockFile.exists()) {
                if (System.currentTimeMillis() > timeoutOn) {
                    throw new IOException("Failed to lock config file: " + configIniFile);
                }
                Thread.sleep(50L);
            }

            // Lock the file
            lockFile.createNewFile();

            // Must run before the FileOutputStream is opened, because opening it truncates the
            // existing config.ini.
            new OsgiBundlesUtils(appConfigurator).fixOsgiBundles(configIniProperties, configIniFile);

            // Write out the properties
            outStream = new FileOutputStream(configIniFile);
            String headerDesc = "This configuration file was overwritten by: " + OsgiProfileLauncherImpl.class.getName() + ". Originally written by: org.eclipse.equinox.internal.frameworkadmin.equinox.EquinoxFwConfigFileParser.";
            configIniProperties.store(outStream, headerDesc);
        } catch (Exception e) {
        	if (e instanceof IOException) {
        		logger.error(String.format("IOException occured during overriding config file: [vc: %s]", StringUtils.normalizeSpace(String.valueOf(configIniFile))), e);
        		throw (IOException)e;
        	}
        } finally {
            // Runs on both success and failure; the lock file is deleted after the stream is
            // closed.
            if (outStream != null) {
                outStream.close();
            }
            // Release the lock
            lockFile.delete();
        }
    }

    /**
     * For example, args ["-x", "--edge.env=old", "--edge.env.org=o"] with extras {"--edge.env=":
     * "new"} give ["-x", "--edge.env.org=o", "--edge.env=new"]. "--edge.env.org=o" survives
     * because the prefix "--edge.env=" needs '=' right after "env".
     */
    private String[] getCustomArgs(String[] args, Map<String, String> extraArgsMap) {
        List<String> extraArgs = new ArrayList<>();
        for (Map.Entry<String, String> entry : extraArgsMap.entrySet()) {
            extraArgs.add(entry.getKey() + entry.getValue());
        }
        List<String> argsListTemp = new ArrayList<>(Arrays.asList(args));
        List<String> toRemove = new ArrayList<>();
        for (String extraArg : extraArgs) {
            // Requiring '=' at index 1 or later means bare flags and keys such as
            // "--edge.user.cache" never remove incoming arguments.
            if (extraArg.indexOf("=") > 0) {
                // The prefix includes the '=' so that "--edge.env=" and "--edge.env.org=" are
                // treated as different keys.
                String extraArgPrefix = extraArg.substring(0, extraArg.indexOf("=") + 1);
                for (String arg : argsListTemp) {
                    if (arg.startsWith(extraArgPrefix)) {
                        toRemove.add(arg);
                    }
                }
            }
        }
        // Removal happens after the scan so the list is not changed while it is being iterated.
        // remove(Object) drops one equal element per entry, so duplicate originals listed twice
        // are both removed.
        for (String remove : toRemove) {
            argsListTemp.remove(remove);
        }
        List<String> argsList = new ArrayList<>(argsListTemp);
        List<String> finalArgs = new ArrayList<>();

        finalArgs.addAll(argsList);
        finalArgs.addAll(extraArgs);
        
        return finalArgs.toArray(new String[0]);
    }
    
    protected String[] removeAppArg(String[] args, String param) {
    	// Drops every argument that starts with param, not just the first one, and keeps the order
    	// of the rest.
    	return Arrays.asList(args).stream().filter(a -> !a.startsWith(param)).collect(Collectors.toList()).toArray(new String[0]);
    }

    /**
     * Brings each managed property to its expected value and counts the changes; a true result
     * tells the caller to rewrite config.ini. With profileDir "/p" on Unix, the instance area
     * becomes "/p/settings" and the configuration area "/p/configuration".
     */
    private boolean overrideProperties(Properties properties, String profileDir, String eclipseP2DataAreaURI, String application, 
    	ProfileIntegrity integrityResult) {
        String currentOsgiFrameworkURI = properties.getProperty(OSGI_FRAMEWORK_PROP);
        // When profile.gz has an org.eclipse.osgi unit, the framework jar name comes from it;
        // otherwise the jar name in config.ini is kept and only its location is rebuilt by the
        // configurator.
        String expectedOsgiFrameworkURI = getExpectedOsgiFrameworkURI(integrityResult, currentOsgiFrameworkURI);
        
        //  osgi.framework
        int diffsNo = 0;
        if (!expectedOsgiFrameworkURI.equals(currentOsgiFrameworkURI)) {
            properties.setProperty(OSGI_FRAMEWORK_PROP, expectedOsgiFrameworkURI);
            logger.info(String.format("Setting '%s' as: [vc: %s]", OSGI_FRAMEWORK_PROP, StringUtils.normalizeSpace(expectedOsgiFrameworkURI)));
            diffsNo++;
        }

        //  osgi.custom.shutdown
        String osgiCustomShutdown = "true";
        if (!osgiCustomShutdown.equals(properties.getProperty(OSGI_CUSTOM_SHUTDOWN_PROP))) {
            properties.setProperty(OSGI_CUSTOM_SHUTDOWN_PROP, osgiCustomShutdown);
            logger.info(String.format("Setting '%s' as: [vc: %s]", OSGI_CUSTOM_SHUTDOWN_PROP, StringUtils.normalizeSpace(osgiCustomShutdown)));
            diffsNo++;
        }

        //  osgi.instance.area
        String osgiInstanceArea = profileDir + File.separator + "settings";
        if (!osgiInstanceArea.equals(properties.getProperty(OSGI_INSTANCE_AREA_PROP))) {
            properties.setProperty(OSGI_INSTANCE_AREA_PROP, osgiInstanceArea);
            logger.info(String.format("Setting '%s' as: [vc: %s]", OSGI_INSTANCE_AREA_PROP, StringUtils.normalizeSpace(osgiInstanceArea)));
            diffsNo++;
        }

        //  osgi.configuration.area
        String osgiConfigurationArea =  profileDir + File.separator + "configuration";
        if (!osgiConfigurationArea.equals(properties.getProperty(OSGI_CONFIGURATION_AREA_PROP))) {
            properties.setProperty(OSGI_CONFIGURATION_AREA_PROP, osgiConfigurationArea);
            logger.info(String.format("Setting '%s' as: [vc: %s]", OSGI_CONFIGURATION_AREA_PROP, StringUtils.normalizeSpace(osgiConfigurationArea)));
            diffsNo++;
        }

        //  eclipse.p2.data.area(base or user)
        if (!eclipseP2DataAreaURI.equals(properties.getProperty(ECLIPSE_P2_DATA_AREA_PROP))) { 
            properties.setProperty(ECLIPSE_P2_DATA_AREA_PROP, eclipseP2DataAreaURI);
            logger.info(String.format("Setting '%s' as: [vc: %s]", ECLIPSE_P2_DATA_AREA_PROP, StringUtils.normalizeSpace(eclipseP2DataAreaURI)));
            diffsNo++;
        }

        //  eclipse.product
        String edgeProduct = appConfigurator.getBrandingConfigurator().getEdgeProduct();
        if (!edgeProduct.equals(properties.getProperty(ECLIPSE_PRODUCT_PROP))) {
            properties.setProperty(ECLIPSE_PRODUCT_PROP, edgeProduct);
            logger.info(String.format("Setting '%s' as: [vc: %s]", ECLIPSE_PRODUCT_PROP, StringUtils.normalizeSpace(edgeProduct)));
            diffsNo++;
        }
        
        //  eclipse.application
        if (!application.equals(properties.getProperty(ECLIPSE_APPLICATION_PROP))) {
            properties.setProperty(ECLIPSE_APPLICATION_PROP, application);
            logger.info(String.format("Setting '%s' as: [vc: %s]", ECLIPSE_APPLICATION_PROP, StringUtils.normalizeSpace(application)));
            diffsNo++;
        }

        // com.zendanix.edge.branding.manifestLocalizationPrefix
        if (properties.getProperty(MANIFEST_LOCALIZATION_PREFIX) != null && properties.getProperty(MANIFEST_LOCALIZATION_PREFIX).isEmpty()) {
            properties.remove(MANIFEST_LOCALIZATION_PREFIX);
            logger.info(String.format("Removing '%s'", MANIFEST_LOCALIZATION_PREFIX));
            diffsNo++;
        }

        // osgi.splashLocation & org.eclipse.equinox.launcher.splash.location
        String splashLocation = integrityResult != null ? 
        	       	getOsgiSplashLocationProfileGzBased(integrityResult) :
        			getOsgiSplashLocationConfigIniBased(properties);
        
        // Both splash properties are kept equal to the same computed location, and each one is
        // counted separately when it changes.
        if (!splashLocation.isEmpty() && !splashLocation.equals(properties.getProperty(OSGI_SPLASH_LOCATION))) {
            properties.setProperty(OSGI_SPLASH_LOCATION, splashLocation);
            logger.info(String.format("Setting '%s' as: [vc: %s]", OSGI_SPLASH_LOCATION, StringUtils.normalizeSpace(splashLocation)));
            diffsNo++;
        }
        if (!splashLocation.isEmpty() && !splashLocation.equals(properties.getProperty(EQUINOX_LAUNCHER_SPLASH_LOCATION))) {
            properties.setProperty(EQUINOX_LAUNCHER_SPLASH_LOCATION, splashLocation);
            logger.info(String.format("Setting '%s' as: [vc: %s]", EQUINOX_LAUNCHER_SPLASH_LOCATION, StringUtils.normalizeSpace(splashLocation)));
            diffsNo++;
        }
        
        // osgi.bundles is rebuilt only when the integrity check ran and reported config.ini as out
        // of sync or corrupted; a null result from getOsgiBundles leaves the property unchanged.
        if (integrityResult != null && !isSync(integrityResult)) {
            String osgiBundles = new OsgiBundlesUtils(appConfigurator).getOsgiBundles(integrityResult);
            if (osgiBundles != null) {
                properties.setProperty("osgi.bundles", osgiBundles);
                logger.info(String.format("Setting '%s' as: [vc: %s]", StringUtils.normalizeSpace("osgi.bundles"), StringUtils.normalizeSpace(osgiBundles)));
                logger.info("config.ini and latest profile.gz data has been successfully synchronized");
                diffsNo++;
            }
        }
        
        return diffsNo > 0;
    }
    
    private boolean isSync(ProfileIntegrity integrityResult) {
		// A profile counts as in sync only when it is marked synchronized and is also not
		// corrupted.
		if (!integrityResult.isSynchronized() || integrityResult.isCorrupted()) {
			return false;
		}
		
		return true;
	}

	private String getExpectedOsgiFrameworkURI(ProfileIntegrity integrityResult, String currentOsgiFrameworkProp) {
		Unit profileGzOsgiFramework = getOsgiFrameworkFromProfileGz(integrityResult);
		String pluginFileName = null;
		if (profileGzOsgiFramework != null) {
			// For example, id "org.eclipse.osgi" with version V gives "org.eclipse.osgi_V.jar".
			pluginFileName = profileGzOsgiFramework.getId() + "_" + profileGzOsgiFramework.getVersion() + ".jar";
		} else {
			// Takes the text after the last '/', so "file:/a/plugins/org.eclipse.osgi_V.jar" gives
			// "org.eclipse.osgi_V.jar".
			pluginFileName = currentOsgiFrameworkProp.substring(currentOsgiFrameworkProp.lastIndexOf('/') + 1);
		}
		return appConfigurator.getOSGiFrameworkURI(pluginFileName);
	}

	private Unit getOsgiFrameworkFromProfileGz(ProfileIntegrity integrityResult) {
		if (integrityResult == null)
			return null;
		
		List<Unit> units = integrityResult.getProfileGzUnits();
		
		// The first unit with that exact id is used, and null means profile.gz lists no framework
		// unit.
		return units.stream().filter(unit -> unit.getId().equals("org.eclipse.osgi")).findFirst().orElse(null);
	}

	protected String getOsgiSplashLocationProfileGzBased(ProfileIntegrity integrityCheck) {
        String pluginsPath = appConfigurator.getPluginsDirectory();
        // Produces "<plugins>/<splash arg>_<branding version>/splash.bmp", with the version taken
        // from the profile.gz units.
        String splashLocation = pluginsPath + File.separator + appConfigurator.getBrandingConfigurator().getSplashArgValue() + "_" + getNewBrandingVersionProfileGzBased(integrityCheck.getProfileGzUnits()) + File.separator + "splash.bmp";

        return splashLocation;
    }
	
	protected String getOsgiSplashLocationConfigIniBased(Properties properties) {
        String pluginsPath = appConfigurator.getPluginsDirectory();
        // Same layout as the profile.gz variant, but the branding version is read from the
        // config.ini properties.
        String splashLocation = pluginsPath + File.separator + appConfigurator.getBrandingConfigurator().getSplashArgValue() + "_" + getNewBrandingVersionConfigIniBased(properties) + File.separator + "splash.bmp";

        return splashLocation;
    }

    protected String getNewBrandingVersionConfigIniBased(Properties properties) {
        return appConfigurator.getBrandingConfigurator().getBrandingVersionConfigIniBased(properties);
    }
    
    protected String getNewBrandingVersionProfileGzBased(List<Unit> profileGzUnits) {
        return appConfigurator.getBrandingConfigurator().getBrandingVersionProfileGzBased(profileGzUnits);
    }

    /**
     * Returns the value of the named cookie, or null when the store has no cookie with that name.
     */
    private String getCookie(String[] args, String name, String edgeArg) {
        String cookieValue = null;

        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        if (cookieManager == null || cookieManager.getCookieStore() == null) {
            cookieValue = getArgValue(args, edgeArg);
            return cookieValue;
        }
        
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        for (HttpCookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                cookieValue = cookie.getValue();
                break;
            }
        }
        return cookieValue;
    }

    /**
     * Unlike getParameterValueFromArgs, the scan continues past a match, so the last matching
     * argument wins; null args give null.
     */
    private String getArgValue(String[] args, String edgeArg) {
        String value = null;

        if (args != null) {
            for (String arg : args) {
                if (arg.startsWith(edgeArg)) {
                    value = arg.substring(edgeArg.length());
                }
            }
        }

        return value;
    }

    private String getAgentId() {
        return System.getProperty("edge.agentId");
    }

    private String getAgentPcc() {
        return System.getProperty("edge.agentPcc");
    }
    
    private String getLauncherProfileEnvironment() {
        return System.getProperty(EDGE_EPOS_ENVIRONMENT_PROP);
    }
    
    private String getOriginalEdgeEnvironment(String[] args) {
        String param = getParameterValueFromArgs(args, "--edge.env.org=");
        if (param != null) {
            return param;
        }
        return getParameterValueFromArgs(args, "--edge.env="); 
    }

    /**
     * The first matching argument wins, and the value is everything after the prefix, which may be
     * empty; args must not be null.
     */
    private String getParameterValueFromArgs(String []args, String param) {
        for (String arg : args) {
            if (arg.startsWith(param)) {
                return arg.substring(param.length());
            }
        }

        return null;
    }
    
    /**
     * The command is validated before anything runs, and a RuntimeException from validation
     * propagates because only IOException is caught. The new process is started without waiting
     * for it, and true means it was launched.
     */
    public boolean restart() {
        List<String> restartCommand = getRestartCommand();
        
        validateRestartCommand(restartCommand);
        
        try {
            ProcessBuilder builder = new ProcessBuilder(restartCommand);
            builder.start();
            logger.info(String.format("New process started: [vc: %s]", StringUtils.normalizeSpace(maskSensitiveArgs(restartCommand))));
            return true;
        } catch (IOException e) {
        	logger.info("An error occures during re-starting current app!", e);
        }
        
        return false;
    }

    private List<String> getRestartCommand() {
        List<String> commandList = new ArrayList<>();
        
        // The single executable name is preferred, and the legacy name is used only when the first
        // file does not exist.
        String baseCommand = appConfigurator.getBaseDirectory() + File.separator + appConfigurator.getBrandingConfigurator().getSingleExeFileName();
        if (!new File(baseCommand).exists()) {
        	baseCommand = appConfigurator.getBaseDirectory() + File.separator + appConfigurator.getBrandingConfigurator().getLegacySingleExeFileName();
        }
		if (isMac()) {
    		commandList.add("open");
    		commandList.add("-na");
    		// On macOS, "open -na" starts a new instance of the bundle, so the path is cut just
    		// after ".app". For example, "/Apps/X.app/Contents/MacOS/x" becomes "/Apps/X.app".
    		commandList.add(baseCommand.substring(0, baseCommand.lastIndexOf(".app") + 4));
		} else {
			commandList.add(baseCommand);
		}
        
        String smCookieParam = getEdgeParameter("--edge.sm=");
        String srtCookieParam = getEdgeParameter("--edge.srt=");
        
        // Session arguments are forwarded only when the exit data holds an sm or srt entry; on
        // macOS they follow "--args" so that open passes them to the application.
        if ((smCookieParam != null) || (srtCookieParam != null)) {
    		if (isMac()) {
    			commandList.add("--args"); 
    		}

    		// Each item is a whole "--key=value" line copied from the exit data; missing keys are
    		// skipped.
    		Optional.ofNullable(getEdgeParameter("--edge.env=")).ifPresent(commandList::add);
    		Optional.ofNullable(getEdgeParameter("--edge.env.org=")).ifPresent(commandList::add);
    		Optional.ofNullable(getEdgeParameter("--edge.atk=")).ifPresent(commandList::add);
            Optional.ofNullable(getEdgeParameter("--edge.srcIP=")).ifPresent(commandList::add);
            Optional.ofNullable(smCookieParam).ifPresent(commandList::add);
            Optional.ofNullable(srtCookieParam).ifPresent(commandList::add);
        }
        
        logger.info(String.format("Returning restart command: [vc: %s]", StringUtils.normalizeSpace(maskSensitiveArgs(commandList))));
        
        return commandList;
    }

    /**
     * Finds the first occurrence of the key in eclipse.exitdata and returns the text from the key
     * up to, but not including, the next newline. For "--edge.env=prod\n--edge.sm=abc\n", the key
     * "--edge.env=" gives "--edge.env=prod". An entry without a trailing newline gives null.
     */
    private String getEdgeParameter(String paramKeyName) {
        String edgeParam = null;
        
        if (paramKeyName != null) {
        	String exitData = System.getProperty(PROP_EXIT_DATA);
            int edgeParamIndex = exitData != null ? exitData.indexOf(paramKeyName) : -1;
        	
            if (edgeParamIndex > -1) {
                int endEdgeParamIndex = exitData.indexOf("\n", edgeParamIndex + 1);
                
                if (endEdgeParamIndex > -1) {
                	edgeParam = exitData.substring(edgeParamIndex, endEdgeParamIndex);
                }
            }
        }
        
        return edgeParam;
    }

    private void removeEclipseIniFile(String profileDir)  throws IOException {
        // The resolved path goes through SecurePathValidator before the delete.
        File file = SecurePathValidator.normalizeToPath(profileDir, "eclipse.ini").toFile();
        if (file.exists()) {
            boolean delete = file.delete();
            if (!delete) {
                String message = "The file: '" + file + "' could not be deleted before starting application";
                throw new IOException(message);
            }
        }
        
    }

    private void removeEclipseApp(String profileDir)  throws IOException {
        File file = SecurePathValidator.normalizeToPath(profileDir, "Eclipse.app").toFile();
        if (file.exists()) {
            // deleteDirectory removes the bundle recursively; the existence check afterwards turns
            // a partial delete into an IOException.
            FileUtils.deleteDirectory(file);
            if (file.exists()) {
                String message = "The file: '" + file + "' could not be deleted before starting application";
                throw new IOException(message);
            }
        }
    }    
    
    protected boolean isMac(){
    	String osName = System.getProperty("os.name");
    	// Matches "mac" anywhere in the lower-cased os.name; the property must be present.
    	if (osName.toLowerCase().indexOf("mac") >= 0){
    		return true;
    	}
    	
    	return false;
    }
    
    private String getSrcIPParam() {
        return System.getProperty("edge.agentSrcIP");
    }

    private String getAtkParam() {
        return System.getProperty("edge.agentAtk");
    }
 
    protected String getProfilesLocation(String[] args) throws Exception {
        // An explicit argument overrides the configurator's profiles location.
        String location = getParameterValueFromArgs(args, "--edge.profiles.location=");
        
        if (location == null) {
        	location = appConfigurator.getProfilesLocation();
        }
        
        return location;
    }    
    
    protected boolean isCliStrategy(String[] args) {
    	return "cli.install".equals(getParameterValueFromArgs(args, "--edge.install.strategy="));
    }

    /**
     * Compares config.ini plug-ins with profile.gz units as raw name sets. For config {a, b} and
     * profile {b, c}, extras are {a} and missings are {c}. TreeSets keep the logged lists sorted.
     * Any exception is logged and gives null, which callers treat as no profile.gz data.
     */
    protected ProfileIntegrity checkProfileIntegrity(String configIniPath, String profileDir) {
        try {
        	ProfileIntegrity result = new ProfileIntegrity();
            
        	List<Unit> profileGzUnits = new ProfileGzUnitsParser().parsePlugins(profileDir);
        	result.setProfileGzUnits(profileGzUnits);
        	
        	ConfigIniUnitsParseResult parseResult = new ConfigIniUnitsParser().parsePlugins(appConfigurator.loadProperties(configIniPath));
        	result.setConfigIniPlugins(parseResult);
        	
        	OsgiBundlesUtils osgiBundlesUtils = new OsgiBundlesUtils(appConfigurator);
        	Collection<? extends String> rawConfigIniPlugins = osgiBundlesUtils.getRawPlugins(parseResult.getConfigIniPlugins());
        	Collection<? extends String> rawProfileGzUnits = osgiBundlesUtils.getRawProfileGzUnits(profileGzUnits); 
        	Set<String> extras = new TreeSet<>();
        	extras.addAll(rawConfigIniPlugins);
        	extras.removeAll(rawProfileGzUnits);
        	
        	Set<String> missings = new TreeSet<>();
        	missings.addAll(rawProfileGzUnits);
        	missings.removeAll(rawConfigIniPlugins);
        	
        	result.setMissings(missings);
        	result.setExtras(extras);

        	if (missings.size() == 0 && extras.size() == 0) {
        		logger.info("config.ini and latest profile.gz fully synchronized");
        	} else {
        		logger.warn("config.ini and latest profile.gz not synchronized");
        		printDeltaMessage(extras, "[E] ", "Extra plug-ins in config.ini");
        		printDeltaMessage(missings, "[M] ", "Missing plug-ins in config.ini");
        	}
        	
        	return result;
        	      	
        } catch (Exception e) {
        	logger.warn("Exception while checking profile integrity", e);
        }
        
        return null;
    }
    
    private void printDeltaMessage(Set<String> plugins, String prefix, String message) {
    	// Builds a header with the count, then one line per plug-in with its prefix, so the whole
    	// delta goes into a single log entry.
    	StringBuilder builder = new StringBuilder(message);
		builder.append(", size: " + plugins.size());
		for (String plugin : plugins) {
			builder.append(System.lineSeparator());
			builder.append(prefix);
			builder.append(StringUtils.normalizeSpace(plugin));			
		}	
		logger.warn(builder);
    }

    /**
     * Replaces the value of any argument with a sensitive prefix, so "--edge.sm=abc" becomes
     * "--edge.sm=***". Null entries pass through, and the result is the List.toString form "[a,
     * b]".
     */
    private static String maskSensitiveArgs(List<String> args) {
        List<String> masked = new ArrayList<>();
        for (String arg : args) {
            String safeArg = arg;
            if (arg != null) {
                for (String prefix : SENSITIVE_ARG_PREFIXES) {
                    if (arg.startsWith(prefix)) {
                        safeArg = prefix + "***";
                        break;
                    }
                }
            }
            masked.add(safeArg);
        }
        return masked.toString();
    }
    
    /**
     * The command must name a known executable. On macOS the bundle path is item 2, after "open"
     * and "-na"; elsewhere it is item 0. Too few items or a name that fits no pattern throws a
     * RuntimeException, which stops the restart.
     */
    protected void validateRestartCommand(List<String> restartCommand) {
		String[] validExecutableFileNames = new String[]{
				SABRERED_EXE_WIN_OS,
				AGENCYWORKSPACE_EXE_WIN_OS,
				SABRE_RED_WORKSPACE_APP_NAME_MAC_OS + appConfigurator.getEnvironmentConfigurator().getEnvSuffix() + ".app",
				AGENCY_WORKSPACE_APP_NAME_MACOS + appConfigurator.getEnvironmentConfigurator().getEnvSuffix() + ".app"
		};
		
		String partToCheck = null;
		if (isMac()) {
			if (restartCommand.size() < 3) {
				throw new RuntimeException("Wrong restartCommand items count detected!");
			}
			
			partToCheck = restartCommand.get(2);
		} else {
			if (restartCommand.size() < 1) {
				throw new RuntimeException("Wrong restartCommand items count detected!");
			}
			
			partToCheck = restartCommand.get(0);
		}
		    
		if (!checkCommandPart(partToCheck, validExecutableFileNames)) {
			throw new RuntimeException("Wrong executable file name detected!");			
		}
	}
	
	private static boolean checkCommandPart(String toCheck, String[] ends) {
		logger.debug(String.format("checkCommandPart(%s, %s)", StringUtils.normalizeSpace(toCheck), Arrays.asList(ends)));
  		// Returns true when the part fully matches at least one pattern; the Windows patterns are
  		// lower-case and String.matches is case-sensitive.
  		return Arrays.stream(ends).anyMatch(entry -> toCheck.matches(entry));
	}
}
