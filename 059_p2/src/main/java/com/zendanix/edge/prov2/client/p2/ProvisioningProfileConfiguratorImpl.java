/*
 * Holds the nine values given to its constructor and returns each unchanged through the
 * IProvisioningProfileConfigurator getters, so one object can be passed to
 * ProvisioningProfilesFactory.createProvisioningProfile. That factory builds a ProvisioningService
 * from the agent location and bundle pool location, then a ProvisioningProfile from the profile
 * name, blueprint root IU, launcher branding, history flag and properties.
 */
package com.zendanix.edge.prov2.client.p2;

import java.util.Properties;

public class ProvisioningProfileConfiguratorImpl implements IProvisioningProfileConfigurator
{
    private String bundlePoolLocation;
    private String provisioningAgentLocation;
    private String provisioningProfileName;
    private String launcherBranding;
    /**
     * Set from the blueprintRootIu parameter and returned by getBlueprintRootIu, which the factory
     * passes into the ProvisioningProfile constructor.
     */
    private String blueprintRootiU;
    private boolean isUpdateInHistory;
    /**
     * Holds the caller's own Properties object, so later changes the caller makes to it show
     * through getProperties.
     */
    private Properties properties;
    private String env;
    private String branding;
    
    /**
     * No argument is checked, so a null is stored and later returned as is. No field is reassigned
     * after construction.
     */
    public ProvisioningProfileConfiguratorImpl( String bundlePoolLocation, 
                                                String provisioningAgentLocation,
                                                String provisioningProfileName,
                                                String launcherBranding,
                                                String blueprintRootIu,
                                                boolean isUpdateInHistory,
                                                Properties propertiesForProfile,
                                                String env,
                                                String branding )
    {
        this.bundlePoolLocation = bundlePoolLocation;
        this.provisioningAgentLocation = provisioningAgentLocation;
        this.provisioningProfileName = provisioningProfileName;
        this.launcherBranding = launcherBranding;
        this.blueprintRootiU = blueprintRootIu;
        this.isUpdateInHistory = isUpdateInHistory;
        this.properties = propertiesForProfile;
        this.env = env;
        this.branding = branding;
    }

    @Override
    public String getBundlePoolLocation()
    {
        return bundlePoolLocation;
    }

    @Override
    public String getProvisioningAgentLocation()
    {
        return provisioningAgentLocation;
    }

    @Override
    public String getProvisioningProfileName()
    {
        return provisioningProfileName;
    }

    @Override
    public String getLauncherBranding()
    {
        return launcherBranding;
    }

    @Override
    public String getBlueprintRootIu()
    {
        return blueprintRootiU;
    }

    @Override
    public Properties getProperties()
    {
        return properties;
    }

    @Override
    public boolean isUpdateInHistory()
    {
        return isUpdateInHistory;
    }

    @Override
    public String getEnv()
    {
        return env;
    }

    @Override
    public String getBranding()
    {
        return branding;
    }
    
}
