/*
 * Treats a provisioning profile as installed only if the profile, its underlying profile and its
 * install folder are all non-null and configuration/config.ini exists under that folder. Every
 * other case returns false.
 */
package com.zendanix.edge.prov2.client.director.internal;

import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.equinox.p2.core.ProvisionException;

public class ProfileValidator {

    public boolean validate(ProvisioningProfile profile) throws ProvisionException {
        boolean isProfileInstalled = false;
        if (profile != null) {
            if (profile.getProfile() != null) {
                String installFolder = profile.getInstallFolder();
                if (installFolder != null) {
                    // Example: install folder /opt/p is checked as
                    // /opt/p/configuration/config.ini; only whether the file exists matters, not
                    // what it contains.
                    if (Files.exists(Paths.get(installFolder, "configuration/config.ini"))) {
                        isProfileInstalled = true;
                    }
                }
            }
        }

        return isProfileInstalled;
    }
}
