/*
 * Maps provisioning plan messages to and from JSON with org.json. unmarshal copies the scalar
 * fields and four arrays of a response into a CdmProvisioningPlanDesktopRs. marshal builds a JSON
 * string from a request's bean getters, and unmarshalBlueprint reads only the key/value pairs of a
 * properties array. Each JSONException is wrapped in a TransformerException, and both negotiation
 * getters report application/json.
 */
package com.zendanix.edge.prov3.client.p2.transformer;

import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmArtifactRepository;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmInstallableUnit;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanDesktopRs;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRq;
import com.zendanix.stl.pos.srw.nextgen.prov.v1.CdmProvisioningPlanRs;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTransformer implements IProvisioning3Transformer {

	private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	private static final String ACCEPT_JSON = "application/json";

	@Override
	public CdmProvisioningPlanDesktopRs unmarshal(String rs) throws TransformerException {
		CdmProvisioningPlanDesktopRs cdmRs = new CdmProvisioningPlanDesktopRs();
		try {
			// use a custom json object which overrides the getString to return null when
			// the value is stored as a json null, otherwise a string "null" will be used
			JSONObject jsonCdmRs = new JSONObject(rs) {
				@Override
				public String getString(String key) throws JSONException {
					return isNull(key) ? null : super.getString(key);
				}
			};
			// Through the overridden getString, a missing or null errorMessage or
			// metadataRepositoryForAdditions becomes null. getBoolean and getJSONArray throw for
			// an absent key, so both checksum flags and all four arrays are required.
			cdmRs.setErrorMessage(jsonCdmRs.getString("errorMessage"));
			cdmRs.setPropertiesChecksumEqual(jsonCdmRs.getBoolean("propertiesChecksumEqual"));
			cdmRs.setInstallableUnitsChecksumEqual(jsonCdmRs.getBoolean("installableUnitsChecksumEqual"));
			cdmRs.setMetadataRepositoryForAdditions(jsonCdmRs.getString("metadataRepositoryForAdditions"));

			JSONArray repositories = jsonCdmRs.getJSONArray("artifactRepositoriesForAdditions");
			for (int i = 0; i < repositories.length(); i++) {
				CdmArtifactRepository repository = new CdmArtifactRepository();
				// Array elements are plain JSONObject instances without the null override, so
				// their strings go through the library's own getString. A missing name or xml
				// fails the whole call.
				JSONObject jsonRepository = repositories.getJSONObject(i);
				repository.setName(jsonRepository.getString("name"));
				repository.setXml(jsonRepository.getString("xml"));

				cdmRs.getArtifactRepositoriesForAdditions().add(repository);
			}

			JSONArray ius = jsonCdmRs.getJSONArray("installableUnitsToBeRemoved");
			for (int i = 0; i < ius.length(); i++) {
				CdmInstallableUnit iu = new CdmInstallableUnit();
				JSONObject jsonIu = ius.getJSONObject(i);
				iu.setId(jsonIu.getString("id"));
				iu.setVersion(jsonIu.getString("version"));

				cdmRs.getInstallableUnitsToBeRemoved().add(iu);
			}

			JSONArray properties = jsonCdmRs.getJSONArray("properties");
			for (int i = 0; i < properties.length(); i++) {
				CdmProvisioningPlanRs.Properties property = new CdmProvisioningPlanRs.Properties();
				JSONObject jsonProperty = properties.getJSONObject(i);
				property.setKey(jsonProperty.getString("key"));
				property.setValue(jsonProperty.getString("value"));
				// allowUserOverride is optional; when it is absent the setter is not called and
				// the property keeps its default.
				if (jsonProperty.has("allowUserOverride")) {
					property.setAllowUserOverride(jsonProperty.getBoolean("allowUserOverride"));
				}

				cdmRs.getProperties().add(property);
			}

			JSONArray mappings = jsonCdmRs.getJSONArray("mappings");
			for (int i = 0; i < mappings.length(); i++) {
				CdmProvisioningPlanDesktopRs.Mappings mapping = new CdmProvisioningPlanDesktopRs.Mappings();
				JSONObject jsonMapping = mappings.getJSONObject(i);
				mapping.setKey(jsonMapping.getString("key"));
				mapping.setValue(jsonMapping.getString("value"));

				cdmRs.getMappings().add(mapping);
			}
		} catch (JSONException e) {
			throw new TransformerException("Unable to unmarshal json response.", e);
		}

		return cdmRs;
	}

	@Override
	public String marshal(CdmProvisioningPlanRq rq) throws TransformerException {
		// The bean constructor builds the object from rq's public getters. The environment key is
		// then set to an object built from the environment's own getters, and the default flag is
		// written under the key "default".
		JSONObject json = new JSONObject(rq);

		try {
			json.put("environment", new JSONObject(rq.getEnvironment()));
			json.put("default", rq.isDefault());
		} catch (JSONException e) {
			throw new TransformerException("Unable to add environment to json.", e);
		}

		return json.toString();
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_APPLICATION_JSON;
	}

	@Override
	public String getAccept() {
		return ACCEPT_JSON;
	}

	@Override
	public java.util.Properties unmarshalBlueprint(String rs) throws TransformerException {
		java.util.Properties provisioningProperties = new Properties();
		try {
			// Only the properties array is read. A later duplicate key overwrites an earlier one
			// in the returned Properties.
			JSONObject rsJson = new JSONObject(rs);

			JSONArray properties = rsJson.getJSONArray("properties");
			for (int i = 0; i < properties.length(); i++) {
				JSONObject property = properties.getJSONObject(i);
				provisioningProperties.put(property.getString("key"), property.getString("value"));
			}
		} catch (JSONException e) {
			throw new TransformerException("Unable to unmarshal json response.", e);
		}

		return provisioningProperties;
	}

}
