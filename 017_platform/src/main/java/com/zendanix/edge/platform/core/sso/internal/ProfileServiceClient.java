/*
 * Fetches extended profile data over REST. The constructor reads the global webServices base URL.
 * getProfileData sends a GET to profile/extdata/<pcc> with a bearer token from the profile
 * service. The XML reply is then turned into ProfileData by an XStream that only allows null and
 * types in ProfileData's package. A missing URL setting or a RestException is logged rather than
 * thrown, and the latter makes getProfileData return null.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.profile.ExtProfileData;
import com.zendanix.edge.platform.core.domain.profile.ProfileData;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.MXParserDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

/**
 * ProfileService client responsible for retrieving extended profile data.
 *
 */
public class ProfileServiceClient {
	private static final String EXT_PROFILE_DATA = "extProfileData";
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	private static final String PROFILE_URL = "profile/extdata";
	private final String PROFILE_DATA_ALIAS = "profileData";

	private String baseUrl;
	private final IProfileService profile;
	private final IRestService rest;

	public ProfileServiceClient() {
		this(Activator.getDefault().getServiceReference(IConfigService.class),
				Activator.getDefault().getServiceReference(IProfileService.class),
				Activator.getDefault().getServiceReference(IRestService.class));
	}

	ProfileServiceClient(final IConfigService config, final IProfileService profile,
			final IRestService rest) {
		try {
			// The slash is added here so PROFILE_URL can be appended without one. If the key is
			// missing, baseUrl keeps its default of null.
			baseUrl = config.getGlobalProperty("webServices") + "/";
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Couldn't retrieve webServices URL from configService", e);
		}
		this.profile = profile;
		this.rest = rest;
	}

	/**
	 * Retrieve profile data value for requested PCC
	 * 
	 * @param pcc
	 *            PCC
	 * @return profile data
	 */
	public ProfileData getProfileData(final String pcc) {
		ProfileData result = null;
		// For a webServices value of "svc" and pcc "AB1", this gives "svc/profile/extdata/AB1".
		String url = baseUrl + PROFILE_URL + "/" + pcc;

		try {
			RestServiceRequest request = new RestServiceRequest.RequestBuilder(url,
					IRestService.HTTPMethod.GET).bearerToken(profile.getAtk()).buildRequest();
			RestServiceResponse response = rest.call(request);
			String input = response.getResponseBody();
			// Only RestException is caught below. An exception thrown while parsing the body, or
			// by the token or request calls, reaches the caller.
			result = deserializeProfileData(input);
		} catch (RestException e) {
			logger.info("Couldn't retrieve profile data value", e);
		}

		return result;
	}

	private ProfileData deserializeProfileData(String input) {
		XStream xstream = createSafeXStream();
		// Type names in the XML are resolved through this class's own class loader, which can see
		// the ProfileData classes.
		xstream.setClassLoader(getClass().getClassLoader());
		// Both aliases map the short element names in the reply to their classes; without them the
		// XML would have to carry full class names.
		xstream.alias(PROFILE_DATA_ALIAS, ProfileData.class);
		xstream.alias(EXT_PROFILE_DATA, ExtProfileData.class);
		return (ProfileData) xstream.fromXML(input);
	}
	
	private XStream createSafeXStream() {
		XStream xStream = new XStream(new MXParserDriver()) {
			@Override
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new SafeDeserializerMapper(next);
			}
		};
		// Start by denying every type, then allow null and, through the ".**" wildcard, every type
		// in ProfileData's package and its subpackages. XML that names any other class fails to
		// deserialize.
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.allowTypesByWildcard(new String[] {ProfileData.class.getPackage().getName() + ".**"});
		return xStream;
	}

	private class SafeDeserializerMapper extends MapperWrapper {

		public SafeDeserializerMapper(MapperWrapper wrapped) {
			super(wrapped);
		}

		@Override
		public boolean shouldSerializeMember(Class definedIn, String fieldName) {
			// Members declared on Object itself are skipped. Every other member decision is
			// delegated to the wrapped mapper.
			return definedIn != Object.class ? super.shouldSerializeMember(definedIn, fieldName)
					: false;
		}
	}

}
