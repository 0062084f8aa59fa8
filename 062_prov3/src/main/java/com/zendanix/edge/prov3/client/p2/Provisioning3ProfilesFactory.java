/*
 * Builds provisioning profiles from a configurator, wiring in services supplied through its
 * setters. The first successful call creates one REST invoker from the injected services and the
 * configurator's environment. Later calls reuse that invoker whatever environment they pass, so
 * the setters need to run before the first profile is created. Failures while creating the invoker
 * or the profile are logged and give null rather than an exception.
 */
package com.zendanix.edge.prov3.client.p2;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;
import com.zendanix.edge.prov2.client.p2.Activator;
import com.zendanix.edge.prov2.client.p2.IProvisioningProfileConfigurator;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfilesFactory;
import com.zendanix.edge.prov2.client.p2.ProvisioningService;
import com.zendanix.edge.prov3.client.p2.transformer.TransformerException;

import org.eclipse.equinox.p2.core.ProvisionException;

public class Provisioning3ProfilesFactory extends ProvisioningProfilesFactory {
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private IProfileService profileService;
	private IRestService restService;
	private IConfigService configService;
	private IWorkStationIdService workStationIdService;
	
	private Provisioning3RestServiceInvoker invoker;

	@Override
	public ProvisioningProfile createProvisioningProfile(IProvisioningProfileConfigurator configurator) {
		ProvisioningProfile provisioningProfile = null;
		try {
			// The invoker is cached after its first creation; if its constructor throws, the field
			// stays null and the next call retries.
			if (invoker == null) {
				invoker = new Provisioning3RestServiceInvoker(restService, profileService, configService, configurator.getEnv());
			}
			provisioningProfile = new Provisioning3Profile(
					new ProvisioningService(configurator.getProvisioningAgentLocation(), configurator.getBundlePoolLocation()), configurator.getProvisioningProfileName(), 
					configurator.getLauncherBranding(), configurator.isUpdateInHistory(), configurator.getProperties(), invoker, configurator.getBranding(), getWorkstationId());
		} catch (ProvisionException | TransformerException | ConfigKeyNotFoundException e) {
			// Callers get null on failure and must check for it.
			logger.severe("Unable to create Dynamo Provisioning Profile", e);
		}
		return provisioningProfile;
	}

	public void setProfileService(IProfileService profileService) {
		this.profileService = profileService;
	}

	public void setRestService(IRestService restService) {
		this.restService = restService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}

	public void setWorkStationIdService(IWorkStationIdService workStationIdService) {
		this.workStationIdService = workStationIdService;
	}
	
	private String getWorkstationId() {
		try {
			// An absent id and any exception both give an empty string, so profile creation does
			// not stop on a missing workstation id.
			return workStationIdService.getWorkstationId().orElse("");
		} catch (Exception e) {
			logger.warning("Could not retrieve workstation id", e);
			return "";
		}
	}

}
