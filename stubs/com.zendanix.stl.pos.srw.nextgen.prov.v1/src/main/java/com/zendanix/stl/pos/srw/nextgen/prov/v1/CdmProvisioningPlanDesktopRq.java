/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A desktop client's plan request: checksums of its profile properties and installed units, the
 * installed units, the profile properties and the workstation id.
 */
public class CdmProvisioningPlanDesktopRq extends CdmProvisioningPlanRq {

	private String propertiesChecksum;
	private String installableUnitsChecksum;
	private String workstationId;
	private final List<CdmProperty> properties = new ArrayList<>();
	private final List<CdmInstallableUnit> installedInstallableUnits = new ArrayList<>();

	public String getPropertiesChecksum() {
		return propertiesChecksum;
	}

	public void setPropertiesChecksum(String propertiesChecksum) {
		this.propertiesChecksum = propertiesChecksum;
	}

	public String getInstallableUnitsChecksum() {
		return installableUnitsChecksum;
	}

	public void setInstallableUnitsChecksum(String installableUnitsChecksum) {
		this.installableUnitsChecksum = installableUnitsChecksum;
	}

	public String getWorkstationId() {
		return workstationId;
	}

	public void setWorkstationId(String workstationId) {
		this.workstationId = workstationId;
	}

	public List<CdmProperty> getProperties() {
		return properties;
	}

	public CdmProvisioningPlanDesktopRq withProperties(Collection<CdmProperty> values) {
		properties.addAll(values);
		return this;
	}

	public List<CdmInstallableUnit> getInstalledInstallableUnits() {
		return installedInstallableUnits;
	}
}
