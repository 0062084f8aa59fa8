/*
 * Wraps a p2 provisioning plan in one whose additions start empty. When a properties update is
 * pending, the additions gain one synthetic installable unit, so the update counts as a change
 * even when the plan installs and removes nothing.
 */
package com.zendanix.edge.prov3.client.p2;

import com.zendanix.edge.prov2.client.p2.CustomProvisioningPlan;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.equinox.internal.p2.metadata.InstallableUnit;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

public class Provisioning3CustomPlan extends CustomProvisioningPlan {

	private boolean isPropertiesUpdateNotEmpty;
	private static String PROFILE_UPDATE_IU_NAME = "Sabre Red Blueprint";
	private static String VERSION_FORMATTER = "yyyyMMdd-HHmm-'r'ssSSS0";
	
	public Provisioning3CustomPlan(IProvisioningPlan provisioningPlan, boolean isPropertiesUpdateNotEmpty) {
		super(provisioningPlan);
		this.isPropertiesUpdateNotEmpty = isPropertiesUpdateNotEmpty;
		// Set up empty list of additions.
		this.additions = new HashSet<>();		
		if (isPropertiesUpdateNotEmpty) {
			// Create new PROFILE_UPDATE_IU_NAME IU and add to additions.
			InstallableUnit iu = new InstallableUnit();
			iu.setId(PROFILE_UPDATE_IU_NAME);
			iu.setProperty(IInstallableUnit.PROP_NAME, PROFILE_UPDATE_IU_NAME);
			// The qualifier is the current time in VERSION_FORMATTER's pattern, so units built at
			// different times get different versions.
			iu.setVersion(Version.create("1.0.0.v".concat(new SimpleDateFormat(VERSION_FORMATTER).format(System.currentTimeMillis()))));
			this.additions.add(iu);
		}
	}

	public boolean isUpdateNotEmpty() {
		// True when the flag is set or either the removals or the additions hold a unit.
		return (isPropertiesUpdateNotEmpty || removals.size() + additions.size() > 0) ? true : false;
	}
	
	public void addAdditions(Set<IInstallableUnit> additions) {
		// Units already present are dropped by set semantics.
		this.additions.addAll(additions);
	}

}
