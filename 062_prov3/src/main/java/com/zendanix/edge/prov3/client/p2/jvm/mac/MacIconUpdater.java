/*
 * Copies the dock icon named by an Xdock:icon entry, along with Assets.car, out of the branding
 * bundle's images folder into the application's Resources folder. update looks for the entry, and
 * save resolves the bundle, finds the image and copies it over any existing file. getBundle and
 * copy are package-private instance methods, so a subclass in this package can replace the
 * platform lookup and the file copy. Failures are logged as severe and never thrown.
 */
package com.zendanix.edge.prov3.client.p2.jvm.mac;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov3.client.p2.jvm.IniFileEntry;
import com.zendanix.edge.prov3.client.p2.jvm.JvmArgument;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class MacIconUpdater {

	private static final String BRANDING_BUNDLE_NAME = "com.zendanix.edge.brandings.red";
	static final String ASSETS_CAR_FILE = "Assets.car";

	private String rootPath;
	private ILoggerService logger;

	public MacIconUpdater(String rootPath, ILoggerService logger) {
		// The target folder is the Resources subfolder of the given root.
		this.rootPath = Paths.get(rootPath, "Resources").toString();
		this.logger = logger;
	}

	public void update(List<IniFileEntry> valuesToUpdate) {
		// Only one Xdock:icon entry is used; without one nothing is copied.
		valuesToUpdate.stream()
				.filter(entry -> "Xdock:icon".equals(entry.key))
				.map(entry -> JvmArgument.jvmValueToIconName.apply(entry.value))
				.findAny()
				.ifPresent(iconName -> {
					save(iconName);
					// Assets.car is copied every time an icon is saved, whatever the icon name.
					save(ASSETS_CAR_FILE);
				});
	}

	protected void save(String iconName) {
		logger.info(String.format("Saving icon %s...", iconName));
		Bundle bundle = getBundle();
		if (Objects.nonNull(bundle)) {
			// Bundle entries are looked up under images/<name>, and the file is written to the
			// Resources folder under the same name.
			String iconPath = Paths.get("images", iconName).toString();
			URL entry = bundle.getEntry(iconPath);
			if (Objects.nonNull(entry)) {
				String dstIconPath = Paths.get(rootPath, iconName).toString();
				try (InputStream in = entry.openStream()) {
					Path targetFilePath = new File(dstIconPath).toPath();
					copy(in, targetFilePath);
					logger.info(String.format("Icon %s saved", iconName));
				} catch (Exception e) {
					logger.severe(String.format("Cannot save icon file %s", dstIconPath));
				}
			} else {
				logger.severe(String.format("Cannot find icon file %s in bundle %s", iconPath, BRANDING_BUNDLE_NAME));
			}
		} else {
			logger.severe("Cannot find bundle " + BRANDING_BUNDLE_NAME);
		}
	}

	Bundle getBundle() {
		return Platform.getBundle(BRANDING_BUNDLE_NAME);
	}

	void copy(InputStream in, Path targetFilePath) throws Exception {
		Files.copy(in, targetFilePath, StandardCopyOption.REPLACE_EXISTING);
	}
}
