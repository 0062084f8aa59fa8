/*
 * Builds a provisioning profile for the current user and, when run, picks one install strategy and
 * returns its result code. The constructor names the profile from the profile service, configures
 * it from the configurator and branding, and creates it through a factory. execute calls
 * getInstallStrategy, which checks a command-line argument first, then whether the profile is
 * installed, then a filtering property from the profile or its blueprint. The factory field is set
 * during construction and later handed to the command-line strategy, so construction must finish
 * before execute.
 */
package com.zendanix.edge.prov2.client.director.internal;

import com.zendanix.edge.platform.core.common.prov.IP2DirectorService;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.install.ProvisioningProfileResult;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.AbstractInstallProfileStrategy;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.CliProfileStrategy;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.FixExistingProfileStrategy;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.InstallNewProfileStrategy;
import com.zendanix.edge.prov2.client.director.internal.install.strategy.LaunchpadBlockingStrategy;
import com.zendanix.edge.prov2.client.director.internal.util.Bundle;
import com.zendanix.edge.prov2.client.director.internal.util.Version;
import com.zendanix.edge.prov2.client.p2.IProvisioningProfileConfigurator;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfileConfiguratorImpl;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfilesFactory;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;
import com.zendanix.edge.prov2.client.properties.ProvisioningConfiguratorImpl;
import com.zendanix.edge.prov2.client.properties.ProvisioningUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.equinox.p2.core.ProvisionException;

public class P2DirectorServiceImpl implements IP2DirectorService {

    /**
     * Read once when the class loads, so the director plugin must already be started.
     */
    private static ILoggerService logger = Activator.getDefault().getLoggerService();
    private IProvisioningConfigurator configurator;
    private ProvisioningProfilesFactory factory;
    private ProfileValidator profileChecker = new ProfileValidator();

    private ProvisioningProfile provisioningProfile;

    protected static String ERROR_UNABLE_TO_CREATE_OBJECT = "Unable to create object of P2DirectorServiceImpl class. Passed configurator can't be null";
    protected static String ERROR_EXECUTING_PROVISIONING_ACTION = "An exception occured during executing provisioning action";

    /**
     * Name and value of the application argument that forces the command-line install path, e.g.
     * edge.install.strategy=cli.install.
     */
    public static final String EDGE_DIRECTOR_STRATEGY = "edge.install.strategy";
    public static final String EDGE_DIRECTOR_STRATEGY_CLI_INSTALL = "cli.install";
    protected static final String DEFAULT_PROFILE_DATA_PATH = "../../../Common/configuration/chromium";
    /**
     * Key and exact values of the filtering property; a value such as "dynamo;X" matches neither
     * entry.
     */
    private static final String FILTERING_PROPERTY_NAME = "filteringPropertyActual|branding";
    private static final List<String> FILTERING_PROPERTY_VALUES = Arrays.asList("dynamo", "dynamo;N");

    public P2DirectorServiceImpl() throws ProvisionException {
        // Uses the provisioning base directory as the configurator's root.
        this(new ProvisioningConfiguratorImpl(ProvisioningUtils.getBaseDirectory()));
    }

    public P2DirectorServiceImpl(IProvisioningConfigurator configurator) throws ProvisionException {
        this.configurator = configurator;
        // The field is assigned before this check; a null configurator ends construction with
        // ProvisionException.
        if (configurator != null) {

            IProfileService profileService = getProfileService();
            // profile name is <pcc>_<agentId>
            String profileName = profileService.getPcc() + "_" + profileService.getAgentId();

            // The fourth argument nests the profile under the launcher branding, e.g.
            // "brand/ABC_42".
            IProvisioningProfileConfigurator provisioningProfileConfigurator = new ProvisioningProfileConfiguratorImpl(
                    configurator.getBundlePoolDirectory(), 
                    configurator.getUserProfilesDirectory(), 
                    profileName,
                    configurator.getLauncherBranding() + "/" + profileName,
                    "com.zendanix.edge.app.blueprint", 
                    true, 
                    configurator.getProperties(), 
                    configurator.getEnv(),
                    Activator.getDefault().getBrandingService().getVariable("branding_name"));

            // Creating the profile through this method also sets the factory field used by the
            // command-line strategy.
            provisioningProfile = selectProvisioningProfilesFactory().createProvisioningProfile(provisioningProfileConfigurator);
        } else {
            throw new ProvisionException(ERROR_UNABLE_TO_CREATE_OBJECT);
        }
    }

