package com.zendanix.edge.prov2.client.p2;

/**
 * @brief Class represents factory for provisioning profiles.
 */
public class ProvisioningProfilesFactory
{
    /**
     * Method to create provisioning profile.
     * 
     * @param provisioningProfileConfigurator
     *            provisioning profile configurator to create provisioning
     *            profile conforming to given parameters.
     * @return provisioning profile.
     */
    public ProvisioningProfile createProvisioningProfile( IProvisioningProfileConfigurator provisioningProfileConfigurator )
    {
        ProvisioningProfile profile = null;
        // Each call builds its own ProvisioningService, so profiles never share an agent or its
        // cached services, and the JVM-wide transfer timeouts are set again. The agent location
        // goes first and the bundle pool second.
        ProvisioningService provService = new ProvisioningService( provisioningProfileConfigurator.getProvisioningAgentLocation(),
                                                                   provisioningProfileConfigurator.getBundlePoolLocation() );
        // getEnv() and getBranding() are not read here; only the launcher branding reaches the
        // profile.
        profile = new ProvisioningProfile( provService,
                                           provisioningProfileConfigurator.getProvisioningProfileName(),
                                           provisioningProfileConfigurator.getBlueprintRootIu(),
                                           provisioningProfileConfigurator.getLauncherBranding(),
                                           provisioningProfileConfigurator.isUpdateInHistory(),
                                           provisioningProfileConfigurator.getProperties() );
        return profile;
    }
}
