/*
 * Pairs one ProfileData with the wall-clock time in milliseconds at which the holder was built. A
 * cache can then return the data through getCacheData and judge its age through getTimestamp.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.cache.CacheDataHolder;
import com.zendanix.edge.platform.core.domain.profile.ProfileData;

import java.util.Date;

/**
 * This class holds profile data value along with timestamp.
 */
public class ProfileDataHolder implements CacheDataHolder<ProfileData> {

	protected ProfileData profileData;
	protected long timestamp;

	public ProfileDataHolder(ProfileData profileData) {
		this.profileData = profileData;
		init();
	}

	protected void init() {
		timestamp = new Date().getTime();
	}

	@Override
	public ProfileData getCacheData() {
		return profileData;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
