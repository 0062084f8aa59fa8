/*
 * Builds one shared, lazily created cache of ProfileData on top of AbstractLocalCache by supplying
 * its callbacks. getProfileData forms the key. computeValue fetches a value with a new
 * ProfileServiceClient, and createCacheHolder wraps it in a timestamped DataHolder. The data file,
 * XStream aliases and timeout key describe the local store.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.cache.AbstractLocalCache;
import com.zendanix.edge.platform.core.cache.CacheDataHolder;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.profile.ProfileData;
import com.zendanix.edge.platform.core.sso.Activator;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.Map;

/**
 * This class has role of manager for all the fetched profile data. It caches
 * profile data per PCC and agent ID.
 * 
 */
public class ProfileDataProvider extends AbstractLocalCache<ProfileData> {

	/**
	 * Profile data caching timeout time key in configuration properties
	 */
	private static final String PROFILE_DATA_CACHING_TIMEOUT = "stateCachingTimout";

	/**
	 * The holder class is loaded only on the first getInstance call. The JVM's class
	 * initialization then builds INS exactly once, even when several threads call getInstance at
	 * the same time.
	 */
	private static class ProfileDataProviderHolder {

		private static final ProfileDataProvider INS = new ProfileDataProvider();

	}

	/**
	 * Returns singleton instance
	 * 
	 * @return ProfileDataProvider instance
	 */
	public static ProfileDataProvider getInstance() {
		return ProfileDataProviderHolder.INS;
	}

	public ProfileData getProfileData(String pcc, String agentId) {
		// Joins both parts with a slash, so pcc "AB1" and agent "42" give the key "AB1/42". Java
		// string concatenation turns a null part into the text "null".
		return getCacheData(pcc + "/" + agentId);
	}

	protected File getDataFile() {
		return Activator.getDefault().getDataFile("com.zendanix.edge.platform.core.sso", "profileDataLocal.xml");
	}

	protected void setDataFileMapping(final XStream xstream) {
		xstream.alias("profileStateSapDataMap", Map.class);
		xstream.alias("profileDataHolder", DataHolder.class);
		xstream.alias("pcc", String.class);
	}

	protected String getTimoutConfig(final IConfigService configService)
			throws ConfigKeyNotFoundException {
		return configService.getLocalProperty(PROFILE_DATA_CACHING_TIMEOUT, "com.zendanix.edge.platform.core.sso");
	}

	@Override
	protected CacheDataHolder<ProfileData> createCacheHolder(final ProfileData result) {
		// Wraps the value in DataHolder, not ProfileDataHolder, to match the profileDataHolder
		// alias that setDataFileMapping registers for the stored file.
		return new DataHolder<ProfileData>(result);
	}

	@Override
	protected ProfileData computeValue(final String pccWithAgentId) {
		ProfileServiceClient client = new ProfileServiceClient();
		// The key arrives unchanged as the client's pcc argument, so "AB1/42" leads to a request
		// path ending in "profile/extdata/AB1/42". A RestException inside the client gives null
		// here.
		return client.getProfileData(pccWithAgentId);
	}
}
