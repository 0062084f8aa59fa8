package com.zendanix.edge.prov2.client.p2;

import java.util.Properties;

/**
 * Interface to provide all necessary data for {@link ProvisioningProfilesFactory#createProvisioningProfile(IProvisioningProfileConfigurator)} for creation of required {@link ProvisioningProfile}. 
 *
 */
public interface IProvisioningProfileConfigurator
{
    /**
     * Accessor to bundle pool location.
     * 
     * @return bundle pool location.
     */
    String getBundlePoolLocation();

    /**
     * Accessor to provisioning agent location.
     * 
     * @return provisioning agent location.
     */
    String getProvisioningAgentLocation();
    
    /**
     * Accessor to provisioning profile name.
     * 
     * @return provisioning profile name.
     */
    String getProvisioningProfileName();
    
    /**
     * Accessor to launcher branding.
     * 
     * @return launcher branding.
     */
    String getLauncherBranding();
    
    /**
     * Accessor to provisioning plan install unit id.
     * 
     * @return provisioning plan install unit id.
     */
    String getBlueprintRootIu();
    
    /**
     * Accessor to provisioning profile properties.
     * 
     * @return provisioning profile properties.
     */
    Properties getProperties();
    
    /**
     * Passed unchanged by ProvisioningProfilesFactory into ProvisioningProfile.
     */
    boolean isUpdateInHistory();
    
    /**
     * Not read by ProvisioningProfilesFactory when it builds a profile.
     */
    String getEnv();
    
    /**
     * Held separately from getLauncherBranding; the factory passes only the launcher branding on.
     */
    String getBranding();
}
