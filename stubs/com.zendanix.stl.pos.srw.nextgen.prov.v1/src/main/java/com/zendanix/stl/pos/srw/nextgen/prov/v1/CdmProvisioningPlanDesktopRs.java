/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * A desktop client's plan answer: an error message, or whether the client's checksums match, the
 * repositories of the units to add, the units to remove and the host fallback mappings.
 */
public class CdmProvisioningPlanDesktopRs extends CdmProvisioningPlanRs {

	/**
	 * A host and the host to use when it cannot be reached.
	 */
	public static class Mappings {

		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	private String errorMessage;
	private boolean propertiesChecksumEqual;
	private boolean installableUnitsChecksumEqual;
	private String metadataRepositoryForAdditions;
	private final List<CdmArtifactRepository> artifactRepositoriesForAdditions = new ArrayList<>();
	private final List<CdmInstallableUnit> installableUnitsToBeRemoved = new ArrayList<>();
	private final List<Mappings> mappings = new ArrayList<>();

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isPropertiesChecksumEqual() {
		return propertiesChecksumEqual;
	}

	public void setPropertiesChecksumEqual(boolean propertiesChecksumEqual) {
		this.propertiesChecksumEqual = propertiesChecksumEqual;
	}

	public boolean isInstallableUnitsChecksumEqual() {
		return installableUnitsChecksumEqual;
	}

	public void setInstallableUnitsChecksumEqual(boolean installableUnitsChecksumEqual) {
		this.installableUnitsChecksumEqual = installableUnitsChecksumEqual;
	}

	public String getMetadataRepositoryForAdditions() {
		return metadataRepositoryForAdditions;
	}

	public void setMetadataRepositoryForAdditions(String metadataRepositoryForAdditions) {
		this.metadataRepositoryForAdditions = metadataRepositoryForAdditions;
	}

	public List<CdmArtifactRepository> getArtifactRepositoriesForAdditions() {
		return artifactRepositoriesForAdditions;
	}

	public List<CdmInstallableUnit> getInstallableUnitsToBeRemoved() {
		return installableUnitsToBeRemoved;
	}

	public List<Mappings> getMappings() {
		return mappings;
	}
}
