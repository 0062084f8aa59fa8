/*
 * Sends the downloader job's output to the local artifact repositories folder; all other job
 * settings stay as DefaultDownloaderJobConfigurator has them.
 */
package com.zendanix.edge.prov2.client.downloader.configurator;

import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;
import com.zendanix.edge.prov2.client.properties.ProvisioningUtils;
import com.zendanix.edge.prov3.client.locator.localartifactrepository.LocalArtifactRepositoriesDirectory;

import java.io.File;

/**
 * Configuration of the pre-download job: the zips are unpacked into the local artifact repositories folder, where
 * the provisioning takes its artifacts from first (the locator's
 * com.zendanix.edge.prov2.client.downloader.localArtifactRepositories, else the locator bundle's local
 * property, else its default under the configuration path).
 */
public class LocalArtifactRepositoriesJobConfigurator extends DefaultDownloaderJobConfigurator {

    @Override
    public File getTargetDirectory() {
        // Worked out anew on each call: the configuration path joined with the default suffix is
        // only the fallback, and getDirectory returns the folder
        // LocalArtifactRepositoriesDirectory settles on.
        return new LocalArtifactRepositoriesDirectory(ProvisioningUtils.getConfigurationPath()
                .resolve(IProvisioningConfigurator.LOCAL_ARTIFACT_REPOSITORIES_DEFAULT_SUFFIX).toString())
                .getDirectory();
    }
}
