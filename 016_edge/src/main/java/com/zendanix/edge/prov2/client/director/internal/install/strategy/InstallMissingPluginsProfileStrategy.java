/*
 * Repairs an existing profile whose bundles are missing by showing the missing-plugins wizard,
 * while moving the profile's settings directory out and back. preInstallAction repairs metadata,
 * copies settings to a uniquely named temp directory and removes the profile from the p2 registry.
 * postInstallAction stores the blueprint root IU properties and copies the settings back. The temp
 * directory lives in a field, so postInstallAction depends on an earlier preInstallAction on the
 * same instance.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.prov2.client.director.internal.install.wizards.InstallMissingPluginsWizard;
import com.zendanix.edge.prov2.client.director.internal.install.wizards.InstallWizardDialog;
import com.zendanix.edge.prov2.client.director.internal.util.Bundle;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class InstallMissingPluginsProfileStrategy extends AbstractInstallProfileStrategy {

	/**
	 * Used only by the wizard; it is null in the command-line flow, which never opens one.
	 */
	protected List<Bundle> missingBundles = null;

	private File tempPreferenceDir ;

	public InstallMissingPluginsProfileStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile, List<Bundle> missingBundles) {
		super(configurator, provisioningProfile);
		this.missingBundles = missingBundles;
	}

	@Override
	protected WizardDialog getWizardDialog() {
		return new InstallWizardDialog(PlatformUI.createDisplay().getActiveShell(), new InstallMissingPluginsWizard(
				provisioningProfile, missingBundles));
	}

	@Override
	public void preInstallAction() throws ProvisionException {
		// The backup is taken before the profile is removed, and a false result from
		// removeCorruptedProfile does not stop the install.
		super.preInstallAction();

		backupPreferences();

		removeCorruptedProfile();
	}

	@Override
	public void postInstallAction() throws ProvisionException {
		storeProvisioningProperties();
		restorePreferences();
	}

	@Override
	protected String getProfileName() {
		return provisioningProfile.getProfileName();
	}

	private void backupPreferences() {
		File src = getCorruptedProfilePreferencesDir();
		tempPreferenceDir = getBackupPreferencesDir();
		// Copies only when mkdir creates the temp directory; a missing settings directory leaves
		// the backup empty.
		if (tempPreferenceDir.mkdir()) {
			copyPreferences(src, tempPreferenceDir);
		}
	}

	private void storeProvisioningProperties() throws ProvisionException {
		// Store provisioning properties of the blueprint root IU for this profile.
		configurator.storeProvisioningProperties(provisioningProfile.getBlueprintRootIuProperties(),
				getProfileName());
	}

	private void restorePreferences() {
		File dest = getCorruptedProfilePreferencesDir();
		// Copies back only when mkdir creates the settings directory, that is, when the install
		// left none. An existing directory is kept as the install wrote it. The temp copy is
		// deleted in either case.
		if (dest.mkdir()) {
			copyPreferences(tempPreferenceDir, dest);
		}
		try {
			FileUtils.deleteDirectory(tempPreferenceDir);
		} catch (IOException e) {
			logger.warning("Backup of preferences can't be deleted from temp location: " + tempPreferenceDir);
		}
		tempPreferenceDir = null;
	}

	/**
	 * Copies content from the source directory into destination directory with exception to log files.
	 *
	 * @param srcProfilePreferencesDirectoryFile
	 *            source directory
	 * @param destProfilePreferencesDirectoryFile
	 *            destination directory
	 */
	private void copyPreferences(File srcProfilePreferencesDirectoryFile, File destProfilePreferencesDirectoryFile) {

		// Both directories must already exist, which is why each caller creates the destination
		// with mkdir first.
		if (!srcProfilePreferencesDirectoryFile.exists() || !destProfilePreferencesDirectoryFile.exists()) {
			// Do not need to copy
			return;
		}

		try {
			logger.info("Copying settings dir from: " + srcProfilePreferencesDirectoryFile + " to dir: "
					+ destProfilePreferencesDirectoryFile + " (excluding .log files)");
			// The filter applies at every level, so any file or directory whose name ends in .log
			// is skipped, along with a skipped directory's contents.
			FileUtils.copyDirectory(srcProfilePreferencesDirectoryFile, destProfilePreferencesDirectoryFile,
					new IOFileFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return !name.endsWith(".log");
						}

						@Override
						public boolean accept(File file) {
							return !file.getName().endsWith(".log");
						}
					});
		} catch (IOException e) {
			logger.severe("Unable to copy preferences from: " + srcProfilePreferencesDirectoryFile + " to: "
					+ destProfilePreferencesDirectoryFile, e);
		}
	}

	/**
	 * Returns directory with settings of corrupted profile.
	 *
	 * @return directory with settings of corrupted profile.
	 */
	private File getCorruptedProfilePreferencesDir() {
		String profilePreferencesDirectory = configurator.getUserProfileDirectory(getProfileName());
		return new File(profilePreferencesDirectory, "settings");
	}

	/**
	 * Returns directory file to make backup.
	 *
	 * @return directory file to make backup.
	 */
	private File getBackupPreferencesDir() {
		// Millis 1000 and a random int of -42 give srw_1000-42 in the system temp directory,
		// because the int may be negative.
		String temp = "srw_" + System.currentTimeMillis() + new SecureRandom().nextInt();
		return new File(FileUtils.getTempDirectory(), temp);
	}

}
