/*
 * Read-only view of an agent's profile: identity, location and contact details, the pcc with its
 * parent and branches, and capability checks. Capability lookups may fail with
 * CapabilityProviderException, and the per-user variant may also throw its subclass
 * UnauthorizedCapabilityAccessException. Branch lookup throws PccBranchProviderException, and the
 * Optional getters report absent customer data as empty.
 */
package com.zendanix.edge.platform.core.sso.base;

import java.util.Optional;
import java.util.Set;

public interface IAgentProfileService {

	public String getAgentId();

	public String getPcc();

	public String getLanguage();

	public String getCountry();

	public String getRegion();

	public String getUsername();

	public String getEmail();

	public String getFirstName();

	public String getLastName();

	@Deprecated
	public String getAgencyName();

	@Deprecated
	public ProfilesVendor getProfilesVendor();

	public String getAffiliation();

	public String getState();

	public String getCity();

	public String getArcIata();

	public String getPhoneNumber();

	/**
	 * The return type is a boxed Boolean, so callers that unbox a null result would get a
	 * NullPointerException.
	 */
	public Boolean isAgencyAdmin();

	@Deprecated
	public boolean hasUserKeywordAssigned(String keyword);

	boolean isCapabilityEnabled(String capability) throws CapabilityProviderException;

	/**
	 * Same as {@link IAgentProfileService#isCapabilityEnabled(String)} but checks the
	 * given user.
	 */
	boolean isCapabilityEnabled(String capability, String userId)
			throws UnauthorizedCapabilityAccessException, CapabilityProviderException;

	boolean isCapabilityEnabledForUser(String capability) throws CapabilityProviderException;

	public Set<String> getPccBranches() throws PccBranchProviderException;

	public String getParentPcc();

	public Optional<String> getCustomerBusinessUnit();

	public Optional<String> getCustomerEmployeeId();
}