    protected ProvisioningProfilesFactory selectProvisioningProfilesFactory() {
        // A factory registered as a service takes precedence; otherwise a default one is created,
        // so the result is never null.
        factory = (ProvisioningProfilesFactory) Activator.getDefault().getServiceReference(ProvisioningProfilesFactory.class);
        if(factory == null) {
            factory = new ProvisioningProfilesFactory();
        }
        return factory;
    }

    public boolean isCurrentProfileInstalled() throws ProvisionException {
        // Returns false for a null profile as well as for a missing install.
        return profileChecker.validate(provisioningProfile);
    }

    public int execute() throws Exception {

        ProvisioningProfileResult installationProfileResult = null;
        logger.info("P2DirectorServiceImpl.execute()");
        AbstractInstallProfileStrategy installStrategy = getInstallStrategy();
        installationProfileResult = installStrategy.installProfile();
        // The result is not checked for null; each strategy is expected to return one.
        return installationProfileResult.getCode();
    }

    protected AbstractInstallProfileStrategy getInstallStrategy() throws ProvisionException {
        String strategyValue = readStrategyArgument();
        AbstractInstallProfileStrategy installStrategy;

        // The command-line argument wins over the install state.
        if (EDGE_DIRECTOR_STRATEGY_CLI_INSTALL.equals(strategyValue)) {
            installStrategy = new CliProfileStrategy(configurator, provisioningProfile, factory);
        } else if (isCurrentProfileInstalled()) {
            Properties properties = provisioningProfile.getProvisioningProperties();
            // Only the exact value "dynamo" in the current properties leads to a plain repair,
            // with the properties reset first.
            if ("dynamo".equals(properties.getProperty("filteringPropertyActual|branding"))) {
                provisioningProfile.setProvisioningProperties(new Properties());
                installStrategy = new FixExistingProfileStrategy(configurator, provisioningProfile);
            } else {
                properties = provisioningProfile.readBlueprint();
                // Here both "dynamo" and "dynamo;N" from the blueprint count; the repair then
                // treats only launchpad.blocking.plugin 1.0.0 as missing.
                if (FILTERING_PROPERTY_VALUES.contains(properties.getProperty("filteringPropertyActual|branding"))) {
                    provisioningProfile.setProvisioningProperties(new Properties());
                    installStrategy = new FixExistingProfileStrategy(configurator, provisioningProfile) {
                        @Override
                        protected List<Bundle> calculateListOfMissingBundles() {
                            return Arrays.asList(new Bundle().appendName("launchpad.blocking.plugin")
                                .appendVersion(new Version(1, 0, 0)).appendSuffix("jar")
                                .appendFileName("launchpad.blocking.plugin_1.0.0.jar"));
                        }
                    };
                } else {
                    // Installed, but neither source allows the filtering value, so the blocking
                    // strategy is used.
                    installStrategy = new LaunchpadBlockingStrategy(configurator, provisioningProfile);
                }
            }
        } else {
            Properties provisioningProperties = provisioningProfile.readBlueprint();

            // Not installed: a matching blueprint value gets a fresh install; any other value,
            // including a missing one, gets the blocking strategy.
            if (FILTERING_PROPERTY_VALUES.contains(provisioningProperties.getProperty(FILTERING_PROPERTY_NAME))) {
                installStrategy = new InstallNewProfileStrategy(configurator, provisioningProfile);
            } else {
                installStrategy = new LaunchpadBlockingStrategy(configurator, provisioningProfile);
            }
        }

        return installStrategy;
    }

    /**
     * Overridable so a subclass can supply a different profile service; the constructor calls it
     * before the profile exists.
     */
    protected IProfileService getProfileService() {

        return Activator.getDefault().getProfileService();
    }
    
    protected String readStrategyArgument() {

        // Returns whatever the platform gives for the argument; a value other than cli.install
        // falls through to the install-state checks.
        return PlatformUtils.getAppArgValue(EDGE_DIRECTOR_STRATEGY);
    }
}
